package com.cisco.ccbu.common.cache.example;

import com.cisco.ccbu.common.cache.CommonCache;
import com.cisco.ccbu.common.cache.DeviceInfo;
import com.cisco.ccbu.common.cache.WhiteListedHost;

/**
 * Example: a host's DeviceInfo kept in WhiteListedHost, found again under other letter case, and the
 * map of white-listed hosts kept in CommonCache.
 */
public class CacheExample {

	public static void main(String[] args) {
		DeviceInfo device = new DeviceInfo("admin:secret");
		device.addDeviceAdditionalInfo("port", 8443);
		WhiteListedHost hosts = WhiteListedHost.getInstance();
		hosts.add("CUCM-Pub.Example.com", device);

		DeviceInfo found = hosts.get("cucm-pub.example.COM");
		System.out.println("cucm-pub.example.COM: credential " + found.getDeviceCredential() + ", port "
				+ found.getDeviceAdditionalInfo("port"));

		CommonCache.add(CommonCache.WHITELISTED_HOST_KEY, hosts);
		WhiteListedHost cached = CommonCache.get(CommonCache.WHITELISTED_HOST_KEY);
		System.out.println("Cached under " + CommonCache.getKeys() + ": " + cached.hostKeys());
	}
}
