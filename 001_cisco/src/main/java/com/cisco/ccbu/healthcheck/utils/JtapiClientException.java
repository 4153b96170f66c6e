package com.cisco.ccbu.healthcheck.utils;

/**
 * Exception encountered when the application is unable to create a
 * JTAPI connection with a working configuration.
 *
 */
public class JtapiClientException extends Exception {

    public JtapiClientException(String msg) {
        super(msg);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is preserved.
     */
    public JtapiClientException(String msg, Exception e) {
        super(msg, e);
    }

}
