package com.cisco.ccbu.cce.auth;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * This is an interface that encapsulates constants required for the CCEAgent
 * authentication
 */
public interface AuthConstants {

	/**
	 * The SHA-256 path hashes UTF-8 bytes and the MD5 path hashes ISO-8859-1 bytes; changing
	 * either charset changes the hash of non-ASCII passwords, and stored values would stop
	 * matching.
	 */
	public static final Charset UTF_8 = StandardCharsets.UTF_8;
	
	// Constants required for validating Password
	public static final Integer SALT_INDEX = 71;
	public static final String ENCODING_SCHEME_1 = "{enc:1}";
	/**
	 * A stored scheme-2 value is this 7-character prefix, 64 hex digits of SHA-256, then the salt,
	 * so the salt starts at SALT_INDEX 71 (7 + 64).
	 */
	public static final String ENCODING_SCHEME_2 = "{enc:2}";
	/**
	 * This is a Java alias for ISO-8859-1. It is passed by name, which is why the MD5 path has to
	 * handle UnsupportedEncodingException.
	 */
	public static final String ISO_8859_1 = "8859_1";
	public static final String MD5_ALGORITHM = "MD5";
	public static final String SHA_256_ALGORITHM = "SHA-256";

	/**
	 * These names are read back by column label, so they must match the unaliased columns in the
	 * SELECT lists.
	 */
	public static final String PERSON_TABLE = "Person";
	public static final String PASSWORD = "Password";
	public static final String ENC2_PASSWORD = "Enc2Password";
	public static final String FIRST_NAME = "FirstName";
	public static final String LAST_NAME = "LastName";
	public static final String LOGIN_NAME = "LoginName";

	public static final String PERIPHERAL_NUMBER = "PeripheralNumber";
	public static final String SUPERVISOR_AGENT = "SupervisorAgent";
	public static final String PERIPHERAL_ID = "PeripheralID";
	public static final String SKILL_TARGET_ID = "SkillTargetID";

	public static final String MESSAGE_DIGEST_FAILURE = "Message digest failed for the specified algorithm";
	
	/** Starts here - Common select statement for ccbu agent */
	public static final String SELECT_DATA = "SELECT p.Password, p.Enc2Password, p.LastName, p.FirstName, \n"
			+ "p.LoginName, a.SkillTargetID, a.SupervisorAgent, a.PeripheralNumber, a.PeripheralID from Person p \n";

	// Select for versions before 12.6 (no Enc2Password column)
	public static final String SELECT_DATA_PRE_CCE126 = "SELECT p.Password, p.LastName, p.FirstName, \n"
			+ "p.LoginName, a.SkillTargetID, a.SupervisorAgent, a.PeripheralNumber, a.PeripheralID from Person p \n";
	/** ends here - Common select statement for ccbu agent */

	// Agent username may be {AgentID as PeripheralNumber/ LoginName / shadow login
	// name}
	public static final String WHERE_CLAUSE_AGENT_ID_OR_LOGIN_NAME = "INNER JOIN Agent a ON a.PersonID = p.PersonID, ICR_Globals g \n"
			+ "WHERE (a.PeripheralNumber = ? OR \n"
			+ "(g.LoginCaseUnique = 'Y' AND p.LoginName = ?) OR \n"
			+ "(g.LoginCaseUnique = 'N' AND p.LoginNameShadow = UPPER(?))) AND \n"
			+ "p.PersonID = a.PersonID AND p.LoginEnabled = 'Y' AND a.Deleted = 'N'";

	// Agent username may be {AgentID as PeripheralNumber/ LoginName / shadow login
	// name} and Peripheral ID
	public static final String WHERE_CLAUSE_PERIPHERAL_ID = "INNER JOIN Agent a ON a.PersonID = p.PersonID, ICR_Globals g \n"
			+ "WHERE (a.PeripheralNumber = ? OR \n"
			+ "(g.LoginCaseUnique = 'Y' AND p.LoginName = ?) OR \n"
			+ "(g.LoginCaseUnique = 'N' AND p.LoginNameShadow = UPPER(?))) AND \n"
			+ "a.PeripheralID = ? AND p.PersonID = a.PersonID AND p.LoginEnabled = 'Y' AND a.Deleted = 'N'";

	/**
	 * This clause binds a single parameter and matches PeripheralNumber only. The other two
	 * clauses bind the same username to placeholders 1 to 3, and the peripheral variant adds a
	 * fourth, integer placeholder.
	 */
	public static final String WHERE_CLAUSE_AGENT_ID = "INNER JOIN Agent a ON a.PersonID = p.PersonID \n"
			+ "WHERE a.PeripheralNumber = ? AND \n"
			+ "p.PersonID = a.PersonID AND p.LoginEnabled = 'Y' AND a.Deleted = 'N'";

	// Query to User/Agent table to retrieve password(12.6 and above)
	public static final String QUERY_PERSON = SELECT_DATA + WHERE_CLAUSE_AGENT_ID_OR_LOGIN_NAME;

	// Query to User/Agent table to retrieve password with peripheral id (12.6 and
	// above)
	public static final String QUERY_PERSON_FOR_PERIPHERAL_ID = SELECT_DATA + WHERE_CLAUSE_PERIPHERAL_ID;

	// Query to User/Agent table to retrieve password(12.6 and above)
	public static final String QUERY_PERSON_FOR_AGENT_ID = SELECT_DATA + WHERE_CLAUSE_AGENT_ID;

	/**
	 * Constants required for validating with missing Enc2Password column in Person
	 * table for version less than 12.6
	 */
	// Query to User/Agent table to retrieve password (before 12.6)
	public static final String QUERY_PERSON_PRE_CCE126 = SELECT_DATA_PRE_CCE126 + WHERE_CLAUSE_AGENT_ID_OR_LOGIN_NAME;

	// Query to User/Agent table to retrieve password with peripheral id (before 12.6)
	public static final String QUERY_PERSON_FOR_PERIPHERAL_ID_PRE_CCE126 = SELECT_DATA_PRE_CCE126
			+ WHERE_CLAUSE_PERIPHERAL_ID;

	/**
	 * The pre-12.6 selects have no Enc2Password column, so their results must only go through the
	 * MD5 validator; reading that label from them would throw SQLException.
	 */
	public static final String QUERY_PERSON_FOR_AGENT_ID_PRE_CCE126 = SELECT_DATA_PRE_CCE126 + WHERE_CLAUSE_AGENT_ID;
}
