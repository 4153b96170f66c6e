/*
 * Declares the operations the rest of the code uses to reach the directory: setting up native
 * access, listing domains and logon suffixes, checking a password, reading and changing a user's
 * group inside an instance, listing users, and walking root, facility and instance objects.
 * Results come back as plain string arrays, ints or maps, which callers wrap or read by position.
 */
package com.cisco.ccbu.cce.unifiedconfig.domain;

import java.util.HashMap;
import java.util.List;

/**
 * This represents a facade to the Active Directory.  Concrete implementations
 * supply the actual access, e.g. one that calls out to the C implementation.
 */
public abstract class ActiveDirectory 
{
	abstract public void init();
	abstract public String[] getCurrentDomain();
	abstract public String[][] getDomains();
	abstract public String[] getUpnSuffixes(String domainDN);
	abstract public boolean authenticateUserAgainstDomain(String userPrincipalName, String password, String domainDN);
	
	abstract public int getUserGroup(String userDN, String instanceDN);
	abstract public int assignUserToGroup(String userDN, String instanceDN, int whichGroup, String user, String password);
	abstract public int removeUserFromGroup(String userDN, String instanceDN, int whichGroup, String user, String password);
	abstract public String[][] getUsersInGroup(String instanceDN, int whichGroup);
	abstract public String[][] getUserList(String domain, String userFilter);
	
	abstract public String[][] getLastError(); 
	abstract public String[] getUserPropertiesByDN(String userDN); 
	abstract public String[] getUserPropertiesByGuid(String userGuid); 
	
	/**
	 * These three take a caller-supplied errorDetails list for reporting problems, a separate
	 * channel from getLastError.
	 */
	abstract public String getRootOUDistinguishedName(List<String[]> errorDetails);
	abstract public HashMap<String, String> getICMFacilityList(String icmRootOUDN, List<String[]> errorDetails);
	abstract public HashMap<String, String> getICMInstanceList(String facilityDN, List<String[]> errorDetails);
}
