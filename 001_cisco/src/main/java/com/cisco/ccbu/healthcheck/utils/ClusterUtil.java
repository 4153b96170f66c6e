package com.cisco.ccbu.healthcheck.utils;

import com.google.common.base.Optional;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Cluster Util used to find the local and the other node of the cluster in the NodeConfig entries.
 *
 */
public class ClusterUtil {

	private static HealthCheckLogger log = HealthCheckLogger.getInstance(ClusterUtil.class.getName());

	/**
	 * Gets the node id of the local node, the NodeConfig entry whose computer name is this host's name
	 * 
	 * @param isPrintOnErrStream - print errors on the error stream instead of the log
	 * @return node id, absent if the local node is not found
	 */
	public static Optional<String> getLocalNodeId(boolean isPrintOnErrStream) {
		Optional<JsonObject> localNode = getNode(ConfigUtil.getAllConfigs(ConfigAttributes.NODE_CONFIG), true);
		if (localNode.isPresent()) {
			return Optional.of(localNode.get().get(ConfigAttributes.NODE_CONFIG_NODE_ID).getAsString());
		}
		String errMsg = String.format("Unable to get the node id of %s", Constants.UCCX_HOSTNAME);
		if (isPrintOnErrStream) System.err.println(errMsg);
		else log.error(errMsg);
		return Optional.absent();
	}

	/**
	 * Gets the host name of the other node of the cluster
	 * 
	 * @param nodeCfgJsonArrayString - JSON array of the NodeConfig entries
	 * @return host name, absent if there is no other node
	 */
	public static Optional<String> getOtherNodeHostname(Optional<String> nodeCfgJsonArrayString) {
		return getOtherNodeAttribute(nodeCfgJsonArrayString, ConfigAttributes.NODE_CONFIG_COMPUTER_NAME);
	}

	/**
	 * Gets the IP address of the other node of the cluster
	 * 
	 * @param nodeCfgJsonArrayString - JSON array of the NodeConfig entries
	 * @return IP address, absent if there is no other node
	 */
	public static Optional<String> getOtherNodeIPAddress(Optional<String> nodeCfgJsonArrayString) {
		return getOtherNodeAttribute(nodeCfgJsonArrayString, ConfigAttributes.NODE_CONFIG_IP_ADDRESS);
	}

	/**
	 * Gets the fully qualified domain name of a host
	 * 
	 * @param hostname - name of the host
	 * @return FQDN, absent if the host is unknown
	 */
	public static Optional<String> getFQDN(String hostname) {
		try {
			return Optional.of(InetAddress.getByName(hostname).getCanonicalHostName());
		} catch (UnknownHostException e) {
			log.error(String.format("Unable to get the FQDN of %s", hostname), e);
			return Optional.absent();
		}
	}

	/**
	 * Gets the OVA profile of the local node
	 * 
	 * @return OVA profile type
	 * @throws HealthCheckException if the local node's OVA profile can't be read
	 */
	public static String getOVAProfileType() throws HealthCheckException {
		Optional<JsonObject> localNode = getNode(ConfigUtil.getAllConfigs(ConfigAttributes.NODE_CONFIG), true);
		if (!localNode.isPresent() || !localNode.get().has(ConfigAttributes.NODE_CONFIG_OVA_PROFILE)) {
			log.error(String.format("Unable to get the OVA profile of %s", Constants.UCCX_HOSTNAME));
			throw new HealthCheckException(HealthCheckMessages.CLUSTER_NODE_GET_ERROR);
		}
		return localNode.get().get(ConfigAttributes.NODE_CONFIG_OVA_PROFILE).getAsString();
	}

	private static Optional<String> getOtherNodeAttribute(Optional<String> nodeCfgJsonArrayString, String attribute) {
		Optional<JsonObject> otherNode = getNode(nodeCfgJsonArrayString, false);
		if (otherNode.isPresent() && otherNode.get().has(attribute)) {
			return Optional.of(otherNode.get().get(attribute).getAsString());
		}
		log.error(String.format("Unable to get %s of the other node", attribute));
		return Optional.absent();
	}

	/**
	 * Finds the NodeConfig entry of the local node, or of the other node
	 * 
	 * @param nodeCfgJsonArrayString - JSON array of the NodeConfig entries
	 * @param isLocalNode - true for the local node, false for the other node
	 * @return the NodeConfig entry, absent if not found
	 */
	private static Optional<JsonObject> getNode(Optional<String> nodeCfgJsonArrayString, boolean isLocalNode) {
		if (!nodeCfgJsonArrayString.isPresent()) return Optional.absent();
		for (JsonElement node : JsonParser.parseString(nodeCfgJsonArrayString.get()).getAsJsonArray()) {
			JsonObject nodeObj = node.getAsJsonObject();
			boolean isLocal = nodeObj.get(ConfigAttributes.NODE_CONFIG_COMPUTER_NAME).getAsString()
					.equalsIgnoreCase(Constants.UCCX_HOSTNAME);
			if (isLocal == isLocalNode) return Optional.of(nodeObj);
		}
		return Optional.absent();
	}
}
