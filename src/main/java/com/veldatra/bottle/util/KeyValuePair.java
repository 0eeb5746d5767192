package com.veldatra.bottle.util;

/**
 * A key and its value. HomeActivity's worker thread waits in a loop until a Runnable on the main
 * thread sets Key, so Key is volatile.
 */
public class KeyValuePair {

	public volatile String Key;
	public String Value;

	public KeyValuePair(String key, String value) {
		Key = key;
		Value = value;
	}
}
