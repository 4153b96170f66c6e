package com.cisco.ccbu.cce.auth.example;

import com.cisco.ccbu.cce.auth.CCEAgent;
import com.cisco.ccbu.cce.auth.CCEAgentAuthenticator;

import java.sql.Connection;

import standin.hds.Hds;

/**
 * Example: stores an agent with an {enc:2} password in the HDS database (its stand-in, see README.md) and
 * authenticates the agent by login name.
 */
public class AgentAuthenticationExample {

	public static void main(String[] args) throws Exception {
		try (Connection conn = Hds.open("hds", true)) {
			Hds.addAgent(conn, "Jane", "Doe", "jdoe", null, Hds.enc2("Welcome#1", "5c1e9a7f3b2d4e60"), "1001", 5000);

			CCEAgent agent = CCEAgentAuthenticator.authenticate(conn, "jdoe", "Welcome#1");
			System.out.println(String.format("jdoe authenticated: %s %s, agent %s on peripheral %d, skill target %d",
					agent.getFirstName(), agent.getLastName(), agent.getPeripheralNumber(), agent.getPeripheralId(),
					agent.getSkillTargetId()));

			System.out.println("jdoe with a wrong password: " + CCEAgentAuthenticator.authenticate(conn, "jdoe", "wrong"));
		}
	}
}
