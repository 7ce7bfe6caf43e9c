// Stand-in backend: activities (lists, publish, detail, sign-up form, in-app sign-up), QR sign-in, the user's sign-up and sign-in records and collected activities.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityApi {
	private static final String HOST = "http://app.server.example:9000/";
	/** The fields of an activity in the lists and the detail; no "type", which the app gives its own meaning. */
	private static final String[] ITEM = { "id", "actTitle", "organizer", "activityStartTime", "activityEndTime", "signStartTime",
			"signEndTime", "holdPlace", "holdCity", "bannerUrl", "newsUrl", "thumbnailUrl", "briefingUrl", "publishTime", "maxMember",
			"signPrice", "activityState" };

	static void register() {
		Backend.endpoint("Activity/GetNotBeginActivity", request -> {
			request.user();
			String now = CommonApi.now();
			List<JsonObject> rows = Backend.store.where("activities", a -> Store.s(a, "activityEndTime").compareTo(now) > 0);
			rows.sort(Comparator.comparing(a -> Store.s(a, "activityStartTime")));
			JsonObject answer = Backend.ok("notBeginActivityList", Backend.gson.toJsonTree(items(rows)));
			answer.addProperty("currentTime", now);
			return answer;
		});
		Backend.endpoint("Activity/GetFinishedActivity", request -> {
			request.user();
			String now = CommonApi.now();
			List<JsonObject> rows = Backend.store.where("activities", a -> Store.s(a, "activityEndTime").compareTo(now) <= 0);
			rows.sort(Comparator.comparing((JsonObject a) -> Store.s(a, "activityStartTime")).reversed());
			return Backend.ok("finishedActivityList", Store.page(items(rows), request.i("PageNum")));
		});
		Backend.endpoint("Activity/ReleaseActivity", request -> {
			JsonObject user = verified(request.user());
			JsonObject row = new JsonObject();
			row.addProperty("actTitle", request.s("ActivityTitle"));
			row.addProperty("organizer", request.s("Organizer"));
			row.addProperty("activityStartTime", request.s("StartTime") + ":00");
			row.addProperty("activityEndTime", request.s("EndTime") + ":00");
			row.addProperty("signStartTime", CommonApi.now());
			row.addProperty("signEndTime", request.s("SignEnd") + ":00");
			row.addProperty("holdPlace", request.s("HoldPlace"));
			row.addProperty("holdCity", "");
			row.addProperty("briefingUrl", "");
			row.addProperty("publishTime", CommonApi.now());
			row.addProperty("maxMember", Integer.parseInt(request.s("MaxNum")));
			row.addProperty("signPrice", 0);
			row.addProperty("activityState", 0);
			row.addProperty("formId", 0);
			row.addProperty("detail", request.s("ActivityDetail"));
			row.addProperty("publisher", Store.s(user, "userPhone"));
			int id = Backend.store.insert("activities", row).get("id").getAsInt();
			row.addProperty("bannerUrl", HOST + "img/activity" + id + ".png");
			row.addProperty("thumbnailUrl", HOST + "img/activity" + id + "s.png");
			row.addProperty("newsUrl", HOST + "page/activity-" + id);
			return Backend.ok();
		});
		Backend.endpoint("ClickPush/GetOneActivity", request -> {
			String phone = Store.s(request.user(), "userPhone");
			JsonObject activity = activity(request.i("ActivityId"));
			JsonObject answer = item(activity, Backend.ok());
			answer.add("activityTitle", activity.get("actTitle"));
			answer.addProperty("collectState", CommonApi.collectState(phone, 3, activity.get("id").getAsInt()));
			return answer;
		});
		Backend.endpoint("Activity/getSignUpForm", request -> {
			request.user();
			JsonObject activity = activity(request.i("activity_id"));
			int formId = activity.get("formId").getAsInt();
			if (formId == 0) {
				throw new Backend.Fail(302, "该活动没有报名表");
			}
			JsonObject answer = Backend.ok();
			answer.add("activity_id", activity.get("id"));
			answer.addProperty("form_id", formId);
			answer.addProperty("promotion_code", "HSH" + formId);
			answer.addProperty("promotion_link", HOST + "page/signup-form-" + formId);
			answer.add("promotion_name", activity.get("actTitle"));
			return answer;
		});
		Backend.endpoint("Industry/SignUpQualification", request -> {
			JsonObject user = verified(request.user());
			activity(request.i("IndustryNewsId"));
			JsonObject answer = Backend.ok();
			answer.add("userName", user.get("userName"));
			return answer;
		});
		Backend.endpoint("Industry/SignUpActivity_140", request -> {
			String phone = Store.s(verified(request.user()), "userPhone");
			JsonObject activity = activity(request.i("ActivityId"));
			List<JsonObject> signed = Backend.store.where("signups", r -> r.get("activityId").getAsInt() == activity.get("id").getAsInt()
					&& r.get("approState").getAsInt() != 3);
			if (signed.size() >= activity.get("maxMember").getAsInt()) {
				throw new Backend.Fail(303, "人数超过最大限制");
			}
			for (JsonObject r : signed) {
				if (Store.s(r, "applicantPhone").equals(request.s("SignUpUserPhone"))) {
					throw new Backend.Fail(402, "该手机号已经报名");
				}
			}
			JsonObject row = new JsonObject();
			row.addProperty("userPhone", phone);
			row.add("activityId", activity.get("id"));
			row.addProperty("applicant", request.s("SignUpUserName"));
			row.addProperty("applicantPhone", request.s("SignUpUserPhone"));
			row.addProperty("comment", request.s("Comment"));
			row.addProperty("signTime", CommonApi.now());
			row.addProperty("approState", 0);
			Backend.store.insert("signups", row);
			return Backend.ok();
		});
		Backend.endpoint("User/UserSignInActivity", request -> {
			String phone = Store.s(request.user(), "userPhone");
			int id = activity(request.i("ActivityId")).get("id").getAsInt();
			if (!Backend.store.where("signins", r -> Store.s(r, "userPhone").equals(phone) && r.get("activityId").getAsInt() == id).isEmpty()) {
				throw new Backend.Fail(209, "已经签到过");
			}
			JsonObject row = new JsonObject();
			row.addProperty("userPhone", phone);
			row.addProperty("activityId", id);
			row.addProperty("signTime", CommonApi.now());
			Backend.store.insert("signins", row);
			return Backend.ok();
		});
		Backend.endpoint("User/GetMySignInActivityRecord", request -> {
			String phone = Store.s(request.user(), "userPhone");
			List<JsonObject> records = new ArrayList<>();
			for (JsonObject signIn : newestFirst(Backend.store.where("signins", r -> Store.s(r, "userPhone").equals(phone)))) {
				JsonObject record = item(activity(signIn.get("activityId").getAsInt()), new JsonObject());
				record.add("activityTitle", record.get("actTitle"));
				record.add("id", signIn.get("id"));
				records.add(record);
			}
			return Backend.ok("signedInActivityRecord", Store.page(records, request.i("PageNum")));
		});
		Backend.endpoint("User/GetMyActivityRecord", request -> {
			String phone = Store.s(request.user(), "userPhone");
			// RecordType 1: the user's own sign-ups; 2: those the user made for others
			boolean own = request.i("RecordType") == 1;
			List<JsonObject> records = new ArrayList<>();
			for (JsonObject r : newestFirst(Backend.store.where("signups", r -> Store.s(r, "userPhone").equals(phone)
					&& Store.s(r, "applicantPhone").equals(phone) == own))) {
				JsonObject record = new JsonObject();
				record.add("id", r.get("id"));
				record.add("newsId", r.get("activityId"));
				record.add("newsTitle", activity(r.get("activityId").getAsInt()).get("actTitle"));
				for (String key : new String[] { "applicant", "applicantPhone", "comment", "signTime", "approState" }) {
					record.add(key, r.get(key));
				}
				records.add(record);
			}
			return Backend.ok("myActivityRecord", Store.page(records, request.i("PageNum")));
		});
		Backend.endpoint("User/CancelMyActivity", request -> {
			String phone = Store.s(request.user(), "userPhone");
			JsonObject record = Backend.store.find("signups", "id", request.i("ActivityId"));
			if (record == null || !Store.s(record, "userPhone").equals(phone)) {
				throw new Backend.Fail(302, "没有该报名记录");
			}
			record.addProperty("approState", 3);
			return Backend.ok();
		});
		Backend.endpoint("User/GetActivityCollection", request -> {
			String phone = Store.s(request.user(), "userPhone");
			List<JsonObject> rows = Backend.store.where("collections", r -> Store.s(r, "userPhone").equals(phone)
					&& r.get("collectType").getAsInt() == 3);
			rows.sort(Comparator.comparing((JsonObject r) -> Store.s(r, "collectTime")).reversed());
			List<JsonObject> collects = new ArrayList<>();
			for (JsonObject r : rows) {
				JsonObject activity = Backend.store.find("activities", "id", r.get("itemId").getAsInt());
				if (activity != null) {
					JsonObject collect = new JsonObject();
					collect.add("activityId", activity.get("id"));
					collect.add("activityTitle", activity.get("actTitle"));
					collect.add("publishTime", activity.get("publishTime"));
					collect.add("picURL", activity.get("thumbnailUrl"));
					collects.add(collect);
				}
			}
			return Backend.ok("myActivityCollect", Store.page(collects, request.i("PageNum")));
		});
	}

	/** The activity, or 601 when there is none. */
	private static JsonObject activity(int id) throws Backend.Fail {
		JsonObject activity = Backend.store.find("activities", "id", id);
		if (activity == null) {
			throw new Backend.Fail(601, "活动不存在");
		}
		return activity;
	}

	/** The user, when verified: 401 when not yet, 405 while the check is pending. */
	private static JsonObject verified(JsonObject user) throws Backend.Fail {
		int approvalState = user.get("approvalState").getAsInt();
		if (approvalState == 0) {
			throw new Backend.Fail(401, "用户未认证");
		}
		if (approvalState == 1) {
			throw new Backend.Fail(405, "用户认证中");
		}
		return user;
	}

	/** The activity's list fields, added to the given object. */
	private static JsonObject item(JsonObject activity, JsonObject into) {
		for (String key : ITEM) {
			into.add(key, activity.get(key));
		}
		return into;
	}

	private static List<JsonObject> items(List<JsonObject> rows) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject row : rows) {
			items.add(item(row, new JsonObject()));
		}
		return items;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> rows) {
		Collections.reverse(rows);
		return rows;
	}
}
