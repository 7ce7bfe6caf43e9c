// Stand-in backend: one request's JSON body, and the signed-in user it names.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Request {
	final JsonObject body;

	Request(JsonObject body) {
		this.body = body;
	}

	public String s(String name) {
		JsonElement value = body.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	public int i(String name) {
		String value = s(name);
		return value.isEmpty() ? 0 : (int) Double.parseDouble(value);
	}

	/** The user whose UserPhone and Token match a login: 301 without a phone, 204 on a token that does not match. */
	public JsonObject user() throws Backend.Fail {
		if (s("UserPhone").isEmpty()) {
			throw new Backend.Fail(301, "请先登录");
		}
		JsonObject user = Backend.store.find("users", "userPhone", s("UserPhone"));
		if (user == null || s("Token").isEmpty() || !s("Token").equals(Store.s(user, "token"))) {
			throw new Backend.Fail(204, "用户名与token不匹配");
		}
		return user;
	}
}
