package javax.telephony.events;

/**
 * Stand-in for the JTAPI event that a provider is in service.
 */
public interface ProvInServiceEv extends ProvEv
{
    int ID = 111;
}
