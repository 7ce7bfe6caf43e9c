// Stand-in backend: what every area shares: collecting an item (0 news, 1 shop, 2 product, 3 activity) and recording a share.
package backend;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommonApi {

	static void register() {
		Backend.endpoint("User/CollectOneItem", request -> {
			String phone = Store.s(request.user(), "userPhone");
			if (collected(phone, request.i("CollectType"), request.i("CollectionId")) != null) {
				throw new Backend.Fail(701, "已经收藏过");
			}
			JsonObject row = new JsonObject();
			row.addProperty("userPhone", phone);
			row.addProperty("collectType", request.i("CollectType"));
			row.addProperty("itemId", request.i("CollectionId"));
			row.addProperty("collectTime", now());
			Backend.store.insert("collections", row);
			return Backend.ok();
		});
		Backend.endpoint("User/DeleteOneCollect", request -> {
			Backend.store.table("collections").remove(collected(Store.s(request.user(), "userPhone"), request.i("CollectType"), request.i("ItemId")));
			return Backend.ok();
		});
		Backend.endpoint("User/InsertShareInfo", request -> {
			JsonObject row = new JsonObject();
			row.addProperty("userPhone", Store.s(request.user(), "userPhone"));
			row.addProperty("infoType", request.s("InfoType"));
			row.addProperty("infoId", request.s("InfoId"));
			row.addProperty("sharePlatform", request.s("SharePlatform"));
			Backend.store.insert("shares", row);
			return Backend.ok();
		});
	}

	/** The user's collection row of the item, or null. */
	public static JsonObject collected(String phone, int type, int itemId) {
		List<JsonObject> rows = Backend.store.where("collections", row -> Store.s(row, "userPhone").equals(phone)
				&& row.get("collectType").getAsInt() == type && row.get("itemId").getAsInt() == itemId);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** 1 when the user has collected the item, else 0. */
	public static int collectState(String phone, int type, int itemId) {
		return collected(phone, type, itemId) == null ? 0 : 1;
	}

	/** A date "yyyy-M-d" (zero-padded or not) as "yyyy-MM-dd", so that dates compare as text. */
	public static String day(String date) throws Backend.Fail {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-M-d").parse(date));
		} catch (ParseException e) {
			throw new Backend.Fail(901, "日期格式不正确: " + date);
		}
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
