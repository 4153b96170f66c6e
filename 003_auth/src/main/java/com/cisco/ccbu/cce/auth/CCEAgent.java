package com.cisco.ccbu.cce.auth;

/**
 * POJO for agent data model
 */
public class CCEAgent {
	/**
	 * An instance is filled only after the password has matched. The setters are protected, so
	 * code outside this package can only read it. ResultSet.getInt gives 0 for SQL NULL, so the
	 * two int ids show 0 in that case.
	 */
	private int skillTargetId;
	private int peripheralId;
	private String supervisorAgent;
	private String firstName;
	private String lastName;
	private String loginName;
	/**
	 * This holds the agent ID that the queries compare with the username parameter, kept as text.
	 */
	private String peripheralNumber;

	/**
	 * Returns the skillTargetId
	 * 
	 * @return the skillTargetId
	 */
	public int getSkillTargetId() {
		return skillTargetId;
	}

	/**
	 * Sets the skillTargetId
	 * 
	 * @param skillTargetId
	 *            the skillTargetId
	 */
	protected void setSkillTargetId(int skillTargetId) {
		this.skillTargetId = skillTargetId;
	}

	/**
	 * Returns the peripheralId
	 * 
	 * @return the peripheralId
	 */
	public int getPeripheralId() {
		return peripheralId;
	}

	/**
	 * Sets the peripheralId
	 * 
	 * @param peripheralId
	 *            the peripheralId
	 */
	protected void setPeripheralId(int peripheralId) {
		this.peripheralId = peripheralId;
	}

	/**
	 * Returns the supervisorAgent
	 * 
	 * @return the supervisorAgent
	 */
	public String getSupervisorAgent() {
		return supervisorAgent;
	}

	/**
	 * Sets the supervisorAgent
	 * 
	 * @param supervisorAgent
	 *            the supervisorAgent
	 */
	protected void setSupervisorAgent(String supervisorAgent) {
		this.supervisorAgent = supervisorAgent;
	}

	/**
	 * Returns the firstName
	 * 
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * Sets the firstName
	 * 
	 * @param firstName
	 *            the firstName
	 */
	protected void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * Returns the lastName
	 * 
	 * @return the lastName
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * Sets the lastName
	 * 
	 * @param lastName
	 *            the lastName
	 */
	protected void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Returns the loginName
	 * 
	 * @return the loginName
	 */
	public String getLoginName() {
		return loginName;
	}

	/**
	 * Sets the loginName
	 * 
	 * @param loginName
	 *            the loginName
	 */
	protected void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	/**
	 * Returns the peripheralNumber
	 * 
	 * @return the peripheralNumber
	 */
	public String getPeripheralNumber() {
		return peripheralNumber;
	}

	/**
	 * Sets the peripheralNumber
	 * 
	 * @param peripheralNumber
	 *            the peripheralNumber
	 */
	protected void setPeripheralNumber(String peripheralNumber) {
		this.peripheralNumber = peripheralNumber;
	}

}
