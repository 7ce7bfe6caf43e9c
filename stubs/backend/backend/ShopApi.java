// Stand-in backend: the welfare shops, their offers and discount codes, appointments, QR visits, collected shops and consumptions.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopApi {
	private static final String[] SHOP_FIELDS = { "shopName", "address", "shopDescription", "tel", "perCapita", "openTime",
			"region", "classify", "picURL", "productURL", "showPE", "peInfo" };

	static void register() {
		Backend.endpoint("Classify/GetShopClassify", request -> {
			request.user();
			List<JsonObject> classify = Backend.store.table("shopClassify");
			JsonObject answer = Backend.ok();
			JsonArray more = new JsonArray();
			more.add(more("更多", 0)); // the spinner's first entry is its label
			for (int i = 0; i < classify.size(); i++) {
				if (i < 3) {
					answer.addProperty("menuTitle0" + (i + 1), Store.s(classify.get(i), "title"));
					answer.add("menuId0" + (i + 1), classify.get(i).get("id"));
				} else {
					more.add(more(Store.s(classify.get(i), "title"), classify.get(i).get("id").getAsInt()));
				}
			}
			answer.add("menu04", more);
			return answer;
		});
		Backend.endpoint("Shop/AllJinCaiHuiList", request -> {
			request.user();
			return Backend.ok("getAllJinCaiHuiList", Store.page(Backend.store.where("shops",
					row -> request.i("Classify") == 0 || row.get("classify").getAsInt() == request.i("Classify")), request.i("PageNum")));
		});
		Backend.endpoint("ClickPush/GetOneShop", request -> {
			request.user();
			JsonObject shop = shop(request.i("ShopId"));
			JsonObject answer = Backend.ok();
			for (String field : SHOP_FIELDS) {
				answer.add(field, shop.get(field));
			}
			return answer;
		});
		Backend.endpoint("Shop/GetJCHOneShopEffDis", request -> {
			request.user();
			String today = CommonApi.now().substring(0, 10);
			JsonArray offers = new JsonArray();
			for (JsonObject offer : Backend.store.where("shopOffers", row -> row.get("shopId").getAsInt() == request.i("ShopId"))) {
				if (Store.s(offer, "startDate").compareTo(today) <= 0 && Store.s(offer, "endDate").compareTo(today) >= 0) {
					offers.add(offer);
				}
			}
			return Backend.ok("getEffDisInfo", offers);
		});
		Backend.endpoint("Shop/GetOneShopDisEvid", request -> {
			JsonObject answer;
			try {
				answer = evidence(request);
			} catch (Backend.Fail f) {
				answer = new JsonObject();
				answer.addProperty("state", f.state);
				answer.addProperty("errorInfo", f.getMessage());
				answer.addProperty("curEvidence", "");
				answer.addProperty("oldEvidence", "");
				answer.addProperty("leftNum", 0);
			}
			return answer;
		});
		Backend.endpoint("Shop/CreateShopAppointment", request -> {
			String phone = Store.s(request.user(), "userPhone");
			int shopId = shop(request.i("ShopId")).get("id").getAsInt();
			if (!Backend.store.where("shopAppointments", row -> Store.s(row, "userPhone").equals(phone)
					&& row.get("shopId").getAsInt() == shopId && row.get("approState").getAsInt() == 0).isEmpty()) {
				throw new Backend.Fail(206, "已预约过");
			}
			JsonObject row = new JsonObject();
			row.addProperty("userPhone", phone);
			row.addProperty("shopId", shopId);
			row.addProperty("appointPhone", request.s("AptPhone"));
			row.addProperty("comment", request.s("Comment"));
			row.addProperty("appointTime", CommonApi.now());
			row.addProperty("approState", 0);
			Backend.store.insert("shopAppointments", row);
			return Backend.ok();
		});
		Backend.endpoint("User/AppointShopRecord", request -> {
			List<JsonObject> records = new ArrayList<>();
			for (JsonObject row : newestFirst(mine("shopAppointments", request))) {
				JsonObject record = row.deepCopy();
				record.addProperty("shopName", Store.s(shop(row.get("shopId").getAsInt()), "shopName"));
				records.add(record);
			}
			return Backend.ok("myAppointShopRecord", Store.page(records, request.i("PageNum")));
		});
		Backend.endpoint("Shop/ScanShopQR", request -> {
			JsonObject user = request.user();
			JsonObject visit = new JsonObject();
			visit.addProperty("userPhone", Store.s(user, "userPhone"));
			visit.add("shopId", shop(request.i("ShopId")).get("id"));
			visit.addProperty("visitTime", CommonApi.now());
			Backend.store.insert("shopVisits", visit);
			JsonObject answer = Backend.ok();
			answer.addProperty("memberId", Store.s(user, "memberId"));
			answer.add("memberLevel", user.get("memberLevel"));
			answer.addProperty("userName", Store.s(user, "userName"));
			return answer;
		});
		Backend.endpoint("User/GetShopCollection", request -> {
			String phone = Store.s(request.user(), "userPhone");
			List<JsonObject> shops = new ArrayList<>();
			for (JsonObject row : newestFirst(Backend.store.where("collections", row -> Store.s(row, "userPhone").equals(phone)
					&& row.get("collectType").getAsInt() == 1))) {
				JsonObject shop = Backend.store.find("shops", "id", row.get("itemId").getAsInt());
				if (shop != null && (request.i("Classify") == 0 || shop.get("classify").getAsInt() == request.i("Classify"))) {
					JsonObject collected = new JsonObject();
					collected.add("shopId", shop.get("id"));
					for (String field : new String[] { "shopName", "address", "picURL" }) {
						collected.add(field, shop.get(field));
					}
					shops.add(collected);
				}
			}
			return Backend.ok("myShopCollect", Store.page(shops, request.i("PageNum")));
		});
		Backend.endpoint("User/GetMyConsumerRecord", request -> Backend.ok("myConsumerRecord",
				Store.page(consumptions(request, "", "", ""), request.i("PageNum"))));
		Backend.endpoint("User/SearchConsumerRecord", request -> Backend.ok("myConsumerRecord",
				Store.page(consumptions(request, request.s("KeyWord"), request.s("StartDate"), request.s("EndDate")), request.i("PageNum"))));
	}

	/** A new code while the user's claims on the offer stay below its maximum, else 501 with the last one. */
	private static JsonObject evidence(Request request) throws Backend.Fail {
		String phone = Store.s(request.user(), "userPhone");
		JsonObject offer = Backend.store.find("shopOffers", "id", request.i("DisId"));
		if (offer == null || offer.get("shopId").getAsInt() != request.i("ShopId") || offer.get("hasEvidence").getAsInt() != 1) {
			throw new Backend.Fail(902, "该优惠不提供优惠码");
		}
		List<JsonObject> claims = Backend.store.where("shopEvidences", row -> Store.s(row, "userPhone").equals(phone)
				&& row.get("disId").getAsInt() == request.i("DisId"));
		int max = offer.get("evidMaxNum").getAsInt();
		JsonObject answer;
		if (claims.size() < max) {
			JsonObject claim = new JsonObject();
			claim.addProperty("userPhone", phone);
			claim.add("disId", offer.get("id"));
			claim.addProperty("claimTime", CommonApi.now());
			Backend.store.insert("shopEvidences", claim);
			claim.addProperty("code", String.format("YH%03d%05d", request.i("DisId"), claim.get("id").getAsInt()));
			claims.add(claim);
			answer = Backend.ok();
		} else {
			answer = new JsonObject();
			answer.addProperty("state", 501);
			answer.addProperty("errorInfo", "领取次数已用完");
		}
		int n = claims.size();
		answer.addProperty("curEvidence", n > 0 ? Store.s(claims.get(n - 1), "code") : "");
		answer.addProperty("oldEvidence", n > 1 ? Store.s(claims.get(n - 2), "code") : "");
		answer.addProperty("leftNum", max - n);
		return answer;
	}

	/** The user's consumptions, newest first, with the shop's name and address; filtered by a shop-name word and "yyyy-M-d" dates ("" = any). */
	private static List<JsonObject> consumptions(Request request, String keyWord, String startDate, String endDate) throws Backend.Fail {
		List<JsonObject> records = new ArrayList<>();
		for (JsonObject row : newestFirst(mine("shopConsumptions", request))) {
			JsonObject shop = shop(row.get("shopId").getAsInt());
			String day = Store.s(row, "consumeTime").substring(0, 10);
			if (Store.s(shop, "shopName").contains(keyWord) && (startDate.isEmpty() || day.compareTo(CommonApi.day(startDate)) >= 0)
					&& (endDate.isEmpty() || day.compareTo(CommonApi.day(endDate)) <= 0)) {
				JsonObject record = row.deepCopy();
				record.add("shopName", shop.get("shopName"));
				record.add("address", shop.get("address"));
				records.add(record);
			}
		}
		return records;
	}


	private static JsonObject shop(int id) throws Backend.Fail {
		JsonObject shop = Backend.store.find("shops", "id", id);
		if (shop == null) {
			throw new Backend.Fail(801, "该商家不存在");
		}
		return shop;
	}

	private static List<JsonObject> mine(String table, Request request) throws Backend.Fail {
		String phone = Store.s(request.user(), "userPhone");
		return Backend.store.where(table, row -> Store.s(row, "userPhone").equals(phone));
	}

	private static List<JsonObject> newestFirst(List<JsonObject> rows) {
		Collections.reverse(rows);
		return rows;
	}

	private static JsonObject more(String title, int id) {
		JsonObject more = new JsonObject();
		more.addProperty("moreTitle", title);
		more.addProperty("moreId", id);
		return more;
	}
}
