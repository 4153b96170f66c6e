/*
 * Shares its listeners through static fields: start opens a loopback socket and passes
 * UcmServer::cti to StandIns.acceptLoop, then starts an HTTPS server that routes /axl/ to axl; a
 * second start returns at once while axlServer is set, and stop shuts both down and joins the
 * accept thread. Both handlers look the user up in the "ucm" data on each request, and axl runs
 * its checks in order: service flag, Basic credentials, AXL role, then the SOAP operation.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for Unified CM, from the stand-in data ("ucm": {"version", "axl", "appUsers": [{"userid",
 * "password", "locked", "roles"}]}).
 * AXL: SOAP over HTTPS on port 8443, path /axl/, Basic authentication: 404 while "axl" is false, 401 for an
 * unknown user, a wrong password or a locked user, 403 for a user without "Standard AXL API Access";
 * getCCMVersion answers the version, getAppUser the user's roles (userRoles/userRole).
 * CTI: port 2748, one line "user TAB password" answered by one line: 0, or the CTI error code.
 */
public final class UcmServer
{
    public static final int AXL_PORT = 8443;
    public static final int CTI_PORT = 2748;

    static final int CTI_WRONG_USER_OR_PASSWORD = -1932787616;
    static final int CTI_NOT_CTI_ENABLED = -1932787617;
    static final int CTI_USER_LOCKED = -1932787425;

    private static final String AXL_ROLE = "Standard AXL API Access";
    private static final String CTI_ROLE = "Standard CTI Enabled";
    private static final String SOAP_ENVELOPE =
            "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";
    private static final String AXL_RESPONSE = "<ns:%1$sResponse xmlns:ns=\"http://www.cisco.com/AXL/API/14.0\"><return>%2$s</return></ns:%1$sResponse>";

    private static HttpsServer axlServer;
    private static ServerSocket ctiServer;
    private static Thread ctiThread;

    private UcmServer()
    {
    }

    public static synchronized void start() throws IOException, GeneralSecurityException
    {
        if (axlServer != null)
        {
            return;
        }
        // Binds to the loopback address only, whereas Unified CM's CTI Manager listens on the
        // network.
        ctiServer = new ServerSocket(CTI_PORT, 50, InetAddress.getLoopbackAddress());
        ctiThread = StandIns.acceptLoop("cti", ctiServer, UcmServer::cti);
        axlServer = StandIns.https(AXL_PORT);
        axlServer.createContext("/axl/", UcmServer::axl);
        axlServer.start();
    }

    public static synchronized void stop() throws IOException, InterruptedException
    {
        if (axlServer != null)
        {
            axlServer.stop(0);
            ctiServer.close();
            ctiThread.join();
            axlServer = null;
        }
    }

    /**
     * Unified CM's CTI Manager speaks a binary protocol on port 2748; here one text line of user,
     * tab and password gets one text line back holding the code.
     */
    private static void cti(Socket socket) throws IOException
    {
        String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        String[] credentials = line == null ? new String[] {"", ""} : line.split("\t", 2);
        JsonObject user = appUser(credentials[0]);
        int code = 0;
        if (user == null || credentials.length < 2 || !credentials[1].equals(user.get("password").getAsString()))
        {
            code = CTI_WRONG_USER_OR_PASSWORD;
        }
        else if (user.has("locked") && user.get("locked").getAsBoolean())
        {
            code = CTI_USER_LOCKED;
        }
        else if (!hasRole(user, CTI_ROLE))
        {
            code = CTI_NOT_CTI_ENABLED;
        }
        new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8).println(code);
    }

    private static void axl(HttpExchange exchange) throws IOException
    {
        JsonObject ucm = StandInData.get().getAsJsonObject("ucm");
        if (!ucm.get("axl").getAsBoolean())
        {
            reply(exchange, 404, "AXL service is down");
            return;
        }
        JsonObject user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null)
        {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"AXL API\"");
            reply(exchange, 401, "Unauthorized");
            return;
        }
        if (!hasRole(user, AXL_ROLE))
        {
            reply(exchange, 403, "Forbidden");
            return;
        }
        Element request;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS("*", "Body").item(0);
            request = firstElement(body.getChildNodes());
        }
        catch (Exception e)
        {
            reply(exchange, 500, String.format(SOAP_ENVELOPE, fault("Invalid SOAP request: " + e.getMessage())));
            return;
        }
        String operation = request.getLocalName();
        // Only getCCMVersion and getAppUser are answered; Unified CM's AXL serves many more
        // requests, which this code answers with a SOAP fault and status 500.
        if ("getCCMVersion".equals(operation))
        {
            String version = "<componentVersion><version>" + escape(ucm.get("version").getAsString()) + "</version></componentVersion>";
            reply(exchange, 200, String.format(SOAP_ENVELOPE, String.format(AXL_RESPONSE, operation, version)));
        }
        else if ("getAppUser".equals(operation))
        {
            NodeList userids = request.getElementsByTagNameNS("*", "userid");
            JsonObject appUser = userids.getLength() == 0 ? null : appUser(userids.item(0).getTextContent().trim());
            if (appUser == null)
            {
                reply(exchange, 500, String.format(SOAP_ENVELOPE, fault("Item not valid: The specified User was not found")));
                return;
            }
            StringBuilder roles = new StringBuilder();
            for (JsonElement role : appUser.getAsJsonArray("roles"))
            {
                roles.append("<userRole>").append(escape(role.getAsString())).append("</userRole>");
            }
            String userXml = "<appUser><userid>" + escape(appUser.get("userid").getAsString()) + "</userid><userRoles>" + roles
                    + "</userRoles></appUser>";
            reply(exchange, 200, String.format(SOAP_ENVELOPE, String.format(AXL_RESPONSE, operation, userXml)));
        }
        else
        {
            reply(exchange, 500, String.format(SOAP_ENVELOPE, fault("Unknown AXL request " + operation)));
        }
    }

    /** The application user of a Basic Authorization header, if the password is right and the user isn't locked. */
    private static JsonObject authenticate(String authorization)
    {
        if (authorization == null || !authorization.startsWith("Basic "))
        {
            return null;
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8)
                .split(":", 2);
        JsonObject user = appUser(credentials[0]);
        boolean valid = user != null && credentials.length == 2 && credentials[1].equals(user.get("password").getAsString())
                && !(user.has("locked") && user.get("locked").getAsBoolean());
        return valid ? user : null;
    }

    private static JsonObject appUser(String userid)
    {
        for (JsonElement user : StandInData.get().getAsJsonObject("ucm").getAsJsonArray("appUsers"))
        {
            if (user.getAsJsonObject().get("userid").getAsString().equals(userid))
            {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean hasRole(JsonObject user, String role)
    {
        for (JsonElement userRole : user.getAsJsonArray("roles"))
        {
            if (userRole.getAsString().equals(role))
            {
                return true;
            }
        }
        return false;
    }

    private static Element firstElement(NodeList nodes)
    {
        for (int i = 0; i < nodes.getLength(); i++)
        {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                return (Element) nodes.item(i);
            }
        }
        throw new IllegalArgumentException("empty SOAP body");
    }

    private static String fault(String message)
    {
        return "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(message) + "</faultstring></soapenv:Fault>";
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 || status == 500 ? "text/xml; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
