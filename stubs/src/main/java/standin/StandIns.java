package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-ins of the servers that the health check talks to, from the stand-in data: the
 * Informix servers (H2 on loopback port 1504), the Configuration Processor (CVD, 127.0.0.1:1994), the
 * UCCX Engine (HTTPS, localhost:9443) and Unified CM (AXL over HTTPS on 8443, CTI on 2748). The HTTPS
 * stand-ins use the key store that standin.keystore (system property) or STANDIN_KEYSTORE names.
 */
public final class StandIns
{
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private StandIns()
    {
    }

    public static void main(String[] args) throws Exception
    {
        start();
        System.out.println("Stand-ins running from " + StandInData.file() + ": Informix 127.0.0.1:" + InformixServer.PORT
                + ", CVD 127.0.0.1:" + CvdServer.PORT + ", UCCX Engine https://localhost:" + EngineServer.PORT
                + (StandInData.get().has("ucm") ? ", Unified CM https://localhost:" + UcmServer.AXL_PORT + "/axl/ and CTI port "
                        + UcmServer.CTI_PORT : "") + ". Ctrl-C stops them.");
        Thread.currentThread().join();
    }

    /**
     * Reads the stand-in data again, recreates the databases and starts each stand-in that isn't running;
     * Unified CM only where the data has one ("ucm").
     */
    public static synchronized void start() throws Exception
    {
        StandInData.reload();
        InformixServer.start();
        CvdServer.start();
        EngineServer.start();
        if (StandInData.get().has("ucm"))
        {
            UcmServer.start();
        }
    }

    interface ConnectionHandler
    {
        void serve(Socket socket) throws IOException;
    }

    /**
     * Accepts connections on a daemon thread, each served on its own daemon thread, until the socket closes;
     * the server is down once that thread has ended.
     */
    static Thread acceptLoop(String name, ServerSocket serverSocket, ConnectionHandler handler)
    {
        return daemon(name, () -> {
            try
            {
                while (true)
                {
                    Socket client = serverSocket.accept();
                    daemon(name + "-client", () -> {
                        try (Socket socket = client)
                        {
                            handler.serve(socket);
                        }
                        catch (IOException e)
                        {
                            System.err.println(name + ": " + e);
                        }
                    });
                }
            }
            catch (SocketException e)
            {
                // the stand-in was stopped
            }
            catch (IOException e)
            {
                System.err.println(name + ": " + e);
            }
        });
    }

    private static Thread daemon(String name, Runnable task)
    {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** An HTTPS server on the loopback address with the stand-ins' self-signed key. */
    static HttpsServer https(int port) throws IOException, GeneralSecurityException
    {
        String keystore = System.getProperty("standin.keystore", System.getenv("STANDIN_KEYSTORE"));
        if (keystore == null)
        {
            throw new IllegalStateException("No key store: set standin.keystore or STANDIN_KEYSTORE");
        }
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore))
        {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return server;
    }
}
