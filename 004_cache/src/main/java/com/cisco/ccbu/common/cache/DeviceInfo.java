/*
 * Holds one credential string plus a thread-safe map of extra per-device values, and supports
 * cloning so that each copy gets its own map.
 */
package com.cisco.ccbu.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Container class for host credentials and additional device information.
 */

public class DeviceInfo implements Cloneable {

	private String deviceCredential = null;
	/**
	 * ConcurrentHashMap rejects null keys and values, so adding a null through
	 * addDeviceAdditionalInfo throws NullPointerException.
	 */
	private Map<String, Object> deviceAdditionalInfo = new ConcurrentHashMap<String, Object>();

	private static final Logger LOG = Logger.getLogger("com.cisco.ccbu.common.cache");

	public DeviceInfo(String credential) {
		deviceCredential = credential;
	}

	public String getDeviceCredential() {
		return deviceCredential;
	}

	public void setDeviceCredential(String deviceCredential) {
		this.deviceCredential = deviceCredential;
	}

	public Object getDeviceAdditionalInfo(String key) {
		return deviceAdditionalInfo.get(key);
	}

	public void addDeviceAdditionalInfo(String key, Object value) {
		deviceAdditionalInfo.put(key, value);
	}

	@Override
	public DeviceInfo clone() {
		DeviceInfo clonedDeviceInfo = null;
		try {
			clonedDeviceInfo = (DeviceInfo) super.clone();
			// super.clone copies fields shallowly, so without this line the clone would share the
			// map; the new map still holds the same value objects.
			clonedDeviceInfo.deviceAdditionalInfo = new ConcurrentHashMap<String, Object>(deviceAdditionalInfo);
		} catch (CloneNotSupportedException cns) {
			// Implementing Cloneable means this path is not expected; if reached, null is
			// returned.
			LOG.log(Level.INFO, cns.getMessage());
		}
		return clonedDeviceInfo;
	}
}
