// Stand-in for the Aviary editor's background runner (com.aviary.android.feather.library.services.ThreadPoolService),
// a discontinued SDK not served by Maven Central. Small working replacement: submit runs the task on a new
// background thread and, when it is done, hands its Future to the listener (on that thread).
package com.aviary.android.feather.library.services;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ThreadPoolService {

	/** A task that turns one parameter into a result in the background. */
	public interface BackgroundCallable<P, R> {
		R call(P param) throws Exception;
	}

	public <P, R> void submit(final BackgroundCallable<P, R> task, final FutureListener<R> listener, final P param) {
		FutureTask<R> future = new FutureTask<R>(new Callable<R>() {
			@Override
			public R call() throws Exception {
				return task.call(param);
			}
		}) {
			@Override
			protected void done() {
				if (listener != null) {
					listener.onFutureDone(this);
				}
			}
		};
		new Thread(future, "ThreadPoolService").start();
	}
}
