package com.cisco.cti.util;

/**
 * Stand-in for the CTI library's condition: a flag that one thread sets and another waits for.
 */
public class Condition
{
    private boolean value;

    public synchronized void set()
    {
        value = true;
        notifyAll();
    }

    public synchronized boolean test()
    {
        return value;
    }

    /** Waits until the condition is set or the timeout passes. */
    public synchronized void waitTrue(long timeoutMillis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        for (long left = timeoutMillis; !value && left > 0; left = end - System.currentTimeMillis())
        {
            wait(left);
        }
    }
}
