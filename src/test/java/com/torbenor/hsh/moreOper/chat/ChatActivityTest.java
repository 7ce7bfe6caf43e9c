/*
 * Covers the feedback chat screen: the loaded history with and without answers, sending a new
 * question, refusing a short one, and a send and an older-page pull that fail off the network and
 * succeed when retried. The helpers read rows straight from the list's adapter and count messages
 * without header or footer rows, so positions passed to them are message indexes. The test swaps
 * CommonValues.AppUrl to make requests fail and sets it back before the retry.
 */
package com.torbenor.hsh.moreOper.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.CommonValues;

import org.junit.Test;

import backend.Backend;
import host.AppTest;

public class ChatActivityTest extends AppTest {

	private ChatActivity chat;

	private ListView list() {
		return ((PullToRefreshListView) chat.findViewById(R.id.list)).getRefreshableView();
	}

	/** 列表中第 position 条消息的行 */
	private View line(int position) {
		ListView list = list();
		// A null convertView makes the adapter build a new row, so the result does not depend on
		// which rows are laid out. The header count turns the message index into the adapter
		// position.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private String text(int position, int id) {
		return ((TextView) line(position).findViewById(id)).getText().toString();
	}

	private int messages() {
		ListView list = list();
		// Gives 0 while no adapter is set yet. Otherwise it leaves out header and footer rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private void send(String question) {
		((TextView) chat.findViewById(R.id.MessageText)).setText(question);
		chat.findViewById(R.id.MessageButton).performClick();
	}

	@Test
	public void theHistoryShowsWithItsAnswersAndASentMessageFollows() {
		login("13800000001");
		chat = start(ChatActivity.class);
		waitUntil(() -> messages() == 2);
		assertEquals("名片审核需要多长时间？", text(0, R.id.question));
		assertEquals("一般一个工作日内完成审核。", text(0, R.id.answer));
		// The answer panel shows for the answered message and is gone for the unanswered one.
		assertEquals(View.VISIBLE, line(0).findViewById(R.id.rl_answer).getVisibility());
		assertEquals(View.GONE, line(1).findViewById(R.id.rl_answer).getVisibility());

		send("请问活动报名后可以带朋友参加吗？");
		// The sent question is appended after the two loaded messages, at index 2.
		waitUntil(() -> messages() == 3);
		assertEquals("请问活动报名后可以带朋友参加吗？", text(2, R.id.question));
		// The feedbacks row for the question carries the sender's phone.
		assertEquals("13800000001", s(row("feedbacks", "question", "请问活动报名后可以带朋友参加吗？"), "userPhone"));
	}

	@Test
	public void aFirstMessageWithoutHistoryShowsAndAShortOneIsRefused() {
		login("13800000002");
		chat = start(ChatActivity.class);
		// With no history, the load ends in the no-information toast.
		waitUntil(() -> chat.getString(R.string.no_information).equals(toast()));

		send("太短了");
		// A question this short is refused on the spot, so the toast is read without a wait.
		assertEquals("请输入的内容大于十个字符", toast());

		send("我想了解如何成为黄金会员。");
		waitUntil(() -> messages() == 1);
		assertEquals("我想了解如何成为黄金会员。", text(0, R.id.question));
		assertEquals("13800000002", s(row("feedbacks", "question", "我想了解如何成为黄金会员。"), "userPhone"));
	}

	@Test
	public void offTheNetworkASendAndAPullForOlderMessagesFailAndCanBeTriedAgain() {
		login("13800000001");
		for (int i = 0; i < 10; i++) { // twelve messages: the newest page of 10 and an older one of 2
			JsonObject feedback = new JsonObject();
			feedback.addProperty("userPhone", "13800000001");
			feedback.addProperty("question", "关于会员权益的第" + i + "个问题");
			feedback.addProperty("answer", "");
			feedback.addProperty("answerTime", "");
			feedback.addProperty("submitTime", "2016-03-06 10:00:00");
			feedback.addProperty("questionState", 0);
			Backend.store.insert("feedbacks", feedback);
		}
		chat = start(ChatActivity.class);
		// The first page holds the newest 10 of the twelve messages.
		waitUntil(() -> messages() == 10);
		// From here the app's requests go to an address where they fail, as the failure toasts
		// below expect.
		CommonValues.AppUrl = "http://app.server.example:9/";
		send("请问活动报名后可以带朋友参加吗？");
		waitUntil(() -> "发送失败".equals(toast()));
		// After the failed send, the button is enabled again and the progress bar is hidden, so
		// the user can retry.
		assertTrue(chat.findViewById(R.id.MessageButton).isEnabled());
		assertEquals(View.GONE, chat.findViewById(R.id.pb_Progress).getVisibility());

		PullToRefreshListView pull = (PullToRefreshListView) chat.findViewById(R.id.list);
		// setRefreshing(false) puts the view into its refreshing state without scrolling, as a
		// real pull would, before onRefresh asks for the older page.
		pull.setRefreshing(false);
		chat.onRefresh(pull);
		waitUntil(() -> "网络连接失败".equals(toast()));
		// The failed load must end the refreshing state.
		assertFalse(pull.isRefreshing());
		// The address the loads succeed at is restored before the retry.
		CommonValues.AppUrl = "http://app.server.example:9000/";
		chat.onRefresh(pull);
		// The retried pull adds the older page of 2, making 12.
		waitUntil(() -> messages() == 12);
	}
}
