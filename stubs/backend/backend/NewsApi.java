// Stand-in backend: industry news (categories, lists, search, one item), the market indices, comments and the member's collected news.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsApi {

	static void register() {
		Backend.endpoint("Classify/GetNewsClassify_200", request -> Backend.ok("newsClassify", array(Backend.store.table("newsClassify"))));
		Backend.endpoint("News/GetAllNews", request -> Backend.ok("getIndustryNewsInfo", newsPage(request, "")));
		Backend.endpoint("News/SearchNewsByWords", request -> Backend.ok("getIndustryNewsInfo", newsPage(request, request.s("KeyWord"))));
		Backend.endpoint("Market/GetMarketIndex", request -> {
			JsonObject market = new JsonObject();
			for (JsonObject row : Backend.store.table("market")) {
				JsonObject index = row.deepCopy();
				index.remove("key");
				market.add(Store.s(row, "key"), index);
			}
			JsonObject retData = new JsonObject();
			retData.add("market", market);
			JsonObject answer = Backend.ok();
			answer.add("retData", retData);
			return answer;
		});
		Backend.endpoint("ClickPush/GetOneNews", request -> {
			String phone = Store.s(request.user(), "userPhone");
			JsonObject row = Backend.store.find("news", "id", request.i("NewsId"));
			if (row == null) {
				throw new Backend.Fail(601, "消息内容不存在");
			}
			// 每次打开详情，阅读数加一
			row.addProperty("clickNum", row.get("clickNum").getAsInt() + 1);
			JsonObject answer = Backend.ok(), news = news(row);
			for (String key : news.keySet()) {
				answer.add(key, news.get(key));
			}
			answer.addProperty("collectState", CommonApi.collectState(phone, 0, row.get("id").getAsInt()));
			return answer;
		});
		Backend.endpoint("User/GetNewsCollection", request -> {
			String phone = Store.s(request.user(), "userPhone");
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject collection : Backend.store.where("collections", row -> Store.s(row, "userPhone").equals(phone)
					&& row.get("collectType").getAsInt() == 0)) {
				JsonObject row = Backend.store.find("news", "id", collection.get("itemId").getAsInt());
				if (row != null) {
					rows.add(news(row));
				}
			}
			Collections.reverse(rows); // 最近收藏的在前
			return Backend.ok("myNewsCollect", Store.page(rows, request.i("PageNum")));
		});
		Backend.endpoint("User/GetAllComments", request -> {
			String phone = Store.s(request.user(), "userPhone");
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject comment : comments(request.i("ContentType"), request.i("ContentId"), 0)) {
				JsonObject row = comment.deepCopy();
				row.addProperty("praiseComment", praised(phone, comment) ? 1 : 0);
				JsonArray replies = new JsonArray();
				for (JsonObject reply : comments(request.i("ContentType"), request.i("ContentId"), comment.get("id").getAsInt())) {
					replies.add(reply);
				}
				row.add("replyComments", replies);
				rows.add(0, row); // 新评论在前
			}
			return Backend.ok("getCommentRecord", Store.page(rows, request.i("PageNum")));
		});
		Backend.endpoint("User/SubmitComment", request -> {
			comment(request, 0, null);
			return Backend.ok();
		});
		Backend.endpoint("User/ReplyComment", request -> {
			JsonObject to = Backend.store.find("comments", "id", request.s("ToCommentId"));
			if (to == null) {
				throw new Backend.Fail(601, "评论不存在");
			}
			comment(request, request.i("OriginalCommentId"), to);
			return Backend.ok();
		});
		Backend.endpoint("User/AddCommentPraise", request -> {
			String phone = Store.s(request.user(), "userPhone");
			JsonObject comment = Backend.store.find("comments", "id", request.i("CommentId"));
			if (comment == null) {
				throw new Backend.Fail(601, "评论不存在");
			}
			if (praised(phone, comment)) {
				throw new Backend.Fail(407, "已赞过该评论");
			}
			JsonObject praise = new JsonObject();
			praise.addProperty("userPhone", phone);
			praise.addProperty("commentId", comment.get("id").getAsInt());
			Backend.store.insert("praises", praise);
			comment.addProperty("praiseNum", comment.get("praiseNum").getAsInt() + 1);
			return Backend.ok();
		});
	}

	/** One page of the category's news, newest first, whose titles hold the words ("" = all). */
	private static JsonArray newsPage(Request request, String words) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : Backend.store.where("news", row -> Store.s(row, "classify").equals(request.s("Classify"))
				&& Store.s(row, "title").contains(words))) {
			rows.add(news(row));
		}
		return Store.page(rows, request.i("PageNum"));
	}

	/** The news row as the app reads it, with its comment and share counts as they stand. */
	private static JsonObject news(JsonObject row) {
		JsonObject news = row.deepCopy();
		int id = row.get("id").getAsInt();
		news.addProperty("newsId", id);
		news.addProperty("newsTitle", Store.s(row, "title"));
		news.addProperty("commentNum", comments(1, id, 0).size());
		news.addProperty("shareNum", Backend.store.where("shares", share -> Store.s(share, "infoType").equals("0")
				&& Store.s(share, "infoId").equals(String.valueOf(id))).size());
		return news;
	}

	/** The comments on the item (originalCommentId 0), or the replies to one comment, oldest first. */
	private static List<JsonObject> comments(int contentType, int contentId, int originalCommentId) {
		return Backend.store.where("comments", row -> row.get("contentType").getAsInt() == contentType
				&& row.get("contentId").getAsInt() == contentId && row.get("originalCommentId").getAsInt() == originalCommentId);
	}

	private static boolean praised(String phone, JsonObject comment) {
		return !Backend.store.where("praises", row -> Store.s(row, "userPhone").equals(phone)
				&& row.get("commentId").getAsInt() == comment.get("id").getAsInt()).isEmpty();
	}

	/** Stores a comment of a verified member (401 otherwise), or a reply to the comment "to". */
	private static void comment(Request request, int originalCommentId, JsonObject to) throws Backend.Fail {
		JsonObject user = request.user();
		if (user.get("approvalState").getAsInt() == 0) {
			throw new Backend.Fail(401, "用户未审核");
		}
		JsonObject row = new JsonObject();
		row.addProperty("contentType", request.i("ContentType"));
		row.addProperty("contentId", request.i("ContentId"));
		row.addProperty("originalCommentId", originalCommentId);
		row.addProperty("uid", Store.s(user, "memberId"));
		row.addProperty("userName", Store.s(user, "userName"));
		row.addProperty("comment", request.s("Comment"));
		row.addProperty("commentTime", CommonApi.now());
		row.addProperty("praiseNum", 0);
		row.addProperty("replyToUid", to == null ? "" : Store.s(to, "uid"));
		row.addProperty("replyToName", to == null ? "" : Store.s(to, "userName"));
		Backend.store.insert("comments", row);
	}

	private static JsonArray array(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		rows.forEach(array::add);
		return array;
	}
}
