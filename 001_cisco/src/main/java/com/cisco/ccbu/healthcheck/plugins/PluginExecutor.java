package com.cisco.ccbu.healthcheck.plugins;

import com.cisco.ccbu.healthcheck.beans.Plugin;
import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.beans.PluginResult;
import com.cisco.ccbu.healthcheck.utils.HealthCheckLogger;

/**
 * Wraps one plugin so every run is logged at start and end, and the result always carries the
 * plugin and category names.
 */
public class PluginExecutor {

	private static HealthCheckLogger log = HealthCheckLogger.getInstance(PluginExecutor.class.getName());

	protected HealthCheckPlugin healthPlugin;

	/**
	 * Constructor to build the plugin
	 * 
	 * @param pluginObj - the plugin to be executed
	 */
	public PluginExecutor(HealthCheckPlugin pluginObj) {
		this.healthPlugin = pluginObj;
	}

	/**
	 * Executes the plugin
	 * 
	 * @param categoryName - category of execution
	 * @param plugin - the plugin
	 * @param execProps - Plugin execution properties
	 * @return Plugin result
	 */
	public PluginResult execute(String categoryName, Plugin plugin, PluginExecProperties execProps) {
		PluginResult pluginResult;
		String logMethodName = "execute - ";

		log.info(String.format("%s Start executing plugin %s", logMethodName, plugin.getName()));

		pluginResult = healthPlugin.execute(categoryName, plugin, execProps);

		// Any plugin or category name the plugin set itself is overwritten here. A null result
		// from the plugin fails at this point.
		pluginResult = addPluginInfo(pluginResult, categoryName, plugin.getName());

		log.info(String.format("%s Completed executing plugin %s", logMethodName, plugin.getName()));

		return pluginResult;
	}

	/**
	 * Adds the plugin information to the result
	 * 
	 * @param pluginResult - the plugin result
	 * @param categoryName - category of execution
	 * @param pluginName - name of the plugin
	 * @return Updated plugin result
	 */
	public PluginResult addPluginInfo(PluginResult pluginResult, String categoryName, String pluginName) {

		// The result is changed in place and the same instance is returned.
		pluginResult.setPluginName(pluginName);
		pluginResult.setCategoryName(categoryName);

		return pluginResult;
	}
}
