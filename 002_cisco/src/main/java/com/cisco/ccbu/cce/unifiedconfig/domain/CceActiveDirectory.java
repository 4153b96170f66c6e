/*
 * Implements the directory facade by passing each call straight to native static methods: the
 * DomainSecurity ones for domains, authentication, group membership, user lists, properties and
 * last error, and the ADLibrary ones for root, facility and instance lookups. init loads the
 * native library and must run before any other call, or the native methods cannot be linked; the
 * factory does this when it installs the instance. The DomainSecurity calls are synchronized on
 * this object, so only one of them runs at a time through a given instance, while the ADLibrary
 * calls take no lock.
 */
package com.cisco.ccbu.cce.unifiedconfig.domain;

import com.cisco.icm.websetup.backend.businesslayer.authimpl.ADLibrary;
import com.cisco.ics.ipcc.config.domain.DomainSecurity;

import java.util.HashMap;
import java.util.List;

/**
 * The actual implementation facade to the C implementation.
 */
public class CceActiveDirectory extends ActiveDirectory 
{
	@Override
	public void init() 
	{
		DomainSecurity.init();
	}

	@Override
	synchronized public String[] getCurrentDomain()
	{
		return DomainSecurity.jniGetCurrentDomain();
	}
	
	@Override
	synchronized public String[][] getDomains()
	{
		return DomainSecurity.jniGetDomains();
	}

	@Override
	synchronized public String[] getUpnSuffixes(String domainDN)
	{
		return DomainSecurity.jniGetUpnSuffixes(domainDN);
	}

	/**
	 * Uses the three-argument boolean native form, not the deprecated one returning int.
	 */
	@Override
	synchronized public boolean authenticateUserAgainstDomain(String userPrincipalName, String password, String domainDN)
	{
		return DomainSecurity.jniAuthenticateUserAgainstDomain(userPrincipalName, password, domainDN);
	}

	@Override
	synchronized public int getUserGroup(String userDN, String instanceDN)
	{
		return DomainSecurity.jniGetUserGroup(userDN, instanceDN);
	}

	/**
	 * Always uses the native variant that takes explicit credentials, passing user and password
	 * through unchanged.
	 */
	@Override
	synchronized public int assignUserToGroup(String userDN, String instanceDN, int whichGroup, String user, String password)
	{
		return DomainSecurity.jniAssignUserToGroupWithCredentials(userDN, instanceDN, whichGroup, user, password);
	}

	@Override
	synchronized public int removeUserFromGroup(String userDN, String instanceDN, int whichGroup, String user, String password)
	{
		return DomainSecurity.jniRemoveUserFromGroupWithCredentials(userDN, instanceDN, whichGroup, user, password);
	}

	@Override
	synchronized public String[][] getUsersInGroup(String instanceDN, int whichGroup)
	{
		return DomainSecurity.jniGetUsersInGroup(instanceDN, whichGroup);
	}

	@Override
	synchronized public String[][] getUserList(String domain, String userFilter)
	{
		return DomainSecurity.jniGetUserList(domain, userFilter);
	}
	
	/**
	 * Each method holds the lock only for its own call, so another thread's call may run between
	 * an operation and this one.
	 */
	@Override
	synchronized public String[][] getLastError()
	{
		return DomainSecurity.jniGetLastError();
	}
	
	@Override
	synchronized public String[] getUserPropertiesByDN(String userDN)
	{
		return DomainSecurity.jniGetUserPropertiesByDN(userDN);
	}
	
	@Override
	synchronized public String[] getUserPropertiesByGuid(String userGuid)
	{
		return DomainSecurity.jniGetUserPropertiesByGuid(userGuid);
	}

	@Override
	public String getRootOUDistinguishedName(List<String[]> errorDetails) 
	{
		return ADLibrary.getRootOUDistinguishedName(errorDetails);
	}

	@Override
	public HashMap<String, String> getICMFacilityList(String icmRootOUDN, List<String[]> errorDetails) 
	{
		return ADLibrary.getICMFacilityList(icmRootOUDN, errorDetails);
	}

	@Override
	public HashMap<String, String> getICMInstanceList(String facilityDN, List<String[]> errorDetails) 
	{
		return ADLibrary.getICMInstanceList(facilityDN, errorDetails);
	}
}
