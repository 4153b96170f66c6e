package com.cisco.ccbu.cce.unifiedconfig.domain.example;

import com.cisco.ccbu.cce.unifiedconfig.domain.ActiveDirectory;
import com.cisco.ccbu.cce.unifiedconfig.domain.ActiveDirectoryFactory;
import com.cisco.ccbu.cce.unifiedconfig.domain.ActiveDirectoryUser;
import com.cisco.ics.ipcc.config.domain.DomainSecurity;

import java.util.ArrayList;
import java.util.List;

/**
 * Example: lists the domains, authenticates a user, assigns the user to the Setup group of the first ICM
 * instance and lists that group's users, through the Active Directory facade (on the sample directory of
 * sadlib's stand-in, see README.md).
 */
public class ActiveDirectoryExample
{
	public static void main(String[] args)
	{
		ActiveDirectory activeDirectory = ActiveDirectoryFactory.getActiveDirectory();

		for (String[] domain : activeDirectory.getDomains())
			System.out.println("Domain: " + domain[0] + " (" + domain[1] + ")");

		String[] currentDomain = activeDirectory.getCurrentDomain();
		boolean authenticated = activeDirectory.authenticateUserAgainstDomain("jdoe@cce.example.com", "Jane#123", currentDomain[1]);
		System.out.println("jdoe@cce.example.com authenticated against " + currentDomain[0] + ": " + authenticated);

		List<String[]> errorDetails = new ArrayList<String[]>();
		String rootOU = activeDirectory.getRootOUDistinguishedName(errorDetails);
		String facilityDN = activeDirectory.getICMFacilityList(rootOU, errorDetails).values().iterator().next();
		String instanceDN = activeDirectory.getICMInstanceList(facilityDN, errorDetails).get("cce1");
		String userDN = activeDirectory.getUserList(currentDomain[1], "jdoe")[0][1];

		int assigned = activeDirectory.assignUserToGroup(userDN, instanceDN, DomainSecurity.ICM_GROUP_SETUP,
				"cceadmin@cce.example.com", "Admin#123");
		if (!DomainSecurity.checkError("assignUserToGroup", assigned))
			return;

		System.out.println("Setup group of " + instanceDN + ":");
		for (String[] user : activeDirectory.getUsersInGroup(instanceDN, DomainSecurity.ICM_GROUP_SETUP))
			System.out.println(new ActiveDirectoryUser(user));
	}
}
