package javax.telephony;

/**
 * Stand-in for the JTAPI provider: the connection to Unified CM's CTI service.
 */
public interface Provider
{
    void addObserver(ProviderObserver observer);

    void shutdown();
}
