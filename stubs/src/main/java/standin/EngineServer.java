package standin;

import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/**
 * Stand-in for the UCCX Engine's REST API on https://localhost:9443: GET /engineconfig/systeminfo?withSubsystems
 * answers [{"nodeId": .., "subsystems": [{"name": .., "status": ..}]}] from the stand-in data ("engine").
 */
public final class EngineServer
{
    public static final int PORT = 9443;

    private static HttpsServer server;

    private EngineServer()
    {
    }

    public static synchronized void start() throws IOException, GeneralSecurityException
    {
        if (server != null)
        {
            return;
        }
        server = StandIns.https(PORT);
        server.createContext("/engineconfig/systeminfo", exchange -> {
            byte[] body = StandInData.get().get("engine").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
    }
}
