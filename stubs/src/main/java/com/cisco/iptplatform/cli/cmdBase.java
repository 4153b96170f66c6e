package com.cisco.iptplatform.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the platform CLI's command base class: a command prints to the console, logs to the
 * platform's log, reads the administrator's answers from standard input, and is run through executeCmd.
 */
public abstract class cmdBase
{
    protected Log m_log;

    private final String name;

    private BufferedReader console;

    protected cmdBase(String name)
    {
        this.name = name;
        this.m_log = LogFactory.getLog(name);
    }

    /** Runs the command with the rest of the command line; returns its status message. */
    public abstract String executeCmd(String option);

    protected void Print(String message)
    {
        System.out.println(message);
    }

    protected void Info(String message)
    {
        m_log.info(name + ": " + message);
    }

    protected void Debug(String message)
    {
        m_log.debug(name + ": " + message);
    }

    protected void Error(String message, Exception e)
    {
        m_log.error(name + ": " + message, e);
    }

    /** Prints the prompt and returns the line read, or null at the end of the input. */
    protected String promptUser(String prompt, boolean hidden)
    {
        System.out.print(prompt + " ");
        System.out.flush();
        try
        {
            if (console == null)
            {
                console = new BufferedReader(new InputStreamReader(System.in));
            }
            return console.readLine();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
