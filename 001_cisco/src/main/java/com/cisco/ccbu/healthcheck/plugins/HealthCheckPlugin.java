package com.cisco.ccbu.healthcheck.plugins;

import com.cisco.ccbu.healthcheck.beans.Plugin;
import com.cisco.ccbu.healthcheck.beans.PluginExecProperties;
import com.cisco.ccbu.healthcheck.beans.PluginResult;

/**
 * Implementations must return a non-null PluginResult, because PluginExecutor stamps plugin and
 * category names onto it without checking.
 */
public interface HealthCheckPlugin {

	/**
	 * Executes the plugin to get the health details of the service
	 * 
	 * @param categoryName The category for which plugin is executed
	 * @param plugin The plugin to be executed
	 * @param execProps Plugin execution properties
	 * @return PluginResult - result of plugin execution
	 */
	public PluginResult execute(String categoryName, Plugin plugin, PluginExecProperties execProps);
}
