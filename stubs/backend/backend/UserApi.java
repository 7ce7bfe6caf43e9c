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
			user.addProperty("userPhone", request.s("UserPhone"));
			user.addProperty("password", request.s("Password"));
			user.addProperty("approvalState", 0);
			user.addProperty("memberLevel", 5);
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
	}

	private static JsonObject known(String phone) throws Backend.Fail {
		JsonObject user = Backend.store.find("users", "userPhone", phone);
		if (user == null) {
			throw new Backend.Fail(202, "用户不存在");
		}
		return user;
	}
}
