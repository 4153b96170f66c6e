/*
 * A checked exception that carries a separate consoleMessage for user-facing output, besides the
 * usual message and cause; each constructor sets it to the message, the cause's toString, or an
 * explicit text.
 */
package com.cisco.ccbu.healthcheck.utils;

public class HealthCheckException extends Exception {
	
	private static final long serialVersionUID = -6916638055173977532L;
	private String consoleMessage; // Message to print on console
	
	public HealthCheckException(String message) { 
		super(message);
		consoleMessage = message;
	}
	
	public HealthCheckException(Exception e) {
		super(e);
		consoleMessage = e.toString();
	}
	
	public HealthCheckException(String message, String p_ConsoleMessage) {
		super(message);
		consoleMessage = p_ConsoleMessage;
	}
	
	public HealthCheckException(Throwable e, String p_ConsoleMessage) {
		super(e);
		consoleMessage = p_ConsoleMessage;
	}
	
	public String getConsoleMessage() {
		return consoleMessage;
	}
}
