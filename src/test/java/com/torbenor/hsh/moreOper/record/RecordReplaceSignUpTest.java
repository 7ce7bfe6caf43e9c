package com.torbenor.hsh.moreOper.record;

import static org.junit.Assert.assertEquals;

import com.torbenor.hsh.adapter.RecordMyActivityListAdapter;

import org.junit.Test;

import host.AppTest;

public class RecordReplaceSignUpTest extends AppTest {

	@Test
	public void signUpsMadeForOthersAreListedAndOneIsCancelled() {
		login("13800000001");
		RecordReplaceSignUp act = start(RecordReplaceSignUp.class);
		RecordMyActivityListAdapter rows = RecordMyActivityActTest.rows(act, 1);
		assertEquals("王五", rows.getRecordMyActivityListInfo().get(0).getAttend());
		RecordMyActivityActTest.cancel(act, 0);
		assertEquals(3, rows.getRecordMyActivityListInfo().get(0).getSignState());
		assertEquals(3, row("signups", "id", 2).get("approState").getAsInt());
	}
}
