/*
 * Opens a JTAPI provider on a host with a username and password and reports whether the provider
 * reached the in-service state. The constructor only builds the peer.
 * isProviderInServiceEventReceived obtains the provider, registers the inner observer, and then
 * waits on a Condition that the observer sets when it sees ProvInServiceEv. close shuts the
 * provider down, and implementing AutoCloseable lets the client sit in a try-with-resources block.
 * Diagnostics go to System.err with a timestamp.
 */
package com.cisco.ccbu.healthcheck.utils;

import com.cisco.cti.util.Condition;
import com.cisco.jtapi.CiscoJtapiPeerImpl;
import com.cisco.jtapi.PlatformExceptionImpl;

import java.util.Date;

import javax.telephony.Provider;
import javax.telephony.ProviderObserver;
import javax.telephony.events.ProvEv;
import javax.telephony.events.ProvInServiceEv;

public class JtapiClient implements AutoCloseable {
    /**
     * Wait limit in milliseconds, passed to waitTrue while waiting for the in-service event.
     */
    private final int        JTAPI_PROVIDER_CONNECTION_TIMEOUT_IN_MILLIS = 10000;

    private String           jtapiHost;
    private String           jtapiUsername;
    private String           jtapiPassword;

    private CiscoJtapiPeerImpl peer;
    /**
     * Stays null until isProviderInServiceEventReceived calls getProvider. The null check in close
     * depends on this.
     */
    private Provider         provider;


    // Synchronization object for knowing provider is in-service or not
    private Condition        providerInService;

    /**
     * Stores the credentials and builds the peer. No connection is attempted until
     * isProviderInServiceEventReceived is called.
     */
    public JtapiClient(String jtapiHost, String jtapiUsername, String jtapiPassword) {
        this.jtapiHost = jtapiHost;
        this.jtapiUsername = jtapiUsername;
        this.jtapiPassword = jtapiPassword;
        createJtapiPeer();
    }

    @Override
    public void close() {
        // Skips shutdown when no provider was obtained, for example when the connect method was
        // never called or getProvider threw.
        if (provider != null) {
            provider.shutdown();
        }
    }

    /**
     * Creates the CiscoJtapiPeerImpl instance with file tracing disabled
     */
    private void createJtapiPeer() {
        this.peer = new CiscoJtapiPeerImpl();
        this.peer.getJtapiProperties().setUseFileTrace(false);
    }

    /**
     * Gets the provider and waits for its In-Service event
     * 
     * @return true if the In-Service event was received within the timeout
     * @throws PlatformExceptionImpl
     */

    public boolean isProviderInServiceEventReceived() throws JtapiClientException, PlatformExceptionImpl {
        boolean isProviderInService = false;
        try {
            printOnErrStream(String.format("Getting provider from host : %s for username: %s", jtapiHost, jtapiUsername));
            // A new Condition is made on each call and before the observer is registered. The
            // handler therefore signals only this attempt's condition, and it has somewhere to
            // record an event that arrives right after addObserver.
            providerInService = new Condition();
            
            JtapiHandler handler = new JtapiHandler();
            // Builds the string "host;login=user;passwd=password". The log line above shows only
            // the host and the username.
            String providerString =
                String.format("%s;login=%s;passwd=%s", jtapiHost, jtapiUsername, jtapiPassword);
            provider = peer.getProvider(providerString);
            provider.addObserver(handler);
            // Wait for Provider In-Service event to determine JTAPI connection is successful or not
            providerInService.waitTrue(JTAPI_PROVIDER_CONNECTION_TIMEOUT_IN_MILLIS);

            // The result comes from test() after the wait, so a timeout returns false instead of
            // throwing.
            if (providerInService.test()) {
                printOnErrStream("Received Provider In-Service event");
                isProviderInService = true;
            } else {
                printOnErrStream("Didn't receive Provider In-Service event while fetching Jtapi Provider");
            }
            return isProviderInService;
        } catch(PlatformExceptionImpl e) {
            printException("Unable to get Jtapi Provider", e);
            throw e;
        } catch (Exception e) {
            printException("Unable to get Jtapi Provider", e);
            throw new JtapiClientException("Unable to get Jtapi Provider", e);
        }
    }

    /**
     * Class implementing ProviderObserver
     */
    class JtapiHandler implements ProviderObserver {
       
        @Override
        public void providerChangedEvent(ProvEv events[]) throws PlatformExceptionImpl {
            // Scans the events in order and stops at the first ProvInServiceEv. Other IDs are only
            // logged. A null array is ignored.
            if (events != null) {
                for (int providerEventCount = 0; providerEventCount < events.length; providerEventCount++) {
                    printOnErrStream(String.format("Received ProviderChangedEvent having Id: %d", events[providerEventCount].getID()));
                    if (events[providerEventCount].getID() == ProvInServiceEv.ID) {
                        providerInService.set();
                        break;
                    }
                }
            }
        }
    }

    private void printException(String errMsg, Exception e) {
        printOnErrStream(errMsg);
        e.printStackTrace(System.err);
    }

    private void printOnErrStream(String errMsg) {
        // Each line is the current Date's toString, a colon, then the message.
        System.err.println(String.format("%s: %s", new Date(), errMsg));
    }
}
