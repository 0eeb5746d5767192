package com.veldatra.bottle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veldatra.bottle.ServerTest;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UICoreTest {

	/** execute runs on a worker thread with the value given; its answer comes back through the screen's Handler. */
	@Test
	public void eventTaskRunsExecuteOffTheMainThread() {
		final AtomicReference<Thread> worker = new AtomicReference<Thread>();
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
				answer.set(msg.obj);
				return true;
			}
		});
		UICore.eventTask(new BasicUIEvent() {
			@Override
			public void execute(int what, Object value) {
				worker.set(Thread.currentThread());
				handler.sendMessage(Message.obtain(handler, what, value + " done"));
			}
		}, null, 7, "", "work");

		ServerTest.waitFor(() -> answer.get() != null);
		assertNotSame(Looper.getMainLooper().getThread(), worker.get());
		assertEquals("work done", answer.get());
	}
}
