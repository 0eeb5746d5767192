// Stand-in for the Aviary editor's task callback (com.aviary.android.feather.library.services.FutureListener), a
// discontinued SDK not served by Maven Central. Plain stand-in.
package com.aviary.android.feather.library.services;

import java.util.concurrent.Future;

public interface FutureListener<T> {

	void onFutureDone(Future<T> future);
}
