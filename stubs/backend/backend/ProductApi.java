// Stand-in backend: the product tab, one product, its sign-ups (appointments), collected products and released products.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductApi {

	static void register() {
		Backend.endpoint("Product/GetAllProduct", request -> {
			request.user();
			List<JsonObject> rows = Backend.store.where("products", row -> row.get("classify").getAsInt() == request.i("Classify"));
			return Backend.ok("allProduct", items(Store.page(rows, request.i("PageNum")), true));
		});
		Backend.endpoint("ClickPush/GetOneProduct", request -> {
			String phone = Store.s(request.user(), "userPhone");
			JsonObject product = product(request.i("ProductId"));
			JsonObject answer = Backend.ok();
			answer.addProperty("productURL", Store.s(product, "productURL"));
			answer.addProperty("title", Store.s(product, "productName"));
			answer.addProperty("collectState", CommonApi.collectState(phone, 2, request.i("ProductId")));
			return answer;
		});
		Backend.endpoint("Product/SignUpProduct", request -> {
			String phone = Store.s(request.user(), "userPhone");
			int productId = product(request.i("ProductId")).get("id").getAsInt();
			if (!Backend.store.where("appointments", row -> Store.s(row, "userPhone").equals(phone)
					&& row.get("productId").getAsInt() == productId).isEmpty()) {
				throw new Backend.Fail(206, "已经预约过");
			}
			JsonObject row = new JsonObject();
			row.addProperty("userPhone", phone);
			row.addProperty("productId", productId);
			row.addProperty("signTime", CommonApi.now());
			row.addProperty("approState", 0);
			Backend.store.insert("appointments", row);
			return Backend.ok();
		});
		// the search conditions are optional: an empty KeyWord, StartDate or EndDate does not filter
		Backend.endpoint("User/AppointProductRecord", request -> {
			String phone = Store.s(request.user(), "userPhone");
			String start = request.s("StartDate").isEmpty() ? "" : CommonApi.day(request.s("StartDate"));
			String end = request.s("EndDate").isEmpty() ? "9999" : CommonApi.day(request.s("EndDate"));
			List<JsonObject> records = new ArrayList<>();
			for (JsonObject row : newestFirst(Backend.store.where("appointments", row -> Store.s(row, "userPhone").equals(phone)))) {
				String title = Store.s(product(row.get("productId").getAsInt()), "productName");
				String signDay = Store.s(row, "signTime").substring(0, 10);
				if (title.contains(request.s("KeyWord")) && signDay.compareTo(start) >= 0 && signDay.compareTo(end) <= 0) {
					JsonObject record = row.deepCopy();
					record.remove("userPhone");
					record.addProperty("productTitle", title);
					records.add(record);
				}
			}
			return Backend.ok("myAppointProductRecord", Store.page(records, request.i("PageNum")));
		});
		Backend.endpoint("User/ReleaseProductRecord_150", request -> {
			String phone = Store.s(request.user(), "userPhone");
			JsonArray records = Store.page(newestFirst(Backend.store.where("releasedProducts", row -> Store.s(row, "userPhone").equals(phone))),
					request.i("PageNum")).deepCopy();
			for (int i = 0; i < records.size(); i++) {
				JsonObject record = records.get(i).getAsJsonObject();
				record.remove("userPhone");
				record.add("relProductId", record.remove("id"));
			}
			return Backend.ok("myReleaseProductRecord", records);
		});
		Backend.endpoint("User/GetProductCollection", request -> {
			String phone = Store.s(request.user(), "userPhone");
			List<JsonObject> products = new ArrayList<>();
			for (JsonObject row : newestFirst(Backend.store.where("collections", row -> Store.s(row, "userPhone").equals(phone)
					&& row.get("collectType").getAsInt() == 2))) {
				products.add(product(row.get("itemId").getAsInt()));
			}
			return Backend.ok("myProductCollect", items(Store.page(products, request.i("PageNum")), false));
		});
	}

	/** The product with the id: 601 when there is none (a push for a product taken off). */
	static JsonObject product(int id) throws Backend.Fail {
		JsonObject product = Backend.store.find("products", "id", id);
		if (product == null) {
			throw new Backend.Fail(601, "产品不存在");
		}
		return product;
	}

	/** Products as the lists show them; withURL for the product tab. */
	private static JsonArray items(JsonArray products, boolean withURL) {
		JsonArray items = new JsonArray();
		for (int i = 0; i < products.size(); i++) {
			JsonObject product = products.get(i).getAsJsonObject();
			JsonObject item = new JsonObject();
			item.add("productId", product.get("id"));
			for (String field : new String[] { "productName", "releaseDate", "endDate", "productIndustry", "productURL" }) {
				if (withURL || !field.equals("productURL")) {
					item.add(field, product.get(field));
				}
			}
			items.add(item);
		}
		return items;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> rows) {
		Collections.reverse(rows);
		return rows;
	}

}
