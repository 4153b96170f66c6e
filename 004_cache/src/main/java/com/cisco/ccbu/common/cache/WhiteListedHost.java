/*
 * Single shared registry mapping host names to DeviceInfo entries, with every key lower-cased on
 * each call so lookups ignore case. add stores a clone and get returns a clone, so those two
 * methods never hand out the stored object; remove returns the stored entry itself.
 */
package com.cisco.ccbu.common.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Container class for host to DeviceInfo mappings for white listed hosts.
 * Host keys are stored lower-cased; entries are copied on add and get.
 */
public class WhiteListedHost {

	private final Map<String, DeviceInfo> hostMap = new ConcurrentHashMap<String, DeviceInfo>();
	private final static WhiteListedHost whiteListedHost = new WhiteListedHost();

	private static final Logger LOG = Logger.getLogger("com.cisco.ccbu.common.cache");

	private WhiteListedHost() {
		// Do Nothing
	}

	public static WhiteListedHost getInstance() {
		return whiteListedHost;
	}

	public void add(String hostKey, DeviceInfo deviceInfo) {
		// toLowerCase uses the default locale, and a null hostKey or deviceInfo throws
		// NullPointerException.
		hostMap.put(hostKey.toLowerCase(), deviceInfo.clone()); // NOSONAR
	}

	public DeviceInfo get(String hostKey) {
		DeviceInfo dInfo = hostMap.get(hostKey.toLowerCase());
		if (dInfo != null) {
			return dInfo.clone();
		}
		LOG.log(Level.INFO, "WhitelistedHost get: Device host credentials unavailable in the host map " + hostKey);
		// An unknown host gives null after an INFO log.
		return null;
	}

	public boolean contains(String hostKey) {
		return hostMap.containsKey(hostKey.toLowerCase());
	}

	public DeviceInfo remove(String hostKey) {
		return hostMap.remove(hostKey.toLowerCase());
	}

	public Set<String> hostKeys() {
		// Returns the map's live key view, holding the lower-cased keys.
		return hostMap.keySet();
	}

	public void clear() {
		hostMap.clear();
	}
}
