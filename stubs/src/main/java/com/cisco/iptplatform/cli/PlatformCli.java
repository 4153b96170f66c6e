package com.cisco.iptplatform.cli;

/**
 * Stand-in for the platform CLI's own part: maps "utils uccx healthcheck [option]" to CLIRunner
 * and runs it with the rest of the command line.
 */
public class PlatformCli
{
    private static final String HEALTHCHECK_COMMAND = "utils uccx healthcheck";

    public static void main(String[] args) throws ReflectiveOperationException
    {
        String line = String.join(" ", args).trim().replaceAll("\\s+", " ");
        if (!(line + " ").startsWith(HEALTHCHECK_COMMAND + " "))
        {
            System.out.println("Executed command unsuccessfully");
            System.out.println("No valid command entered");
            System.exit(1);
        }
        cmdBase command = (cmdBase) Class.forName("com.cisco.iptplatform.cli.CLIRunner").getDeclaredConstructor().newInstance();
        command.executeCmd(line.substring(HEALTHCHECK_COMMAND.length()).trim());
    }
}
