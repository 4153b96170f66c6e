package com.cisco.ccbu.cce.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.hds.Hds;

/** Agent authentication against the HDS stand-in, in the 12.6 schema and the one before it. */
class CCEAgentAuthenticatorTest {

	private static final String PASSWORD = "Welcome#1";
	/**
	 * Static, so it counts across the per-test instances; each database gets a fresh name (hds0,
	 * hds1, ...) and no test sees another's rows.
	 */
	private static int databases;

	private Connection conn;

	/** An HDS database holding Jane Doe, agent 1001 on peripheral 5000, with the given password hashes. */
	private Connection hds(boolean cce126, String enc1Password, String enc2Password) throws Exception {
		conn = Hds.open("hds" + databases++, cce126);
		Hds.addAgent(conn, "Jane", "Doe", "jdoe", enc1Password, enc2Password, "1001", 5000);
		return conn;
	}

	private void sql(String statement) throws Exception {
		try (Statement stmt = conn.createStatement()) {
			stmt.executeUpdate(statement);
		}
	}

	@AfterEach
	void close() throws Exception {
		conn.close();
	}

	@Test
	void enc2PasswordByAgentIdLoginNameOrShadowLoginName() throws Exception {
		// Both hashes are set and only the enc2 one is accepted: the enc1 password "old" is
		// rejected.
		hds(true, Hds.enc1("old"), Hds.enc2(PASSWORD, "5ca4bddbf36d6f2d"));

		CCEAgent agent = CCEAgentAuthenticator.authenticate(conn, "1001", PASSWORD);
		assertEquals("Jane", agent.getFirstName());
		assertEquals("jdoe", agent.getLoginName());
		assertEquals(5000, agent.getPeripheralId());
		assertEquals("N", agent.getSupervisorAgent());
		assertNull(CCEAgentAuthenticator.authenticate(conn, "1001", "old"));

		// The login name matches regardless of case until ICR_Globals.LoginCaseUnique is set to
		// 'Y'; after that only the exact case is accepted.
		assertNotNull(CCEAgentAuthenticator.authenticate(conn, "JDoe", PASSWORD));
		sql("UPDATE ICR_Globals SET LoginCaseUnique = 'Y'");
		assertNull(CCEAgentAuthenticator.authenticate(conn, "JDoe", PASSWORD));
		assertNotNull(CCEAgentAuthenticator.authenticate(conn, "jdoe", PASSWORD));
	}

	@Test
	void enc1PasswordWhereEnc2PasswordIsNull() throws Exception {
		// With no enc2 hash the enc1 hash is checked, so the right password passes and a wrong one
		// gives null.
		hds(true, Hds.enc1(PASSWORD), null);

		assertEquals("Doe", CCEAgentAuthenticator.authenticate(conn, "jdoe", PASSWORD).getLastName());
		assertNull(CCEAgentAuthenticator.authenticate(conn, "jdoe", "wrong"));
	}

	@Test
	void preCce126SchemaChecksTheEnc1Password() throws Exception {
		hds(false, Hds.enc1(PASSWORD), null);

		assertEquals("1001", CCEAgentAuthenticator.authenticate(conn, "jdoe", PASSWORD).getPeripheralNumber());
		assertNull(CCEAgentAuthenticator.authenticate(conn, "jdoe", "wrong"));
	}

	@Test
	void disabledOrDeletedAgentIsNotAuthenticated() throws Exception {
		// The password is right in both cases, so the nulls come only from LoginEnabled = 'N' and
		// then from Deleted = 'Y'.
		hds(true, null, Hds.enc2(PASSWORD, "0a1b2c3d"));
		sql("UPDATE Person SET LoginEnabled = 'N'");
		assertNull(CCEAgentAuthenticator.authenticate(conn, "jdoe", PASSWORD));

		sql("UPDATE Person SET LoginEnabled = 'Y'");
		sql("UPDATE Agent SET Deleted = 'Y'");
		assertNull(CCEAgentAuthenticator.authenticate(conn, "jdoe", PASSWORD));
	}

	@Test
	void peripheralIdFiltersTheAgent() throws Exception {
		hds(false, Hds.enc1(PASSWORD), null);

		// The fourth argument restricts the match to that peripheral: 5000 finds the agent, 5001
		// does not.
		assertEquals(5000, CCEAgentAuthenticator.authenticate(conn, "jdoe", PASSWORD, 5000).getPeripheralId());
		assertNull(CCEAgentAuthenticator.authenticate(conn, "jdoe", PASSWORD, 5001));
	}

	@Test
	void authenticateWithIdTakesTheAgentIdOnly() throws Exception {
		hds(true, null, Hds.enc2(PASSWORD, "0a1b2c3d"));

		assertEquals("jdoe", CCEAgentAuthenticator.authenticateWithId(conn, "1001", PASSWORD).getLoginName());
		// authenticateWithId matches the agent id only, so the login name gives null even with the
		// right password.
		assertNull(CCEAgentAuthenticator.authenticateWithId(conn, "jdoe", PASSWORD));
	}
}
