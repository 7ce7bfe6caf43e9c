// Stand-in backend: private funds: the CRM's clients and their holdings, net values, the terms, and subscribe/redeem applications.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

public class SimuApi {

	static void register() {
		// 登录密码再验一次（不带Token），已关联CRM的用户得到其持有的产品
		Backend.endpoint("Simu/GetCRMUserPRO", request -> {
			JsonObject user = Backend.store.find("users", "userPhone", request.s("UserPhone"));
			if (user == null) {
				throw new Backend.Fail(202, "用户不存在");
			}
			if (!request.s("Password").equals(Store.s(user, "password"))) {
				throw new Backend.Fail(203, "密码错误");
			}
			JsonObject client = Backend.store.find("simuClients", "userPhone", request.s("UserPhone"));
			if (client == null) {
				throw new Backend.Fail(1102, "尚未关联私募系统");
			}
			return products(client);
		});
		Backend.endpoint("Simu/CheckSimuCRMUserIdentity", request -> {
			String phone = Store.s(request.user(), "userPhone");
			List<JsonObject> found = Backend.store.where("simuClients", row -> row.get("cardType").getAsInt() == request.i("CardType")
					&& Store.s(row, "cardId").equalsIgnoreCase(request.s("CardId")));
			if (found.isEmpty()) {
				throw new Backend.Fail(1103, "未注册私募系统");
			}
			JsonObject client = found.get(0);
			if (!Store.s(client, "bcLastFourNum").equals(request.s("BCLastFourNum"))) {
				throw new Backend.Fail(1105, "银行卡号末4位不匹配");
			}
			if (!Store.s(client, "userPhone").isEmpty() && !Store.s(client, "userPhone").equals(phone)) {
				throw new Backend.Fail(1108, "已经被关联");
			}
			client.addProperty("userPhone", phone);
			return products(client);
		});
		Backend.endpoint("Simu/GetSimuServerIntro", request -> {
			JsonObject intro = Backend.store.table("simuServerIntro").get(0);
			JsonObject answer = Backend.ok();
			answer.add("title", intro.get("title"));
			answer.add("serverIntro", intro.get("serverIntro"));
			return answer;
		});
		Backend.endpoint("Simu/GetOneSimuProDetail", request -> {
			request.user();
			JsonObject product = product(request.s("ProId"));
			JsonObject answer = Backend.ok();
			for (String field : new String[] { "nextEndDate", "nextOpenDate", "reportDate", "repDownloadURL", "repTitle", "repName",
					"repType", "proCurrency" }) {
				answer.add(field, product.get(field));
			}
			JsonArray values = new JsonArray();
			for (JsonObject value : values(request.s("ProId"))) {
				JsonObject point = new JsonObject();
				point.add("vDate", value.get("vDate"));
				point.add("cValue", value.get("cValue"));
				values.add(point);
			}
			answer.add("proCValues", values);
			return answer;
		});
		Backend.endpoint("Simu/GetCompanyInfoWhenRedeem", request -> {
			request.user();
			JsonArray companies = new JsonArray();
			for (JsonObject company : Backend.store.where("simuCompanies", row -> Store.s(row, "proId").equals(request.s("ProId")))) {
				JsonObject info = new JsonObject();
				info.add("id", company.get("id"));
				info.add("companyName", company.get("companyName"));
				companies.add(info);
			}
			return Backend.ok("companyInfo", companies);
		});
		// ApplyType 1 申购（金额Amt），3 赎回（份额Cnt）；记下申请，由机构处理
		Backend.endpoint("Simu/AddARedeemApply", request -> {
			String phone = Store.s(request.user(), "userPhone");
			product(request.s("ProId"));
			JsonObject apply = new JsonObject();
			apply.addProperty("userPhone", phone);
			apply.addProperty("proId", request.s("ProId"));
			apply.addProperty("applyType", request.i("ApplyType"));
			apply.addProperty("amt", Double.parseDouble(request.s("Amt")));
			apply.addProperty("cnt", Double.parseDouble(request.s("Cnt")));
			apply.addProperty("companyId", request.i("CompanyId"));
			apply.addProperty("applyTime", CommonApi.now());
			Backend.store.insert("redeemApplies", apply);
			return Backend.ok();
		});
	}

	/** The client's holdings with each product's latest net value; 1104 when it holds none. */
	private static JsonObject products(JsonObject client) throws Backend.Fail {
		JsonArray list = new JsonArray();
		for (JsonObject holding : Backend.store.where("simuHoldings", row -> row.get("clientId").equals(client.get("id")))) {
			JsonObject product = product(Store.s(holding, "proId"));
			List<JsonObject> values = values(Store.s(holding, "proId"));
			JsonObject last = values.get(values.size() - 1);
			JsonObject item = new JsonObject();
			item.add("proId", product.get("proId"));
			item.add("proImgURL", product.get("proImgURL"));
			item.add("proName", product.get("proName"));
			item.add("lastCValue", last.get("cValue"));
			item.add("lastCDate", last.get("vDate"));
			item.add("totalPart", holding.get("totalPart"));
			item.add("hasLastReport", product.get("hasLastReport"));
			list.add(item);
		}
		if (list.isEmpty()) {
			throw new Backend.Fail(1104, "没有购买任何私募产品的记录");
		}
		return Backend.ok("mySimuProduct", list);
	}

	private static JsonObject product(String proId) throws Backend.Fail {
		JsonObject product = Backend.store.find("simuProducts", "proId", proId);
		if (product == null) {
			throw new Backend.Fail(302, "没有该产品");
		}
		return product;
	}

	/** The product's net values, oldest first. */
	private static List<JsonObject> values(String proId) {
		List<JsonObject> values = Backend.store.where("simuValues", row -> Store.s(row, "proId").equals(proId));
		values.sort(Comparator.comparing(row -> Store.s(row, "vDate")));
		return values;
	}
}
