package com.torbenor.hsh.moreOper.chat;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;

import org.junit.Test;

import host.AppTest;

public class ChatActivityTest extends AppTest {

	private ChatActivity chat;

	private ListView list() {
		return ((PullToRefreshListView) chat.findViewById(R.id.list)).getRefreshableView();
	}

	/** 列表中第 position 条消息的行 */
	private View line(int position) {
		ListView list = list();
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private String text(int position, int id) {
		return ((TextView) line(position).findViewById(id)).getText().toString();
	}

	private int messages() {
		ListView list = list();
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
		assertEquals(View.VISIBLE, line(0).findViewById(R.id.rl_answer).getVisibility());
		assertEquals(View.GONE, line(1).findViewById(R.id.rl_answer).getVisibility());

		send("请问活动报名后可以带朋友参加吗？");
		waitUntil(() -> messages() == 3);
		assertEquals("请问活动报名后可以带朋友参加吗？", text(2, R.id.question));
		assertEquals("13800000001", s(row("feedbacks", "question", "请问活动报名后可以带朋友参加吗？"), "userPhone"));
	}

	@Test
	public void aFirstMessageWithoutHistoryShowsAndAShortOneIsRefused() {
		login("13800000002");
		chat = start(ChatActivity.class);
		waitUntil(() -> chat.getString(R.string.no_information).equals(toast()));

		send("太短了");
		assertEquals("请输入的内容大于十个字符", toast());

		send("我想了解如何成为黄金会员。");
		waitUntil(() -> messages() == 1);
		assertEquals("我想了解如何成为黄金会员。", text(0, R.id.question));
		assertEquals("13800000002", s(row("feedbacks", "question", "我想了解如何成为黄金会员。"), "userPhone"));
	}
}
