// Stand-in backend: the account's own settings: changing the login password, and the latest Android version.
package backend;

import com.google.gson.JsonObject;

public class AccountApi {

	static void register() {
		Backend.endpoint("User/ChangeUserLoginPassword", request -> {
			JsonObject user = request.user();
			if (!request.s("OldPassword").equals(Store.s(user, "password"))) {
				throw new Backend.Fail(203, "原密码错误");
			}
			user.addProperty("password", request.s("NewPassword"));
			user.addProperty("token", ""); // 改密后须重新登录
			return Backend.ok();
		});
		// the same version the start-up config announces
		Backend.endpoint("System/GetAndroidLastVersionCode", request -> {
			JsonObject answer = Backend.ok();
			answer.addProperty("versionCode", Integer.parseInt(Backend.settings.getProperty("VersionCode")));
			answer.addProperty("updateUrl", Backend.settings.getProperty("updateUrl"));
			answer.addProperty("updateDesc", Backend.settings.getProperty("updateDescription"));
			return answer;
		});
	}
}
