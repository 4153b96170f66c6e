package com.cisco.ccbu.healthcheck.utils;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ThreadFactory;

public class ThreadUtil {

	/**
	 * Creates a factory of daemon threads named after the given name and a sequence number.
	 * 
	 * @param name - prefix of the thread names
	 * @return the thread factory
	 */
	public static ThreadFactory daemonThreadFactoryWithName(String name) {
		return new ThreadFactoryBuilder().setNameFormat(name + "-%d").setDaemon(true).build();
	}
}
