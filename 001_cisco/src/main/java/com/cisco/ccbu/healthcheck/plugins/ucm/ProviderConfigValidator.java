/*
 * Dispatch is an exact string match of the first argument against the two plugin names, with the
 * second argument used as the category. An unrecognised name still produces an exec-failed
 * PluginResult, which is printed like any plugin result.
 */
package com.cisco.ccbu.healthcheck.plugins.ucm;

import com.cisco.ccbu.healthcheck.beans.Plugin;
import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.plugins.HealthCheckPlugin;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.google.gson.Gson;

/**
 * Runs the provider configuration plugin (Telephony or RmCm) named in the arguments
 * and prints its result as JSON.
 */
public class ProviderConfigValidator {

	private static final String JTAPI_PLUGIN_NAME = "Telephony Provider (JTAPI) Configuration";
	private static final String RMCM_PLUGIN_NAME = "RmCm Provider Configuration";
	private static final String INVALID_UCM_PLUGIN_ERROR_MSG = "Invalid Unified CM Plugin Name";

	public static void main(String[] args) {
		// Both arguments are required; with fewer, indexing throws ArrayIndexOutOfBoundsException
		// before any JSON is printed.
		String pluginName = args[0];
		String categoryName = args[1];
		PluginExecProperties execProps = null;
		PluginResult pluginResult;
		Plugin providerPlugin = new Plugin();
		providerPlugin.setName(args[0]);

		try {
			execProps = new PluginExecProperties();
		} catch (HealthCheckException e) {
			System.out.println("Failed to set execution properties");
		}
		if (JTAPI_PLUGIN_NAME.equals(pluginName)) {
			HealthCheckPlugin jtapiConfigPlugin = new JTAPIConfigPlugin();
			pluginResult = jtapiConfigPlugin.execute(categoryName, providerPlugin, execProps);

		} else if (RMCM_PLUGIN_NAME.equals(pluginName)) {
			HealthCheckPlugin rmCmConfigPlugin = new RmCmConfigPlugin();
			pluginResult = rmCmConfigPlugin.execute(categoryName, providerPlugin, execProps);

		} else {
			pluginResult = new PluginResult();
			pluginResult.setCategoryName(categoryName);
			pluginResult.setPluginName(pluginName);
			pluginResult.populateExecFailedResult(INVALID_UCM_PLUGIN_ERROR_MSG);
		}

		System.out.println(new Gson().toJson(pluginResult));
	}
}
