package com.cisco.ccbu.healthcheck.utils;

/**
 * Exception encountered when the application is unable to get
 * an answer from the Unified CM AXL API.
 *
 */
public class AXLClientException extends Exception {

    public AXLClientException(String msg) {
        super(msg);
    }

    public AXLClientException(String msg, Exception e) {
        super(msg, e);
    }

}
