package com.cisco.jtapi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.telephony.Provider;
import javax.telephony.ProviderObserver;
import javax.telephony.events.ProvEv;
import javax.telephony.events.ProvInServiceEv;

/**
 * Stand-in for Cisco's JTAPI peer. getProvider("host;login=U;passwd=P") opens the CTI connection to
 * host:2748, sends "U\tP" and reads the answer: 0 gives a provider in service, any other number is
 * the error code of the PlatformExceptionImpl thrown.
 */
public class CiscoJtapiPeerImpl
{
    public static final int CTI_PORT = 2748;

    public static final int NO_CONNECTION = -559038737;

    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    private final JtapiProperties properties = new JtapiProperties();

    public JtapiProperties getJtapiProperties()
    {
        return properties;
    }

    public Provider getProvider(String providerString)
    {
        String[] parts = providerString.split(";");
        String host = parts[0];
        String login = parts[1].substring("login=".length());
        String password = parts[2].substring("passwd=".length());
        String answer;
        try (Socket socket = new Socket())
        {
            socket.connect(new InetSocketAddress(host, CTI_PORT), CONNECT_TIMEOUT_MILLIS);
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            out.println(login + "\t" + password);
            answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        }
        catch (IOException e)
        {
            throw new PlatformExceptionImpl("Unable to create provider -- " + host + ": " + e.getMessage(), NO_CONNECTION);
        }
        int code = answer == null ? NO_CONNECTION : Integer.parseInt(answer.trim());
        if (code != 0)
        {
            throw new PlatformExceptionImpl("Unable to create provider -- " + host + ": CTI error " + code, code);
        }
        return new InServiceProvider();
    }

    /** The settings of the JTAPI library. */
    public static class JtapiProperties
    {
        private boolean useFileTrace = true;

        public void setUseFileTrace(boolean useFileTrace)
        {
            this.useFileTrace = useFileTrace;
        }
    }

    /** A provider that Unified CM accepted: each observer is told that it is in service. */
    private static class InServiceProvider implements Provider
    {
        @Override
        public void addObserver(ProviderObserver observer)
        {
            ProvEv inService = () -> ProvInServiceEv.ID;
            observer.providerChangedEvent(new ProvEv[] {inService});
        }

        /**
         * Does nothing here, unlike a real JTAPI provider, whose shutdown closes its connection
         * and cleans up.
         */
        @Override
        public void shutdown()
        {
        }
    }
}
