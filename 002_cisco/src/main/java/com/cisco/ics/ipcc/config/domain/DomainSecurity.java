package com.cisco.ics.ipcc.config.domain;

public class DomainSecurity
{
	// ICM group identifiers.
	public static final int ICM_GROUP_CONFIG  = 0x01;
	/**
	 * Group ids are distinct single bits.
	 */
	public static final int ICM_GROUP_SETUP   = 0x04;
	public static final int ICM_GROUP_SERVICE = 0x08;

	// Column indexes of the arrays returned by jniGetLastError.
	public static final int KEY  = 0;
	/**
	 * Every row returned by jniGetLastError is read at all four indexes, so each row needs at
	 * least four entries.
	 */
	public static final int VAL  = 1;
	public static final int MSG  = 2;
	public static final int CODE = 3;

	public static void init()
	{
		// The platform maps the name to its library file. A repeat call with the same name in the
		// same class loader is ignored.
		System.loadLibrary("sadlib");
	}

	// Utility method to check for an error and show the method call results.
	public static boolean checkError(String function, Object obj)
	{
		// A null result counts as failure and prints the native last error.
		if (obj != null)
			System.out.println(function
					+ " - passed -----------------------------------------");
		else
			printError(function);

		return obj != null;
	}

	// Utility method to check for an error and show the method call results.
	public static boolean checkError(String function, int result)
	{
		// For int results, zero counts as failure; any nonzero value counts as passed.
		if (result != 0)
			System.out.println(function
					+ " - passed -----------------------------------------");
		else
			printError(function);

		return result != 0;
	}

	// Utility method to print key value pair arrays.
	public static void printKeyValueOutput(String arr[][])
	{
		for (int idx = 0; arr != null && idx < arr.length; idx++)
		{
			// Reads four columns per row; a shorter row throws ArrayIndexOutOfBoundsException.
			System.out.println(arr[idx][0] + " - " + arr[idx][1] + " - "
					+ arr[idx][2] + " - " + arr[idx][3]);
		}
	}

	// Utility method to print key value pair array.
	public static void printKeyValueOutput(String[] arr)
	{
		// A non-null array must hold at least two entries.
		if (arr != null)
			System.out.println(arr[0] + " - " + arr[1]);
		else
			System.out.println("ERROR - NULL OUTPUT");
	}

	// Utility method to check and print an error.
	public static void printError(String function)
	{
		System.out.println(function
				+ " - failed -----------------------------------");
		// Reads the error left by the most recent native call, so this must run before any other
		// native call replaces it.
		String[][] error = DomainSecurity.jniGetLastError();
		for (int idx = 0; error != null && idx < error.length; idx++ )
		{
			System.out.println(error[idx][KEY]);
			System.out.println(error[idx][VAL]);
			System.out.println(error[idx][MSG]);
			System.out.println(error[idx][CODE]);
		}
		System.out.println("");
	}

	/**
	 * Returns all domains in the forest
	 */
	public static native String[][] jniGetDomains();

	/**
	 * Returns the current computer domain info
	 */
	public static native String[] jniGetCurrentDomain();

	/**
	 * Returns all user logon suffixes for the given domain
	 */
	public static native String[] jniGetUpnSuffixes(String domainDN);

	/**
	 * Authenticate the given user for the given domain.
	 *
	 * @param UPN user principal name = user logon name
	 * @param password user password
	 * @param domainToCheck domain to authenticate against
	 * @param user
	 * @param userPassword
	 */
	@Deprecated
	public static native int jniAuthenticateUserAgainstDomain(String UPN, String password,
			String domainToCheck, String user, String userPassword);

	/**
	 * Overloads are told apart by their argument count; this three-argument form returns success
	 * as a boolean.
	 */
	public static native boolean jniAuthenticateUserAgainstDomain(String UPN, String password,
			String domainToCheck);

	/**
	 * Get the user's group within an ICM RG object
	 *
	 * @param UPN user principal name = user logon name
	 * @param rgDN  rg
	 */
	public static native int jniGetUserGroup(String UPN, String rgDN);

	/**
	 * Assign user to group.
	 *
	 * @param UPN user principal name = user logon name
	 * @param rgDN  rg
	 * @param groupID to assign into
	 */
	public static native int jniAssignUserToGroup(String UPN, String rgDN, int groupID);

	/**
	 * Assign user to group using the given credentials
	 *
	 * @param UPN
	 * @param rgDN
	 * @param groupID
	 * @param fullUserName the full user name, including domain
	 * @param password
	 */
	public static native int jniAssignUserToGroupWithCredentials(String UPN, String rgDN,
			int groupID, String fullUserName, String password);

	/**
	 * Remove a user from a group.
	 */
	public static native int jniRemoveUserFromGroup(String UPN, String rgDN, int groupID);

	/**
	 * Remove a user from a group using the credentials passed by the caller.
	 */
	public static native int jniRemoveUserFromGroupWithCredentials(String UPN, String rgDN,
			int groupID, String user, String password);

	/**
	 * Lookup all users (members) of a group.
	 */
	public static native String[][] jniGetUsersInGroup(String rgDN, int groupType);

	/**
	 * Get list of users from User LDAP container with details of each user
	 */
	public static native String[][] jniGetUserList(String userLDAPContainer, String userFilter);

	/**
	 * Returns last error details for the call just made
	 */
	public static native String[][] jniGetLastError();

	/**
	 * Get user details from an AD lookup of the user Distinguished Name, such as the display
	 * name.
	 *
	 * @param userDN  user's DN
	 */
	public static native String[] jniGetUserPropertiesByDN(String userDN);

	/**
	 * Returns the same as jniGetUserPropertiesByDN but using GUID instead.
	 */
	public static native String[] jniGetUserPropertiesByGuid(String userGuid);
}
