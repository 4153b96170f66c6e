/*
 * Runs the wallboard/external client check as a health-check plugin and turns its count into an
 * OK, not-OK or execution-failed result. The service's metadata becomes the result's metadata, and
 * the count is compared with the plugin's maxExternalClients assertion.
 */
package com.cisco.ccbu.healthcheck.plugins.database;

import com.cisco.ccbu.healthcheck.beans.Plugin;
import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.plugins.HealthCheckPlugin;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.cisco.ccbu.healthcheck.utils.HealthCheckLogger;

public class WallboardClientsPlugin implements HealthCheckPlugin {

	HealthCheckLogger log = HealthCheckLogger.getInstance(WallboardClientsPlugin.class.getName());

	@Override
	public PluginResult execute(String categoryName, Plugin plugin, PluginExecProperties execProps) {
		final String logMethodName = "execute - ";

		PluginResult pluginResult = new PluginResult();

		WallboardClientsCheckService clientsService = new WallboardClientsCheckService();
		try {
			pluginResult.setMetadata(clientsService.buildExternalClientsMetadata(execProps));

			// The count is stored as an Object in the metadata, so it is read back through its
			// string form and then put back as an int.
			int numExternalClients = Integer
					.valueOf(pluginResult.getMetadata().get("externalClients").toString());
			// The assertion must be an integer string; a missing or non-numeric value throws and
			// lands in the generic catch below.
			int allowedLimit = Integer.valueOf(plugin.getAssertions().get("maxExternalClients"));

			pluginResult.addMetadata("externalClients", numExternalClients);

			// Only a count above the limit fails: with a limit of 1, one client is OK, while 3
			// clients give "Found 3 (allowed: 1)".
			if (numExternalClients > allowedLimit) {
				pluginResult.populateNotOkResult("There are more than 1 wallboard/external clients configured",
						String.format("Found %d (allowed: %d) wallboard/external clients", numExternalClients,
								allowedLimit));
			} else {
				pluginResult.populateOkResult();
			}
		} catch (HealthCheckException e) {
			log.error(String.format("%s Failed in getting wallboard/external client details", logMethodName), e);
			pluginResult.populateExecFailedResult(e.getConsoleMessage());
		} catch (Exception e) {
			log.error(String.format("%s Failed executing plugin %s", logMethodName, plugin.getName()), e);
			pluginResult.populateExecFailedResult(e.getMessage());
		}

		return pluginResult;
	}

}
