// Stand-in backend: the pushed messages a member reads, and the feedback chat with the operators.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageApi {

	static void register() {
		Backend.endpoint("Admin/GetPushedMessage", request -> {
			// 此接口以 UserId 传手机号
			request.body.addProperty("UserPhone", request.s("UserId"));
			request.user();
			return Backend.ok("pushedMessage", Store.page(newestFirst(Backend.store.table("pushedMessages")), request.i("PageNum")));
		});
		Backend.endpoint("User/UserGetFeedBackInfo", request -> {
			String phone = Store.s(request.user(), "userPhone");
			// 第 0 页是最新的一页，页内由旧到新
			JsonArray page = Store.page(newestFirst(Backend.store.where("feedbacks", row -> Store.s(row, "userPhone").equals(phone))),
					request.i("PageNum"));
			JsonArray oldestFirst = new JsonArray();
			for (int i = page.size() - 1; i >= 0; i--) {
				oldestFirst.add(page.get(i));
			}
			return Backend.ok("getMyFeedbackInfo", oldestFirst);
		});
		Backend.endpoint("User/UserSubmitFeedbackInfo", request -> {
			JsonObject row = new JsonObject();
			row.addProperty("userPhone", Store.s(request.user(), "userPhone"));
			row.addProperty("question", request.s("Question"));
			row.addProperty("answer", "");
			row.addProperty("answerTime", "");
			row.addProperty("submitTime", CommonApi.now());
			row.addProperty("questionState", 0);
			Backend.store.insert("feedbacks", row);
			return Backend.ok();
		});
	}

	private static List<JsonObject> newestFirst(List<JsonObject> rows) {
		List<JsonObject> sorted = new ArrayList<>(rows);
		sorted.sort(Collections.reverseOrder(Comparator.comparingInt((JsonObject row) -> row.get("id").getAsInt())));
		return sorted;
	}
}
