/*
 * Drives the comment screen of a news item against the backend: listing comments, writing one,
 * praising, answering, and how a failed reload ends the pull spinner. The helpers read the
 * ListView inside the PullToRefreshListView and shift every position by its header count, so row 0
 * is the first comment. row finds the view on screen, and publish acts on the most recent popup
 * window, so publish must follow the click that opens that popup.
 */
package com.torbenor.hsh.industry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.CommentRecord;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.AppTest;

public class CommentActivityTest extends AppTest {

	private static ListView list(CommentActivity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.listRecords)).getRefreshableView();
	}

	private static CommentRecord comment(CommentActivity activity, int row) {
		// Adapter positions count the headers first: with one header, comment row 0 is adapter
		// position 1.
		return (CommentRecord) list(activity).getItemAtPosition(list(activity).getHeaderViewsCount() + row);
	}

	private static int comments(CommentActivity activity) {
		ListView lv = list(activity);
		// The adapter count includes headers and footers: for example 3 entries with one header
		// and one footer leave 1 comment.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The row on screen. */
	private static View row(CommentActivity activity, int row) {
		// getChildAt indexes only the attached children, so the absolute position is reduced by
		// the first visible one. It returns null for a row that is scrolled off or not yet laid
		// out, which is why the waits also check that the row is not null.
		return list(activity).getChildAt(list(activity).getHeaderViewsCount() + row - list(activity).getFirstVisiblePosition());
	}

	/** Writes the text in the comment popup and presses 发表. */
	private static void publish(String text) {
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.comment)).setText(text);
		popup.findViewById(R.id.push).performClick();
	}

	@Test
	public void theCommentsOfAnItemAreListedWrittenPraisedAndAnswered() {
		login("13800000001");
		OneNewsAct news = OneNewsActTest.open(1);
		news.findViewById(R.id.tv_commentNum).performClick();
		// The click on the comment count is expected to start CommentActivity, and that very
		// intent is used so the screen gets the extras the detail page put in it.
		CommentActivity activity = start(CommentActivity.class, started(CommentActivity.class));
		waitUntil(() -> comments(activity) == 1 && row(activity, 0) != null);
		assertEquals("降准利好市场流动性", ((TextView) row(activity, 0).findViewById(R.id.tv_content)).getText().toString());
		ListView replies = (ListView) row(activity, 0).findViewById(R.id.small_list);
		assertEquals("李四 : ", ((TextView) replies.getAdapter().getView(0, null, replies).findViewById(R.id.userName)).getText().toString());

		activity.findViewById(R.id.write_comment).performClick();
		// An empty text is refused with a toast at once, so no wait is needed before the assert.
		publish("");
		assertEquals("请输入评论的内容", toast());
		publish("好消息");
		waitUntil(() -> comments(activity) == 2 && row(activity, 1) != null);
		assertEquals("提交成功", toast());
		// The new comment is at row 0, so it goes above the existing one, which moves to row 1 for
		// the praise below.
		assertEquals("好消息", comment(activity, 0).getComment());

		row(activity, 1).findViewById(R.id.ll_praise).performClick();
		waitUntil(() -> "点赞成功".equals(toast()));
		// Praising the older comment raises its count to 2, and a second press on the same row is
		// refused with a different toast.
		assertEquals(2, comment(activity, 1).getPraiseNum());
		row(activity, 1).findViewById(R.id.ll_praise).performClick();
		waitUntil(() -> "已赞过该评论".equals(toast()));

		// Clicking a comment's content opens the reply popup, so the reply is tied to that comment
		// and carries its author as the reply-to name.
		row(activity, 0).findViewById(R.id.content).performClick();
		publish("补充一句");
		waitUntil(() -> "回复成功".equals(toast()) && comment(activity, 0).getReplyComments().size() == 1);
		assertEquals("张三", comment(activity, 0).getReplyComments().get(0).getReplyToName());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(false, popup.isShowing());
	}

	@Test
	public void aFailedLoadStopsThePullSpinnerAndSaysSo() {
		login("13800000001");
		CommentActivity activity = start(CommentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("newsId", 1));
		waitUntil(() -> comments(activity) == 1);
		PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.listRecords);

		// the session has ended at the server: its state is shown
		row("users", "userPhone", "13800000001").addProperty("token", "token-elsewhere");
		IndustryNewsActivityTest.pull(list);
		assertEquals(true, list.isRefreshing());
		waitUntil(() -> !list.isRefreshing());
		assertEquals("用户名不匹配请重新登录", toast());

		// No server answers on port 9, so the next reload fails at the connection and gives the
		// network toast.
		CommonValues.AppUrl = "http://app.server.example:9/";
		IndustryNewsActivityTest.pull(list);
		assertEquals(true, list.isRefreshing());
		waitUntil(() -> !list.isRefreshing());
		assertEquals("网络连接失败", toast());
	}
}
