package javax.telephony.events;

/**
 * Stand-in for the JTAPI provider event.
 */
public interface ProvEv
{
    int getID();
}
