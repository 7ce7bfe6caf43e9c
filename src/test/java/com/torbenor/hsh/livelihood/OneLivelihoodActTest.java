/*
 * Exercises the activity detail screen: its page in the WebView, the sign-up button whose label
 * and action depend on the activity, signing up in the app for someone else, collecting, sharing
 * through the page's script bridge, and closing when the activity is gone. open builds the intent
 * with ActivityId. signUpButton waits for the label the server's answer sets. loaded reads the URL
 * the shadow WebView last loaded.
 */
package com.torbenor.hsh.livelihood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.RecordMyActivityListAdapter;
import com.torbenor.hsh.common.ShareDataInterface;
import com.torbenor.hsh.moreOper.record.RecordReplaceSignUp;

import android.widget.HeaderViewListAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.CommonApi;
import host.AppTest;

public class OneLivelihoodActTest extends AppTest {

	/** The detail as the list, a collection or a push opens it. */
	static OneLivelihoodAct open(int activityId) {
		return start(OneLivelihoodAct.class,
				new Intent(RuntimeEnvironment.getApplication(), OneLivelihoodAct.class).putExtra("ActivityId", activityId));
	}

	static Button signUpButton(OneLivelihoodAct act, String text) {
		Button button = (Button) act.findViewById(R.id.bt_mySignUp);
		// The label is set only after the detail answer arrives, so the button is returned once it
		// shows the expected text.
		waitUntil(() -> text.equals(button.getText().toString()));
		return button;
	}

	static String loaded(android.app.Activity act) {
		return shadowOf((WebView) act.findViewById(R.id.wv_webview)).getLastLoadedUrl();
	}

	@Test
	public void signUpOpensTheActivitysFormAndAFinishedOneShowsItsBriefing() {
		login("13800000001");
		OneLivelihoodAct act = open(1);
		Button button = signUpButton(act, "活动报名");
		assertEquals("http://app.server.example:9000/page/activity-1", loaded(act));
		// The private signupFormUrl is read by reflection, and the click waits until it is set.
		// Activity 2, which has no form, shows the in-app sign-up dialog instead.
		waitUntil(() -> ReflectionHelpers.getField(act, "signupFormUrl") != null);
		button.performClick();
		Intent form = started(SignupAct.class);
		assertEquals("http://app.server.example:9000/page/signup-form-1", loaded(start(SignupAct.class, form)));

		// Activity 4 is finished, so its button shows the briefing label and opens BriefAct.
		signUpButton(open(4), "活动简报").performClick();
		Intent brief = started(BriefAct.class);
		assertEquals("http://app.server.example:9000/page/brief-4", loaded(start(BriefAct.class, brief)));
	}

	@Test
	public void withoutAFormOneSignsUpInTheAppAlsoForSomeoneElse() {
		login("13800000001");
		Button button = signUpButton(open(2), "活动报名");
		button.performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView name = (TextView) dialog.findViewById(R.id.et_userName);
		// The dialog is filled in with the logged-in member's name. Clearing it makes the
		// empty-field check refuse the sign-up.
		assertEquals("张三", name.getText().toString());
		name.setText("");
		dialog.findViewById(R.id.bt_ensure).performClick();
		assertEquals("名字和手机号不能为空", toast());

		button.performClick();
		// A second click opens a new dialog, and the wait makes sure it is not the first one still
		// being read.
		waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
		Dialog again = ShadowDialog.getLatestDialog();
		((TextView) again.findViewById(R.id.et_userName)).setText("赵六");
		((TextView) again.findViewById(R.id.et_userPhone)).setText("13900000006");
		again.findViewById(R.id.bt_ensure).performClick();
		waitUntil(() -> "报名成功".equals(toast()));

		RecordReplaceSignUp records = start(RecordReplaceSignUp.class);
		RecordMyActivityListAdapter rows = (RecordMyActivityListAdapter) ((HeaderViewListAdapter) LivelihoodActTest
				.list(records, R.id.listRecords).getAdapter()).getWrappedAdapter();
		waitUntil(() -> rows.getCount() == 2);
		// Entry 0 of the records is the sign-up just made for the other person, listed with the
		// activity's title.
		assertEquals("赵六", rows.getRecordMyActivityListInfo().get(0).getAttend());
		assertEquals("创业项目路演", rows.getRecordMyActivityListInfo().get(0).getAvtivityTitle());
	}

	@Test
	public void collectingAndUncollecting() {
		login("13800000001");
		OneLivelihoodAct act = open(1);
		Button collect = (Button) act.findViewById(R.id.btn_Collect);
		// The button's tag holds the collect state, 0 or 1, set from the server's answers. It is
		// waited on after each click, and the backend's state for type 3 and id 1 is checked
		// against it.
		waitUntil(() -> Integer.valueOf(0).equals(collect.getTag()));
		collect.performClick();
		waitUntil(() -> Integer.valueOf(1).equals(collect.getTag()));
		assertEquals("收藏成功", toast());
		assertEquals(1, CommonApi.collectState("13800000001", 3, 1));
		collect.performClick();
		waitUntil(() -> Integer.valueOf(0).equals(collect.getTag()));
		assertEquals(0, CommonApi.collectState("13800000001", 3, 1));
	}

	@Test
	public void sharingRecordsTheShare() {
		login("13800000001");
		OneLivelihoodAct act = open(1);
		signUpButton(act, "活动报名");
		tap(act, "分享");
		// Tapping share runs JavaScript in the page to ask for its share data. The bridge call
		// below answers it and opens the share panel.
		assertTrue(loaded(act).startsWith("javascript:"));
		// the page's script answers through the bridge
		((ShareDataInterface) shadowOf((WebView) act.findViewById(R.id.wv_webview)).getJavascriptInterface("ShareDataInterface"))
				.getShareData("", "", "", "");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		// Picking item 0 records a share row for activity 1 with infoType "0".
		shadowOf(panel).clickOnItem(0);
		waitUntil(() -> row("shares", "infoId", "1") != null);
		assertEquals("0", s(row("shares", "infoId", "1"), "infoType"));
	}

	@Test
	public void aPushedActivityThatIsGoneClosesTheDetail() {
		login("13800000001");
		OneLivelihoodAct act = open(99);
		// The backend has no activity 99, so the screen finishes and then toasts that the content
		// no longer exists.
		waitUntil(act::isFinishing);
		assertEquals("消息内容已经不存在", toast());
	}
}
