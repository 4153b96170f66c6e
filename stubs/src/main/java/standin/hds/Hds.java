package standin.hds;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;

/**
 * Stand-in for the CCE HDS database: H2 in MSSQLServer mode with the Person, Agent and ICR_Globals columns
 * that agent authentication reads (hds/hds.sql), in the 12.6 schema or the earlier one without
 * Person.Enc2Password, and agents stored as the CCE configuration stores them.
 */
public final class Hds
{
    private Hds()
    {
    }

    /** A new, empty HDS database. */
    public static Connection open(String name, boolean cce126) throws SQLException
    {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE", "sa", "");
        try (Statement stmt = conn.createStatement())
        {
            stmt.execute("RUNSCRIPT FROM 'classpath:/hds/hds.sql'");
            if (!cce126)
            {
                stmt.execute("ALTER TABLE Person DROP COLUMN Enc2Password");
            }
        }
        return conn;
    }

    /**
     * Stores an enabled agent: its Person, with the {enc:1} hash of the password and, where given, the {enc:2}
     * one, and its Agent on the peripheral.
     */
    public static void addAgent(Connection conn, String firstName, String lastName, String loginName, String enc1Password,
            String enc2Password, String peripheralNumber, int peripheralId) throws SQLException
    {
        try (PreparedStatement person = conn.prepareStatement(
                "INSERT INTO Person (FirstName, LastName, LoginName, LoginNameShadow, Password) VALUES (?, ?, ?, UPPER(?), ?)",
                Statement.RETURN_GENERATED_KEYS))
        {
            person.setString(1, firstName);
            person.setString(2, lastName);
            person.setString(3, loginName);
            person.setString(4, loginName);
            person.setString(5, enc1Password);
            person.executeUpdate();
            ResultSet keys = person.getGeneratedKeys();
            keys.next();
            int personId = keys.getInt(1);
            if (enc2Password != null)
            {
                try (PreparedStatement enc2 = conn.prepareStatement("UPDATE Person SET Enc2Password = ? WHERE PersonID = ?"))
                {
                    enc2.setString(1, enc2Password);
                    enc2.setInt(2, personId);
                    enc2.executeUpdate();
                }
            }
            try (PreparedStatement agent = conn.prepareStatement(
                    "INSERT INTO Agent (PersonID, PeripheralID, PeripheralNumber) VALUES (?, ?, ?)"))
            {
                agent.setInt(1, personId);
                agent.setInt(2, peripheralId);
                agent.setString(3, peripheralNumber);
                agent.executeUpdate();
            }
        }
    }

    /** "{enc:1}" and the Base64 MD5 hash of the password. */
    public static String enc1(String password)
    {
        return "{enc:1}" + Base64.getEncoder().encodeToString(digest("MD5", password.getBytes(StandardCharsets.ISO_8859_1)));
    }

    /** "{enc:2}", the hex SHA-256 hash of the salt and the password, and the salt. */
    public static String enc2(String password, String salt)
    {
        StringBuilder hash = new StringBuilder("{enc:2}");
        for (byte b : digest("SHA-256", (salt + password).getBytes(StandardCharsets.UTF_8)))
        {
            hash.append(String.format("%02x", b));
        }
        return hash.append(salt).toString();
    }

    private static byte[] digest(String algorithm, byte[] input)
    {
        try
        {
            return MessageDigest.getInstance(algorithm).digest(input);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
