/*
 * Process-wide key/value store kept in one static ConcurrentHashMap; each method is static and
 * delegates to that map, so all callers share the same entries.
 */
package com.cisco.ccbu.common.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CommonCache {

	public static final String WHITELISTED_HOST_KEY = "WhiteListedHosts";
	private static Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

	public static Object add(String key, Object value) {
		return cache.put(key, value);
	}

	/**
	 * The value is written only if the key already exists; a null result means the key was absent
	 * and nothing was inserted.
	 */
	public static boolean update(String key, Object value) {
		boolean valueReplaced = false;
		if (cache.replace(key, value) != null) {
			valueReplaced = true;
		}
		return valueReplaced;
	}

	public static Object remove(String key) {
		return cache.remove(key);
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(String key) {
		// The cast is unchecked, so a wrong T fails at the caller's assignment.
		return (T) cache.get(key);
	}

	public static Set<String> getKeys() {
		return cache.keySet();
	}
}
