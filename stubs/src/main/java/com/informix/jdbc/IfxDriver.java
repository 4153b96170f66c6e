package com.informix.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.InformixServer;

/**
 * Stand-in for the Informix JDBC driver: each jdbc:informix-sqli://host:port/database:INFORMIXSERVER=server URL
 * is handed, with its user and password, to the Informix stand-in on this machine's loopback (never to the
 * URL's host), where each server name and database is one database.
 */
public class IfxDriver implements Driver
{
    private static final String PREFIX = "jdbc:informix-sqli:";

    private static final Pattern URL = Pattern.compile("jdbc:informix-sqli://[^:/]+:(\\d+)/([^:]+):INFORMIXSERVER=([^;:]+).*");

    static
    {
        try
        {
            DriverManager.registerDriver(new IfxDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
        {
            return null;
        }
        Matcher matcher = URL.matcher(url);
        if (!matcher.matches())
        {
            throw new SQLException("Invalid Informix URL: " + url);
        }
        // Unlike the Informix JDBC driver, which connects to the host named in the URL, this stub
        // drops the host and hands only the port, INFORMIXSERVER name and database to
        // InformixServer.url.
        String h2Url = InformixServer.url(Integer.parseInt(matcher.group(1)), matcher.group(3), matcher.group(2));
        return DriverManager.getConnection(h2Url, info);
    }

    @Override
    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion()
    {
        return 1;
    }

    @Override
    public int getMinorVersion()
    {
        return 0;
    }

    @Override
    public boolean jdbcCompliant()
    {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
