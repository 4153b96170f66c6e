/*
 * Each test runs the ActiveDirectory facade from ActiveDirectoryFactory against a fixed sample
 * directory and checks its answers: domains and UPN suffixes, authentication, ICM group
 * membership, user lookup, the ICM facility and instance OUs, and the error reporting of failed
 * calls. The constants build every DN by prefixing OUs or CNs onto the domain DN. DN arguments
 * pass to the facade as plain strings. Failures come back two ways: a null or 0 result with rows
 * in a caller's list, or rows from getLastError.
 */
package com.cisco.ccbu.cce.unifiedconfig.domain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.ics.ipcc.config.domain.DomainSecurity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The facade from ActiveDirectoryFactory, through sadlib, on the sample directory of its stand-in. */
class CceActiveDirectoryTest
{
	/**
	 * The DN the facade reports as the current domain; the other DNs extend it, so INSTANCE_DN
	 * reads "OU=cce1,OU=Boston,OU=Cisco_ICM,DC=cce,DC=example,DC=com".
	 */
	private static final String DOMAIN_DN = "DC=cce,DC=example,DC=com";
	private static final String ROOT_OU = "OU=Cisco_ICM," + DOMAIN_DN;
	private static final String INSTANCE_DN = "OU=cce1,OU=Boston," + ROOT_OU;
	private static final String JANE = "CN=Jane Doe,OU=Users," + DOMAIN_DN;
	private static final String JOHN = "CN=John Smith,OU=Users," + DOMAIN_DN;
	private static final String ADMIN = "cceadmin@cce.example.com";
	private static final String ADMIN_PASSWORD = "Admin#123";

	/**
	 * JUnit Jupiter makes a new test-class instance for each test method by default, so this field
	 * is fetched from the factory anew for each test.
	 */
	private final ActiveDirectory activeDirectory = ActiveDirectoryFactory.getActiveDirectory();

	@Test
	void domainsAndUpnSuffixes()
	{
		// Domains come as two-element rows, the DNS name at index 0 and the DN at index 1; the
		// second of the two domains is the lab domain.
		assertArrayEquals(new String[] {"cce.example.com", DOMAIN_DN}, activeDirectory.getCurrentDomain());
		assertEquals(2, activeDirectory.getDomains().length);
		assertEquals("DC=lab,DC=example,DC=com", activeDirectory.getDomains()[1][1]);
		// assertArrayEquals compares in order, so the domain's own DNS name must come before the
		// extra suffix.
		assertArrayEquals(new String[] {"cce.example.com", "example.com"}, activeDirectory.getUpnSuffixes(DOMAIN_DN));
	}

	@Test
	void authenticatesAUserAgainstItsDomainOnly()
	{
		assertTrue(activeDirectory.authenticateUserAgainstDomain("jdoe@cce.example.com", "Jane#123", DOMAIN_DN));
		// The same good credentials fail against the other domain's DN, so the check is bound to
		// the DN passed, not just the account.
		assertFalse(activeDirectory.authenticateUserAgainstDomain("jdoe@cce.example.com", "Jane#123", "DC=lab,DC=example,DC=com"));
	}

	@Test
	void assignsAndRemovesAUsersIcmGroup()
	{
		// getUserGroup gives one ICM group constant per user and instance, with 0 where the user
		// belongs to none.
		assertEquals(DomainSecurity.ICM_GROUP_CONFIG, activeDirectory.getUserGroup(JOHN, INSTANCE_DN));
		assertEquals(0, activeDirectory.getUserGroup(JANE, INSTANCE_DN));

		assertEquals(1, activeDirectory.assignUserToGroup(JANE, INSTANCE_DN, DomainSecurity.ICM_GROUP_SERVICE, ADMIN, ADMIN_PASSWORD));
		assertEquals(DomainSecurity.ICM_GROUP_SERVICE, activeDirectory.getUserGroup(JANE, INSTANCE_DN));
		String[][] members = activeDirectory.getUsersInGroup(INSTANCE_DN, DomainSecurity.ICM_GROUP_SERVICE);
		assertEquals(1, members.length);
		// A row from getUsersInGroup carries the display name, the DN and the UPN that
		// ActiveDirectoryUser exposes.
		ActiveDirectoryUser member = new ActiveDirectoryUser(members[0]);
		assertEquals("Jane Doe", member.getDisplayName());
		assertEquals(JANE, member.getDN());
		assertEquals("jdoe@cce.example.com", member.getUserName());

		assertEquals(1, activeDirectory.removeUserFromGroup(JANE, INSTANCE_DN, DomainSecurity.ICM_GROUP_SERVICE, "CCE\\cceadmin", ADMIN_PASSWORD));
		// After the removal the service group is empty again, so Jane ends with no group in the
		// instance, as she began.
		assertEquals(0, activeDirectory.getUsersInGroup(INSTANCE_DN, DomainSecurity.ICM_GROUP_SERVICE).length);
	}

	@Test
	void listsUsersAndTheirProperties()
	{
		// The first argument is the search base and the second a name pattern where * matches any
		// rest; both j-users are found, John second.
		String[][] users = activeDirectory.getUserList("OU=Users," + DOMAIN_DN, "j*");
		assertEquals(2, users.length);
		assertEquals("John Smith", new ActiveDirectoryUser(users[1]).getDisplayName());

		ActiveDirectoryUserDetail jane = new ActiveDirectoryUserDetail(activeDirectory.getUserPropertiesByDN(JANE));
		assertEquals("Jane Doe", jane.getDisplayName());
		assertEquals("cce.example.com", jane.getDNSDomain());
		assertEquals("CCE", jane.getNetBiosDomain());
		assertEquals("jdoe", jane.getNetBiosName());
		// Looking up by the GUID from the DN lookup gives an equal detail, so both lookups return
		// the same properties.
		assertEquals(jane, new ActiveDirectoryUserDetail(activeDirectory.getUserPropertiesByGuid(jane.getGUID())));
	}

	@Test
	void listsTheIcmFacilitiesAndInstances()
	{
		// Lookups append error rows to this list instead of throwing; it stays empty while every
		// lookup succeeds.
		List<String[]> errorDetails = new ArrayList<String[]>();
		assertEquals(ROOT_OU, activeDirectory.getRootOUDistinguishedName(errorDetails));
		Map<String, String> facilities = activeDirectory.getICMFacilityList(ROOT_OU, errorDetails);
		assertEquals(Map.of("Boston", "OU=Boston," + ROOT_OU), facilities);
		assertEquals(INSTANCE_DN, activeDirectory.getICMInstanceList(facilities.get("Boston"), errorDetails).get("cce1"));
		assertTrue(errorDetails.isEmpty());

		// An OU that is not in the directory gives null and adds exactly one row, whose VAL holds
		// the DN that was asked for.
		assertNull(activeDirectory.getICMInstanceList("OU=Paris," + ROOT_OU, errorDetails));
		assertEquals(1, errorDetails.size());
		assertEquals("OU=Paris," + ROOT_OU, errorDetails.get(0)[DomainSecurity.VAL]);
	}

	@Test
	void lastErrorSaysWhyACallFailed()
	{
		String unknown = "CN=Nobody,OU=Users," + DOMAIN_DN;
		assertNull(activeDirectory.getUserPropertiesByDN(unknown));
		// The rows describe the most recent failed call, indexed by DomainSecurity.KEY (the
		// argument name), VAL (its value) and MSG (the reason).
		String[][] error = activeDirectory.getLastError();
		assertEquals("userDN", error[0][DomainSecurity.KEY]);
		assertEquals(unknown, error[0][DomainSecurity.VAL]);
		assertEquals("There is no such object on the server.", error[0][DomainSecurity.MSG]);

		assertFalse(activeDirectory.authenticateUserAgainstDomain("jdoe@cce.example.com", "wrong", DOMAIN_DN));
		assertEquals("The user name or password is incorrect.", activeDirectory.getLastError()[0][DomainSecurity.MSG]);

		// A wrong admin password gives 0, the error names the admin account, and Jane's group
		// stays unchanged at 0.
		assertEquals(0, activeDirectory.assignUserToGroup(JANE, INSTANCE_DN, DomainSecurity.ICM_GROUP_SETUP, ADMIN, "wrong"));
		assertEquals(ADMIN, activeDirectory.getLastError()[0][DomainSecurity.VAL]);
		assertEquals(0, activeDirectory.getUserGroup(JANE, INSTANCE_DN));
	}
}
