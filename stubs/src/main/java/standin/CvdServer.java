package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the UCCX Configuration Processor (CVD) on 127.0.0.1:1994. Request: int length (2 + n),
 * int 701, byte 1, byte n, n bytes of JSON {"configName": C[, "p_key": K]}. Reply: int length, int 702
 * (703 with the reason as text), int m, m bytes: the JSON array of every entry of C in the stand-in
 * data ("configs"), or with p_key the one entry whose nodeId is K.
 */
public final class CvdServer
{
    public static final int PORT = 1994;

    private static final int FETCH_CONFIG = 701;
    private static final int FETCH_CONFIG_SUCCESS_RESPONSE = 702;
    private static final int FETCH_CONFIG_FAILURE_RESPONSE = 703;

    private static ServerSocket serverSocket;
    private static Thread acceptThread;

    private CvdServer()
    {
    }

    public static synchronized void start() throws IOException
    {
        if (serverSocket != null)
        {
            return;
        }
        serverSocket = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        acceptThread = StandIns.acceptLoop("cvd", serverSocket, CvdServer::serve);
    }

    public static synchronized void stop() throws IOException, InterruptedException
    {
        if (serverSocket != null)
        {
            serverSocket.close();
            acceptThread.join();
            serverSocket = null;
        }
    }

    private static void serve(Socket socket) throws IOException
    {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        while (true)
        {
            int length;
            try
            {
                length = in.readInt();
            }
            catch (EOFException e)
            {
                return;
            }
            int type = in.readInt();
            byte[] body = new byte[length];
            in.readFully(body);
            String reply;
            int replyType = FETCH_CONFIG_SUCCESS_RESPONSE;
            try
            {
                if (type != FETCH_CONFIG)
                {
                    throw new IllegalArgumentException("Unknown request type " + type);
                }
                // body: byte 1, byte n (n mod 256), n bytes of JSON
                String request = new String(body, 2, length - 2, StandardCharsets.UTF_8);
                reply = fetch(JsonParser.parseString(request).getAsJsonObject()).toString();
            }
            catch (RuntimeException e)
            {
                replyType = FETCH_CONFIG_FAILURE_RESPONSE;
                reply = String.valueOf(e.getMessage());
            }
            byte[] payload = reply.getBytes(StandardCharsets.UTF_8);
            out.write(ByteBuffer.allocate(12 + payload.length).putInt(4 + payload.length).putInt(replyType)
                    .putInt(payload.length).put(payload).array());
            out.flush();
        }
    }

    private static JsonElement fetch(JsonObject request)
    {
        String configName = request.get("configName").getAsString();
        JsonElement entries = StandInData.at("configs", configName);
        if (entries == null)
        {
            throw new IllegalArgumentException("No configuration " + configName);
        }
        if (!request.has("p_key"))
        {
            return entries;
        }
        String key = request.get("p_key").getAsString();
        for (JsonElement entry : (JsonArray) entries)
        {
            JsonObject entryObj = entry.getAsJsonObject();
            if (entryObj.has("nodeId") && key.equals(entryObj.get("nodeId").getAsString()))
            {
                return entryObj;
            }
        }
        throw new IllegalArgumentException("No " + configName + " entry for " + key);
    }
}
