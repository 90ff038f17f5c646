/*
 * Messages that arrive before the background isolate exists are held and then delivered in arrival
 * order after onInit. Each later message's worker thread then waits until Dart replies, whatever
 * the reply is.
 */
package com.solvivel.fcm_background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvivel.domotica2.DartSide;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	@Test
	public void messagesAreQueuedUntilOnInitThenWaitForTheReply() throws Exception {
		FcmService service = Robolectric.setupService(FcmService.class);
		// join returns at once here: with no isolate yet, the messages are queued rather than
		// sent.
		DartSide.receive(service, Map.of("n", "1")).join();
		DartSide.receive(service, Map.of("n", "2")).join();

		List<String> received = new ArrayList<>();
		List<MethodChannel.Result> replies = new ArrayList<>();
		// Each Result is kept unanswered, so the test decides when and how Dart replies.
		long handle = DartSide.dispatcher((call, result) -> {
			received.add(call.method + " " + call.arguments);
			replies.add(result);
		});
		// The dispatcher sets its handler and then calls onInit, which releases the two queued
		// messages.
		DartSide.call(DartSide.mainIsolate(), "domotica2/fcm_plugin", "startIsolate", new Object[]{handle});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("onMessage [\"{\\\"n\\\":\\\"1\\\"}\"]", "onMessage [\"{\\\"n\\\":\\\"2\\\"}\"]"), received);

		// A success, an error and notImplemented must each end the worker's wait.
		List<Consumer<MethodChannel.Result>> answers = List.of(r -> r.success(true),
				r -> r.error("error", "failed", null), MethodChannel.Result::notImplemented);
		for (Consumer<MethodChannel.Result> answer : answers) {
			int count = received.size();
			Thread worker = DartSide.receive(service, Map.of("device", "door"));
			// FcmService posts the call to the main looper, so the looper runs until Dart has
			// received it.
			DartSide.loopUntil(() -> received.size() > count);
			assertEquals("onMessage [\"{\\\"device\\\":\\\"door\\\"}\"]", received.get(count));
			// The worker is still blocked in onMessageReceived, waiting for the reply.
			assertTrue(worker.isAlive());
			answer.accept(replies.get(count));
			// Gives the worker up to 5 s to return after the answer.
			worker.join(5000);
			assertFalse(worker.isAlive());
		}
	}
}
