package javax.telephony;

import javax.telephony.events.ProvEv;

/**
 * Stand-in for the JTAPI observer of a provider's state changes.
 */
public interface ProviderObserver
{
    void providerChangedEvent(ProvEv[] events);
}
