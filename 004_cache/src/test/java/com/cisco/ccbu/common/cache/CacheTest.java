/*
 * Checks two stores. CommonCache is a static key map where update changes only keys already added
 * and remove returns the old value. WhiteListedHost stores host keys in lower case and keeps its
 * own copies of DeviceInfo entries.
 */
package com.cisco.ccbu.common.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class CacheTest {

	@Test
	void commonCacheUpdatesOnlyAnExistingKey() {
		// Updating a key that was never added gives false and does not create it.
		assertFalse(CommonCache.update("agents", 10));
		assertNull(CommonCache.get("agents"));

		CommonCache.add("agents", 10);
		assertTrue(CommonCache.update("agents", 12));
		assertEquals(Integer.valueOf(12), CommonCache.get("agents"));
		assertTrue(CommonCache.getKeys().contains("agents"));

		assertEquals(12, CommonCache.remove("agents"));
		assertFalse(CommonCache.getKeys().contains("agents"));
	}

	@Test
	void whiteListedHostKeysIgnoreCaseAndEntriesAreCopies() {
		WhiteListedHost hosts = WhiteListedHost.getInstance();
		// Cleared first so earlier entries in the same WhiteListedHost cannot break the exact
		// hostKeys comparison.
		hosts.clear();
		DeviceInfo device = new DeviceInfo("admin:secret");
		hosts.add("CUCM-Pub.Example.com", device);
		// Changes made to the device after add do not reach the stored entry. Changes to the
		// object returned by get do not either, so both add and get work on copies.
		device.setDeviceCredential("changed after add");
		device.addDeviceAdditionalInfo("version", "added after add");

		// The key is kept lower-cased, whatever case was used to add or look it up.
		assertEquals(Set.of("cucm-pub.example.com"), hosts.hostKeys());
		assertTrue(hosts.contains("cucm-pub.EXAMPLE.com"));
		DeviceInfo copy = hosts.get("cucm-pub.example.COM");
		assertEquals("admin:secret", copy.getDeviceCredential());
		copy.setDeviceCredential("changed after get");
		copy.addDeviceAdditionalInfo("site", "added after get");
		DeviceInfo cached = hosts.get("CUCM-PUB.example.com");
		assertEquals("admin:secret", cached.getDeviceCredential());
		assertNull(cached.getDeviceAdditionalInfo("version"));
		assertNull(cached.getDeviceAdditionalInfo("site"));

		assertEquals("admin:secret", hosts.remove("Cucm-Pub.example.com").getDeviceCredential());
		assertNull(hosts.get("cucm-pub.example.com"));
		hosts.add("other", device);
		hosts.clear();
		assertTrue(hosts.hostKeys().isEmpty());
	}
}
