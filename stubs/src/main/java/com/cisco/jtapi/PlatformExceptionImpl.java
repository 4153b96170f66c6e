package com.cisco.jtapi;

/**
 * Stand-in for the JTAPI platform exception: a failure of the CTI service, with its error code.
 */
public class PlatformExceptionImpl extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public PlatformExceptionImpl(String message, int errorCode)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
