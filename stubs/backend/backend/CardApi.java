// Stand-in backend: the More tab's red dots, and business cards: who may use theirs, exchanging cards by QR, the collected and pending cards.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

public class CardApi {
	/** The red-dot flags in the order of ClickPlace: 0 messages, 1 private funds, 2 feedback. */
	private static final String[] RED_POINTS = { "messagePt", "simuCrmPt", "feedBack" };

	static void register() {
		Backend.endpoint("User/GetShowRedPoint", request -> {
			JsonObject points = redPoints(Store.s(request.user(), "userPhone"));
			JsonObject answer = Backend.ok();
			for (String point : RED_POINTS) {
				answer.add(point, points.get(point));
			}
			return answer;
		});
		Backend.endpoint("User/SetOneRedPointShowOrNot", request -> {
			JsonObject points = redPoints(Store.s(request.user(), "userPhone"));
			int place = request.i("ClickPlace");
			if (place < 0 || place >= RED_POINTS.length) {
				throw new Backend.Fail(999, "ClickPlace");
			}
			points.addProperty(RED_POINTS[place], request.i("Value"));
			return Backend.ok();
		});
		Backend.endpoint("User/CheckBusinessCardUseApro", request -> {
			JsonObject user = request.user();
			int approvalState = user.get("approvalState").getAsInt();
			if (Store.s(user, "companyName").isEmpty()) {
				throw new Backend.Fail(406, "请先上传名片");
			} else if (approvalState == 1) {
				throw new Backend.Fail(405, "正在审核中");
			} else if (approvalState != 2 && approvalState != 3) {
				throw new Backend.Fail(401, "尚未通过审核");
			}
			return Backend.ok();
		});
		// A scan exchanges cards: the scanned card joins the scanner's cards, the scanner's waits for the other's approval.
		Backend.endpoint("User/AddUserBusinessCard", request -> {
			JsonObject user = request.user();
			JsonObject other = Backend.store.find("users", "userPhone", request.s("AddUserPhone"));
			if (other == null) {
				throw new Backend.Fail(202, "用户不存在");
			}
			if (other == user || card(user, cardId(other)) != null) {
				throw new Backend.Fail(403, "名片已经收藏过");
			}
			collect(user, other, 1, request.s("AddPosition"));
			if (card(other, cardId(user)) == null) {
				collect(other, user, 0, request.s("AddPosition"));
			}
			return Backend.ok();
		});
		Backend.endpoint("User/GetMyCollectBusinessCards", request -> {
			String phone = Store.s(request.user(), "userPhone");
			int apro = request.i("Apro");
			List<JsonObject> rows = Backend.store.where("businessCards", row -> Store.s(row, "userPhone").equals(phone)
					&& row.get("apro").getAsInt() == apro);
			Collections.reverse(rows);
			JsonArray cards = new JsonArray();
			for (JsonElement element : Store.page(rows, request.i("PageNum"))) {
				JsonObject row = element.getAsJsonObject();
				JsonObject holder = Backend.store.find("users", "userPhone", Store.s(row, "holderPhone"));
				JsonObject card = new JsonObject();
				for (String field : new String[] { "id", "cardId", "addTime", "addPosition" }) {
					card.add(field, row.get(field));
				}
				for (String field : new String[] { "companyName", "userName", "position", "cardPhone", "companyAddress" }) {
					card.addProperty(field, Store.s(holder, field));
				}
				card.addProperty("cardLandline", Store.s(holder, "cardLandLine"));
				card.addProperty("email", Store.s(holder, "cardEmail"));
				cards.add(card);
			}
			JsonObject answer = Backend.ok("myBusinessCards", cards);
			answer.addProperty("unAproNum", Backend.store.where("businessCards", row -> Store.s(row, "userPhone").equals(phone)
					&& row.get("apro").getAsInt() == 0).size());
			return answer;
		});
		Backend.endpoint("User/DeleteOneUserBusinessCard", request -> {
			Backend.store.table("businessCards").remove(collected(request));
			return Backend.ok();
		});
		Backend.endpoint("User/AproBusinessCard", request -> {
			collected(request).addProperty("apro", 1);
			return Backend.ok();
		});
	}

	/** The user's red-dot row, made (all flags 0) on first use. */
	private static JsonObject redPoints(String phone) {
		JsonObject points = Backend.store.find("redPoints", "userPhone", phone);
		if (points == null) {
			points = new JsonObject();
			points.addProperty("userPhone", phone);
			for (String point : RED_POINTS) {
				points.addProperty(point, 0);
			}
			Backend.store.table("redPoints").add(points);
		}
		return points;
	}

	/** A user's card id: the member id as a number. */
	private static int cardId(JsonObject user) {
		return Integer.parseInt(Store.s(user, "memberId"));
	}

	/** The owner's collection row of the card, approved or pending, or null. */
	private static JsonObject card(JsonObject owner, int cardId) {
		List<JsonObject> rows = Backend.store.where("businessCards", row -> Store.s(row, "userPhone").equals(Store.s(owner, "userPhone"))
				&& row.get("cardId").getAsInt() == cardId);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The requesting user's row of CardId: 302 when there is none. */
	private static JsonObject collected(Request request) throws Backend.Fail {
		JsonObject row = card(request.user(), request.i("CardId"));
		if (row == null) {
			throw new Backend.Fail(302, "没有该名片");
		}
		return row;
	}

	private static void collect(JsonObject owner, JsonObject holder, int apro, String addPosition) {
		JsonObject row = new JsonObject();
		row.addProperty("userPhone", Store.s(owner, "userPhone"));
		row.addProperty("holderPhone", Store.s(holder, "userPhone"));
		row.addProperty("cardId", cardId(holder));
		row.addProperty("apro", apro);
		row.addProperty("addTime", CommonApi.now());
		row.addProperty("addPosition", addPosition);
		Backend.store.insert("businessCards", row);
	}
}
