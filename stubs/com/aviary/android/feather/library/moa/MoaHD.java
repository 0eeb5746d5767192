// Stand-in for the Aviary editor's native hi-res engine (com.aviary.android.feather.library.moa.MoaHD), a
// discontinued SDK not served by Maven Central. Plain stand-in: there is no engine, so loading, replaying the
// editor's actions and saving each answer UnknownError; unload and dispose have nothing to free.
package com.aviary.android.feather.library.moa;

import java.io.FileDescriptor;
import java.io.InputStream;

public class MoaHD {

	public enum Error {
		NoError, UnknownError, FileNotFoundError, DecodeError
	}

	public MoaHD() {
	}

	public Error load(String path) {
		return Error.UnknownError;
	}

	public Error load(InputStream stream) {
		return Error.UnknownError;
	}

	public Error load(FileDescriptor fd) {
		return Error.UnknownError;
	}

	public Error applyActions(String actions) {
		return Error.UnknownError;
	}

	public Error save(String path) {
		return Error.UnknownError;
	}

	public Error unload() {
		return Error.NoError;
	}

	public void dispose() {
	}
}
