package com.cisco.ccbu.cce.auth;

import static com.cisco.ccbu.cce.auth.AuthConstants.*;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

/**
 * This is a static helper with no instances. Every authenticate call probes the schema again
 * before querying.
 */
public class CCEAgentAuthenticator {

	private CCEAgentAuthenticator() {

	}

	/**
	 * Authenticate a CCEAgent from the DB using the HDS SQL "connection",
	 * agentUserName(agent id or login name), agentPassword("login password")
	 * 
	 * @param conn
	 * @param agentUserName
	 * @param agentPassword
	 * @return CCEAgent bean
	 */
	public static CCEAgent authenticate(Connection conn, String agentUserName, String agentPassword)
			throws SQLException {
		String query = "";

		// The probe result chooses both the query and the validator. The two must agree, because
		// only the 12.6+ select returns Enc2Password.
		boolean isCCE126AndAbove = doesEnc2PasswordColumnExist(conn);

		query = isCCE126AndAbove ? QUERY_PERSON : QUERY_PERSON_PRE_CCE126;

		try (PreparedStatement prst = conn.prepareStatement(query);) {
			// The same username fills all three branches: PeripheralNumber, exact LoginName, and
			// upper-cased LoginNameShadow. ICR_Globals.LoginCaseUnique decides which login branch
			// can apply.
			prst.setString(1, agentUserName);
			prst.setString(2, agentUserName);
			prst.setString(3, agentUserName);

			return validateHashAndReturnAgentBean(isCCE126AndAbove, prst, agentPassword);
		}
	}

	/**
	 * Authenticate a CCEAgent from the DB using HDS SQL "connection",
	 * agentUserName(agent id or login name), agentPassword and peripheralId
	 * 
	 * @param conn
	 * @param agentUserName
	 * @param agentPassword
	 * @param peripheralId
	 * @return CCEAgent bean
	 */

	public static CCEAgent authenticate(Connection conn, String agentUserName, String agentPassword, int peripheralId)
			throws SQLException {
		String query = "";

		boolean isCCE126AndAbove = doesEnc2PasswordColumnExist(conn);

		query = isCCE126AndAbove ? QUERY_PERSON_FOR_PERIPHERAL_ID : QUERY_PERSON_FOR_PERIPHERAL_ID_PRE_CCE126;

		try (PreparedStatement prst = conn.prepareStatement(query);) {
			prst.setString(1, agentUserName);
			prst.setString(2, agentUserName);
			prst.setString(3, agentUserName);
			// This limits the match to agents on the given peripheral.
			prst.setInt(4, peripheralId);

			return validateHashAndReturnAgentBean(isCCE126AndAbove, prst, agentPassword);
		}
	}

	/**
	 * Authenticate a CCEAgent from the DB using HDS SQL "connection", agentId,
	 * agentPassword
	 * 
	 * @param conn
	 * @param agentId
	 * @param agentPassword
	 * @return CCEAgent bean
	 */

	public static CCEAgent authenticateWithId(Connection conn, String agentId, String agentPassword)
			throws SQLException {
		String query = "";

		boolean isCCE126AndAbove = doesEnc2PasswordColumnExist(conn);

		query = isCCE126AndAbove ? QUERY_PERSON_FOR_AGENT_ID : QUERY_PERSON_FOR_AGENT_ID_PRE_CCE126;

		try (PreparedStatement prst = conn.prepareStatement(query);) {
			prst.setString(1, agentId);
			return validateHashAndReturnAgentBean(isCCE126AndAbove, prst, agentPassword);
		}
	}

	/**
	 * Check if the Enc2Password column exists in Person Table, using meta data
	 */
	private static boolean doesEnc2PasswordColumnExist(Connection conn) throws SQLException {
		DatabaseMetaData md = conn.getMetaData();
		// Null catalog and schema patterns match the table in any schema, and any returned row
		// counts as the column existing.
		try (ResultSet rs = md.getColumns(null, null, PERSON_TABLE, ENC2_PASSWORD);) {
			if (rs.next()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Validate the agent and check the string hashing algorithm MD5 or SHA 256
	 * while populating the bean
	 */
	private static CCEAgent validateAuthUsingShaOrMD5HashingAndPopulateBean(PreparedStatement prst,
			String agentPassword) throws SQLException {
		try (ResultSet rs = prst.executeQuery();) {

			// Only the first matching row is checked; any further rows are ignored.
			if (!rs.next()) {
				return null;
			}

			String enc2Password = rs.getString(ENC2_PASSWORD);
			boolean validUser;

			// A null Enc2Password means the row holds only the scheme-1 MD5 value in Password.
			if (enc2Password == null) {
				String md5Password = rs.getString(PASSWORD);
				validUser = validateWithMD5Hash(agentPassword, md5Password);
			} else {
				validUser = validateWithShaHash(agentPassword, enc2Password);
			}

			// A wrong password returns null, just as an unknown user does.
			if (!validUser) {
				return null;
			}

			// Hash validated, fetch user bean values from resultset
			return populateAgentBeanValuesFromResultSet(rs);
		}
	}

	/**
	 * Validate the agent using MD5 hash and populate the bean
	 */
	private static CCEAgent validateAuthUsingMD5HashingAndPopulateBean(PreparedStatement prst, String agentPassword)
			throws SQLException {
		try (ResultSet rs = prst.executeQuery();) {

			if (!rs.next()) {
				return null;
			}

			String md5Password = rs.getString(PASSWORD);
			boolean validUser = validateWithMD5Hash(agentPassword, md5Password);

			if (!validUser) {
				return null;
			}

			return populateAgentBeanValuesFromResultSet(rs);
		}
	}

	/**
	 * Populate the bean from resultset
	 */
	private static CCEAgent populateAgentBeanValuesFromResultSet(ResultSet rs) throws SQLException {
		CCEAgent agentBean = new CCEAgent();
		agentBean.setFirstName(rs.getString(FIRST_NAME));
		agentBean.setLastName(rs.getString(LAST_NAME));
		agentBean.setLoginName(rs.getString(LOGIN_NAME));
		agentBean.setPeripheralNumber(rs.getString(PERIPHERAL_NUMBER));
		agentBean.setPeripheralId(rs.getInt(PERIPHERAL_ID));
		agentBean.setSkillTargetId(rs.getInt(SKILL_TARGET_ID));
		agentBean.setSupervisorAgent(rs.getString(SUPERVISOR_AGENT));
		return agentBean;
	}

	/**
	 * Validate the hash for the agent according to the database schema version
	 */
	private static CCEAgent validateHashAndReturnAgentBean(boolean isCCE126AndAbove, PreparedStatement prst,
			String agentPassword) throws SQLException {

		return isCCE126AndAbove ? validateAuthUsingShaOrMD5HashingAndPopulateBean(prst, agentPassword)
				: validateAuthUsingMD5HashingAndPopulateBean(prst, agentPassword);
	}

	/**
	 * Compare the MD5 hash (encoding scheme 1) of the agent password with the
	 * stored password
	 * 
	 * @param agentPassword
	 * @param dbPassword
	 * @return true if the hashes match
	 */
	private static boolean validateWithMD5Hash(String agentPassword, String dbPassword) {
		String md5Password = getMD5Hash(agentPassword);

		// A null stored value gives false rather than an exception.
		return md5Password.equals(dbPassword);
	}

	private static boolean validateWithShaHash(String agentPassword, String dbPassword) {
		// A stored value shorter than 71 characters makes substring throw
		// StringIndexOutOfBoundsException.
		String salt = dbPassword.substring(SALT_INDEX);

		String shaPassword = getShaHash(agentPassword, salt);

		// The whole string is compared, so the prefix, the lowercase hex and the salt must all
		// match exactly.
		return shaPassword.equals(dbPassword);
	}

	/**
	 * For string encoding scheme 2
	 * 
	 * @param password
	 * @param salt
	 * @return "{enc:2}" + hex SHA-256 hash of salt + password, followed by the salt
	 */
	private static String getShaHash(String password, String salt) {
		try {

			// The salt comes before the password in the hashed input; reversing the order breaks
			// every stored hash.
			String saltedPassword = salt + password;

			// Static getInstance method is called with hashing SHA
			byte[] input = saltedPassword.getBytes(UTF_8);
			MessageDigest md1 = MessageDigest.getInstance(SHA_256_ALGORITHM);

			// digest() method called to calculate message digest of an input
			// and return array of byte
			md1.update(input);
			byte[] hashedPassword = md1.digest();

			return ENCODING_SCHEME_2 + bytesToHex(hashedPassword) + salt;
		} catch (NoSuchAlgorithmException e) {
			// Digest failures are rethrown unchecked because the callers declare only
			// SQLException.
			throw new RuntimeException(MESSAGE_DIGEST_FAILURE, e);
		}
	}

	/**
	 * For string encoding scheme 1
	 * 
	 * @param password
	 * @return "{enc:1}" + Base64 encoded MD5 hash of the password
	 */
	private static String getMD5Hash(String password) {
		try {
			MessageDigest md = MessageDigest.getInstance(MD5_ALGORITHM);
			// Characters outside ISO-8859-1 are encoded as '?' before hashing.
			byte[] inputBytes = password.getBytes(ISO_8859_1);
			byte[] md5Bytes = md.digest(inputBytes);

			// The 16 MD5 bytes give 24 Base64 characters ending in "==", so a scheme-1 value is 31
			// characters long.
			byte[] base64Bytes = java.util.Base64.getEncoder().encode(md5Bytes);

			String encoded = new String(base64Bytes, ISO_8859_1);
			return ENCODING_SCHEME_1 + encoded;

		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new RuntimeException(MESSAGE_DIGEST_FAILURE, e);
		}
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// %02x prints a negative byte unsigned (-1 gives "ff"), always as two lowercase
			// digits. The 32 SHA-256 bytes therefore give the 64 characters that SALT_INDEX relies
			// on.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
