/*
 * Loads the health check configuration from JSON files with Gson. The main config names one config
 * file per category, and each category file is read from the categories directory. getAllPlugins
 * drives the other two methods: it calls getAllCategories once, then getCategory for each listed
 * file, and flattens all plugins into one list. Every read failure is logged and rethrown as
 * HealthCheckException naming the file, so callers deal with one exception type.
 */
package com.cisco.ccbu.healthcheck.services;

import com.cisco.ccbu.healthcheck.beans.Category;
import com.cisco.ccbu.healthcheck.beans.CategoryConfigFile;
import com.cisco.ccbu.healthcheck.beans.HealthcheckConfig;
import com.cisco.ccbu.healthcheck.beans.Plugin;
import com.cisco.ccbu.healthcheck.utils.Constants;
import com.cisco.ccbu.healthcheck.utils.HealthCheckException;
import com.cisco.ccbu.healthcheck.utils.HealthCheckLogger;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.FileReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryService
{
    HealthCheckLogger log = HealthCheckLogger.getInstance(DiscoveryService.class.getName());

    /**
     * Read the category config files listed in the main health check config file.
     * 
     * @throws HealthCheckException
     */
    public List<CategoryConfigFile> getAllCategories() throws HealthCheckException
    {
        final String logMethodName = "getAllCategories - ";
        try (JsonReader reader = new JsonReader(new FileReader(Constants.HEALTH_CHECK_CONF_MAINFILE));)
        {
            // Gson maps the whole file onto HealthcheckConfig; an empty file makes fromJson return
            // null, so the size call below throws and ends in the catch.
            HealthcheckConfig configFile = new Gson().fromJson(reader, HealthcheckConfig.class);

            if (log.isInfoEnabled())
            {
                log.info(String.format("%s Fetched categories: %d", logMethodName, configFile.getCategoryConfigFiles().size()));
            }

            return configFile.getCategoryConfigFiles();

        }
        catch (Exception e)
        {
            // Missing file, malformed JSON and a null list all land here and are rethrown with the
            // main config path in the message.
            log.error(logMethodName + "Listing categories/plugins failed.", e);
            throw new HealthCheckException(e, String.format("Error while reading %s", Constants.HEALTH_CHECK_CONF_MAINFILE.toString()));
        }
    }

    /**
     * Read a single category from its config file.
     * 
     * @param categoryConfigFileName
     * @return
     * @throws HealthCheckException
     */
    public Category getCategory(String categoryConfigFileName) throws HealthCheckException
    {
        final String logMethodName = "getCategory - ";
        // The name is resolved inside the categories config directory, so callers pass a bare name
        // such as the one from getConfigFileName.
        Path filePath = Paths.get(Constants.HEALTH_CHECK_CATEGORIES_CONF_DIR, categoryConfigFileName);
        try (JsonReader reader = new JsonReader(new FileReader(filePath.toFile())))
        {
            return new Gson().fromJson(reader, Category.class);
        }
        catch (Exception e)
        {
            log.error(logMethodName + "Listing categories/plugins failed.", e);
            throw new HealthCheckException(e, String.format("Error while reading %s", categoryConfigFileName));
        }
    }

    /**
     * Collect the plugins of all categories.
     * 
     * @throws HealthCheckException
     */
    public List<Plugin> getAllPlugins() throws HealthCheckException
    {
        final String logMethodName = "getAllPlugins - ";
        List<Plugin> plugins = new ArrayList<>();
        try
        {

            // One failing category file aborts the whole listing; no partial list is returned.
            List<CategoryConfigFile> categoriesList = getAllCategories();
            for (CategoryConfigFile categoryConfigFile : categoriesList)
            {
                String categoryFileName = categoryConfigFile.getConfigFileName();
                Category category = getCategory(categoryFileName);
                // Plugins are appended in category order, and duplicates across categories are
                // kept.
                plugins.addAll(category.getPlugins());
            }

            return plugins;
        }
        catch (HealthCheckException e)
        {
            log.error(logMethodName + "Listing categories/plugins failed.", e);
            // The cause is already a HealthCheckException from the calls above; it is wrapped once
            // more with a plugin-level message.
            throw new HealthCheckException(e, "Error in listing plugins");
        }
    }
}
