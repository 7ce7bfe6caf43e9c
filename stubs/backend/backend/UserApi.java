// Stand-in backend: start-up config, device records, registration, login and password reset.
package backend;

import com.google.gson.JsonObject;

import java.util.UUID;

public class UserApi {
	private static final String[] CONFIG_FIELDS = { "AppUrl", "hasNewUI", "uiPicURL", "cleanCache", "serverMaintain",
			"VersionCode", "updateUrl", "updateDescription" };

	static void register() {
		Backend.endpoint("User/GetAppConfigInfo", request -> {
			StringBuilder plain = new StringBuilder();
			for (String field : CONFIG_FIELDS) {
				plain.append(plain.length() == 0 ? "" : "#;").append(Backend.settings.getProperty(field));
			}
			JsonObject answer = Backend.ok();
			try {
				answer.addProperty("configString", Crypto.configString(plain.toString()));
			} catch (Exception e) {
				throw new Backend.Fail(999, e.toString());
			}
			return answer;
		});
		Backend.endpoint("User/RecordUserDeviceInfo", request -> {
			JsonObject device = request.body.deepCopy();
			Backend.store.table("devices").add(device);
			return Backend.ok();
		});
		Backend.endpoint("User/RegNewUser", request -> {
			if (Backend.store.find("users", "userPhone", request.s("UserPhone")) != null) {
				throw new Backend.Fail(201, "用户已经存在");
			}
			JsonObject user = new JsonObject();
			for (String field : new String[] { "token", "cid", "userName", "weChatId", "privateEmail", "homeAddress", "hobby",
					"position", "cardLandLine", "cardPhone", "cardEmail", "companyName", "companyAddress" }) {
				user.addProperty(field, "");
			}
			for (String field : new String[] { "approvalState", "gender", "country", "region" }) {
				user.addProperty(field, 0);
			}
			user.addProperty("userPhone", request.s("UserPhone"));
			user.addProperty("password", request.s("Password"));
			user.addProperty("memberLevel", 5);
			user.addProperty("birthday", "0000-00-00");
			Backend.store.insert("users", user).addProperty("memberId", String.format("%08d", user.get("id").getAsInt()));
			return Backend.ok();
		});
		Backend.endpoint("User/UserLogin", request -> {
			JsonObject user = known(request.s("UserPhone"));
			if (!request.s("Password").equals(Store.s(user, "password"))) {
				throw new Backend.Fail(203, "密码错误");
			}
			user.addProperty("token", UUID.randomUUID().toString());
			user.addProperty("cid", request.s("UserCID"));
			JsonObject answer = Backend.ok();
			answer.addProperty("token", Store.s(user, "token"));
			answer.addProperty("approState", user.get("approvalState").getAsInt());
			return answer;
		});
		Backend.endpoint("User/ResetPassword", request -> {
			known(request.s("UserPhone")).addProperty("password", request.s("NewPassword"));
			return Backend.ok();
		});
		Backend.endpoint("User/ChangeUserCID", request -> {
			request.user().addProperty("cid", request.s("CID"));
			return Backend.ok();
		});
		Backend.endpoint("User/GetOneUserPrivateInfo", request -> copy(request.user(), PRIVATE_INFO));
		Backend.endpoint("User/SubmitPrivateInfo", request -> {
			JsonObject user = request.user();
			for (int i = 0; i < PRIVATE_INFO_SENT.length; i++) {
				user.add(PRIVATE_INFO[i], request.body.get(PRIVATE_INFO_SENT[i]));
			}
			return Backend.ok();
		});
		Backend.endpoint("User/GetOneUserBusinessCardInfo", request -> {
			request.user();
			JsonObject card = copy(known(request.s("ReadUserPhone")), CARD);
			card.addProperty("cardId", card.get("memberId").getAsInt());
			return card;
		});
		Backend.endpoint("User/SubmitCompanyInfo", request -> {
			JsonObject user = request.user();
			for (int i = 1; i < CARD.length; i++) {
				user.addProperty(CARD[i], request.s(CARD_SENT[i]));
			}
			user.addProperty("approvalState", user.get("approvalState").getAsInt() == 2 ? 3 : 1);
			return Backend.ok();
		});
		Backend.endpoint("User/CheckUserApproveState", request -> {
			JsonObject answer = Backend.ok();
			answer.add("approveState", request.user().get("approvalState"));
			return answer;
		});
	}

	private static final String[] PRIVATE_INFO = { "weChatId", "privateEmail", "gender", "country", "region", "homeAddress",
			"birthday", "hobby", "memberId", "userName", "memberLevel", "approvalState" };
	private static final String[] PRIVATE_INFO_SENT = { "WeChatID", "PrivateEmail", "Gender", "Country", "Region", "HomeAddress",
			"Birthday", "Hobby" };
	private static final String[] CARD = { "memberId", "userName", "position", "cardLandLine", "cardPhone", "cardEmail",
			"companyName", "companyAddress" };
	private static final String[] CARD_SENT = { "", "UserName", "Position", "CompanyTel", "ContactNumber", "CompanyEmail",
			"CompanyName", "CompanyAddress" };

	/** ok() with the named fields of the row. */
	private static JsonObject copy(JsonObject row, String[] fields) {
		JsonObject answer = Backend.ok();
		for (String field : fields) {
			answer.add(field, row.get(field));
		}
		return answer;
	}

	private static JsonObject known(String phone) throws Backend.Fail {
		JsonObject user = Backend.store.find("users", "userPhone", phone);
		if (user == null) {
			throw new Backend.Fail(202, "用户不存在");
		}
		return user;
	}
}
