/*
 * Wraps a string array from the directory as a user whose display name, DN and login name sit at
 * positions 0, 1 and 2. Ordering, equality and hash code all use the display name alone, so two
 * entries with the same display name but different DNs count as the same user in sets and maps,
 * and sort next to each other.
 */
package com.cisco.ccbu.cce.unifiedconfig.domain;

/**
 * Details on a user that's coming from the Active Directory.
 */
public class ActiveDirectoryUser extends ActiveDirectoryObject implements Comparable<Object>
{			
	private static final int INDEX_DISPLAY_NAME = 0;
	private static final int INDEX_DN = 1;
	private static final int INDEX_USER_NAME = 2;
	
	public ActiveDirectoryUser(String[] args)
	{
		super(args);
	}
	
	public String getDisplayName()
	{
		return getParam(INDEX_DISPLAY_NAME);
	}
	
	public String getDN()
	{
		return getParam(INDEX_DN);
	}
	
	public String getUserName()
	{
		return getParam(INDEX_USER_NAME);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) throws ClassCastException 
	{
		ActiveDirectoryUser user = (ActiveDirectoryUser)o;
		// A null display name on this object makes compareTo, equals and hashCode throw
		// NullPointerException, and getParam returns null when the array is shorter than the
		// index.
		return getDisplayName().compareTo(user.getDisplayName());
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if (obj instanceof ActiveDirectoryUser)
		{
			ActiveDirectoryUser user = (ActiveDirectoryUser)obj;
			return getDisplayName().equals(user.getDisplayName());
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() 
	{
		return getDisplayName().hashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() 
	{
		StringBuffer retval = new StringBuffer();
		retval.append("User: ");
		retval.append(getDisplayName());
		retval.append(" (");
		retval.append(getDN());
		retval.append(") - ");
		retval.append(getUserName());
		return retval.toString();
	}

}
