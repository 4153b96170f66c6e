/*
 * Tags each log message with a caller's class name, and also offers plain console output.
 */
package com.cisco.ccbu.healthcheck.utils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HealthCheckLogger {

	/**
	 * Shared by every instance, so all entries go to the HealthCheckLogger log category; the
	 * caller's class name appears only as a prefix in the text.
	 */
	public static Log m_log = LogFactory
			.getLog(HealthCheckLogger.class);

	private String m_sClassName;

	private HealthCheckLogger(String sClassName) {
		m_sClassName = sClassName;
	}

	/**
	 * Each call creates a new instance.
	 */
	public static HealthCheckLogger getInstance(String sClassName) {
		return new HealthCheckLogger(sClassName);
	}

	public final void trace(String sTrace, boolean bPrintToScreen) {
		if (bPrintToScreen) {
			System.out.println(sTrace);
		}
		// Unlike the other methods, no ": " separates the class name from the text, and a newline
		// is appended.
		m_log.info(m_sClassName + sTrace + "\n");
	}

	public final void println(String sMsg) {
		System.out.println(sMsg);
	}
	
	public final void print(String sMsg) {
		System.out.print(sMsg);
	}

	public final void printf(String keyStr, String valStr) {
		// Pads to a 90-character dotted line: key "DB" and value "OK" give "DB", 86 dots, then
		// "OK". Longer strings are not cut.
		System.out.println(StringUtils.rightPad(keyStr, 65, ".") + StringUtils.leftPad(valStr, 25, "."));
	}

	public boolean isInfoEnabled() {
		return m_log.isInfoEnabled();
	}

	public final void info(String sMsg) {
		m_log.info(m_sClassName + ": " + sMsg);
	}

	public final void info(String sMsg, Exception ex) {
		m_log.info(m_sClassName + ": " + sMsg, ex);
	}

	public final void debug(String sMsg) {
		m_log.debug(m_sClassName + ": " + sMsg);
	}
	
	public final void warn(String sMsg) {
		m_log.warn(m_sClassName + ": " + sMsg);
	}
	
	
	public boolean isDebugEnabled() {
		return m_log.isDebugEnabled();
	}

	public final void debug(String sMsg, Exception ex) {
		m_log.debug(m_sClassName + ": " + sMsg, ex);
	}

	public final void error(String sMsg) {
		m_log.error(m_sClassName + ": " + sMsg);
	}
	
	public final void error(String sMsg, String err) {
		// sMsg is a format string that takes err as its argument, for example "Node %s down".
		m_log.error(m_sClassName + ": " + String.format(sMsg, err));
	}
	
	public final void error(String sMsg, Exception ex) {
		m_log.error(m_sClassName + ": " + sMsg, ex);
	}
}
