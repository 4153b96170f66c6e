package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.h2.tools.Server;

/**
 * Stand-in for the Informix servers of the cluster: an H2 TCP server on loopback holding one in-memory
 * database per INFORMIXSERVER name and database ("informix": {server: {database: sample rows file}}),
 * each made from the schema of that database (informix/DATABASE.sql) and its sample rows. The system
 * users of the stand-in data ("shadow") log in with their stored passwords.
 */
public final class InformixServer
{
    public static final int PORT = 1504;

    private static Server tcpServer;

    private InformixServer()
    {
    }

    public static String url(int port, String server, String database)
    {
        return String.format("jdbc:h2:tcp://127.0.0.1:%d/mem:%s_%s;MODE=PostgreSQL", port, server, database);
    }

    /** (Re)creates every database from the stand-in data and starts the TCP server if it isn't running. */
    public static synchronized void start() throws SQLException
    {
        Path dataDir = StandInData.file().getParent();
        for (Map.Entry<String, JsonElement> server : StandInData.get().getAsJsonObject("informix").entrySet())
        {
            for (Map.Entry<String, JsonElement> database : server.getValue().getAsJsonObject().entrySet())
            {
                String name = server.getKey() + "_" + database.getKey();
                Path rows = dataDir.resolve(database.getValue().getAsString());
                create(name, database.getKey(), rows);
            }
        }
        if (tcpServer == null)
        {
            tcpServer = Server.createTcpServer("-tcpPort", String.valueOf(PORT), "-ifExists").start();
        }
    }

    private static void create(String name, String database, Path rows) throws SQLException
    {
        String url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;MODE=PostgreSQL";
        try (Connection conn = DriverManager.getConnection(url, "informix", "informix");
             Statement stmt = conn.createStatement())
        {
            stmt.execute("DROP ALL OBJECTS");
            stmt.execute("RUNSCRIPT FROM 'classpath:/informix/" + database + ".sql'");
            try (PreparedStatement runRows = conn.prepareStatement("RUNSCRIPT FROM ?"))
            {
                runRows.setString(1, rows.toString());
                runRows.execute();
            }
            JsonObject shadow = StandInData.get().getAsJsonObject("shadow");
            for (Map.Entry<String, JsonElement> user : shadow.entrySet())
            {
                stmt.execute(String.format("CREATE USER IF NOT EXISTS \"%s\" PASSWORD '%s' ADMIN",
                        user.getKey().toUpperCase(), user.getValue().getAsString().replace("'", "''")));
            }
        }
    }
}
