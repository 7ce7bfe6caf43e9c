/*
 * Runs Rest.sendHttp against the backend for two endpoints and checks that each reply arrives and
 * that the second request adds no NetworkDispatcher threads. send wraps each request in a
 * FutureTask run on its own thread. The test polls isDone with waitUntil, which keeps the main
 * looper turning while the reply is awaited.
 */
package com.torbenor.serverside;

import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkDispatcher;
import com.torbenor.hsh.common.CommonValues;

import java.util.HashMap;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.AppTest;

public class RestTest extends AppTest {

	/** A Rest made and waited for on a thread of its own, as a reply cannot be waited for on the main thread. */
	private static FutureTask<String> send(String endpoint) {
		FutureTask<String> reply = new FutureTask<String>(() -> new Rest(RuntimeEnvironment.getApplication(),
				CommonValues.AppUrl + endpoint, new HashMap<String, Object>()).sendHttp());
		new Thread(reply).start();
		return reply;
	}

	private static long requestThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void sendHttpReturnsTheRepliesAndLaterRequestsStartNoMoreThreads() throws Exception {
		login("13800000001");
		FutureTask<String> functions = send("Server/GetServerFunction");
		waitUntil(functions::isDone);
		assertTrue(functions.get().contains("财税服务"));
		// The count after the first reply is the baseline; creating a new Volley RequestQueue per
		// call would start further dispatcher threads and exceed it.
		long threads = requestThreads();
		FutureTask<String> partners = send("Server/GetAllServerPartner");
		waitUntil(partners::isDone);
		assertTrue(partners.get().contains("示例律师事务所"));
		assertTrue(requestThreads() <= threads);
	}
}
