/*
 * Reads a longer user record whose layout differs from the plain user's: DN first, then display
 * name, login name, DNS domain, NetBIOS name, NetBIOS domain and GUID at positions 0 to 6. The
 * overridden getters make the inherited compareTo, equals and hashCode read this layout, so they
 * still compare display names.
 */
package com.cisco.ccbu.cce.unifiedconfig.domain;

/**
 * Detailed information about a user from the active directory.
 */
public class ActiveDirectoryUserDetail extends ActiveDirectoryUser
{
	/**
	 * Set by callers after construction, not taken from the array, and not part of equals or
	 * hashCode.
	 */
	private String role;
	
	public static final int INDEX_DN         = 0;
	public static final int INDEX_DISPLAY_NAME 			= 1;
	public static final int INDEX_USER_NAME   			= 2;
	public static final int INDEX_DNS_DOMAIN          	= 3;
	public static final int INDEX_NETBIOS_NAME          = 4;
	public static final int INDEX_NETBIOS_DOMAIN        = 5;
	public static final int INDEX_GUID                  = 6;
	
	public ActiveDirectoryUserDetail(String[] args)
	{
		super(args);
	}

	/**
	 * @return the role
	 */
	public String getRole() 
	{
		return role;
	}

	/**
	 * @param role the role to set
	 */
	public void setRole(String role) 
	{
		this.role = role;
	}

	@Override
	public String getDN()
	{
		return getParam(INDEX_DN);
	}
	
	@Override
	public String getDisplayName()
	{
		return getParam(INDEX_DISPLAY_NAME);
	}
	
	@Override
	public String getUserName()
	{
		return getParam(INDEX_USER_NAME);
	}
	
	public String getDNSDomain()
	{
		return getParam(INDEX_DNS_DOMAIN);
	}
	
	public String getNetBiosName()
	{
		return getParam(INDEX_NETBIOS_NAME);
	}
	
	public String getNetBiosDomain()
	{
		return getParam(INDEX_NETBIOS_DOMAIN);
	}
	
	public String getGUID()
	{
		return getParam(INDEX_GUID);
	}
	
	@Override
	public String toString()
	{
		// Joins domain and name with a backslash, e.g. NetBIOS domain CORP and name jsmith give
		// NetBIOS: "CORP\jsmith".
		return "UserDetails: \""+ getDisplayName() + "\" ("+ getDN() + ") - Login: \"" + getUserName() + "\" DNS: \"" + getDNSDomain()
				+ "\" NetBIOS: \"" + getNetBiosDomain() + "\\" + getNetBiosName() + "\" GUID: \"" + getGUID() + "\" Role: \"" + getRole() + "\""; 
	}
	
	@Override
	public boolean equals(Object obj)
	{
		return super.equals(obj);
	}
	
	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
}
