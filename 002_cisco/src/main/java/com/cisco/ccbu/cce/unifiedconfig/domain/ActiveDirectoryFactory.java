package com.cisco.ccbu.cce.unifiedconfig.domain;

/**
 * Singleton access to the ActiveDirectory implementation.
 */
public class ActiveDirectoryFactory 
{
	private static ActiveDirectory activeDirectory;

	/**
	 * Gets an instance of ActiveDirectory.
	 * 
	 * @return An instance of ActiveDirectory
	 */
	public static synchronized ActiveDirectory getActiveDirectory()
	{
		// Lazily installs the default implementation on first use; synchronized so it is created
		// and initialized once.
		if (activeDirectory == null)
			setActiveDirectory(new CceActiveDirectory());
		return activeDirectory;
	}

	/**
	 * Allows clients to set the singleton instance of ActiveDirectory and
	 * initializes it.
	 * 
	 * @param activeDirectory An instance of ActiveDirectory that will manage
	 * low level calls to the Active Directory.
	 */
	public static synchronized void setActiveDirectory(ActiveDirectory activeDirectory)
	{
		// Replacing the instance runs init again on the new one.
		ActiveDirectoryFactory.activeDirectory = activeDirectory;
		activeDirectory.init();
	}
}
