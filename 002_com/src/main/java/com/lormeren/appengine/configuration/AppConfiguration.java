/*
 * Builds the plugin configuration table at startup and then asks AppConfigurationLoader for a
 * newer copy from the server. The table comes from the saved configuration, or from the default
 * resource when there is none or the app is set to load only the onboard one. The constructor
 * registers two observers before starting the load, so the loader's success or failure event
 * reaches onLoadSuccess or onLoadFailure. Each of those removes both observers, so only the first
 * result is handled. Both paths end in configLoaded, which marks the remote load complete and
 * posts AppEngineInternalEvent_AppConfigurationAvailable. configForPlugin then picks which map to
 * read from forceOnboardVersion, the completion flag and the caller's lastValid argument.
 */
package com.lormeren.appengine.configuration;

import com.lormeren.appengine.configuration.builders.PluginConfigurationBuilder;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.utils.FileManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfiguration
{
    /**
     * Set by the constructor when the default resource had to be used; while true, configForPlugin
     * reads only lastValidConfiguration, whatever the remote result.
     */
    boolean forceOnboardVersion = false;

    private IEventObserver appConfigurationLoadSuccess = new IEventObserver()
    {
        @Override
        public void notifyEvent(Event event)
        {
            onLoadSuccess();
        }
    };

    private IEventObserver appConfigurationLoadFailure = new IEventObserver()
    {
        @Override
        public void notifyEvent(Event event)
        {
            onLoadFailure();
        }
    };

    private final Logger logger = Logger.getLogger("AppEngine", getClass().getName());
    private AppConfigurationLoader loader;
    /**
     * Starts empty; onLoadSuccess fills it from the loaded configuration, while onLoadFailure makes
     * it refer to the same map as lastValidConfiguration, not a copy.
     */
    private Map<String, PluginConfiguration> pluginConfigurations;
    /**
     * Filled once by the constructor from the local JSON, keyed by each plugin's identifier; a
     * later entry with the same identifier replaces an earlier one.
     */
    private Map<String, PluginConfiguration> lastValidConfiguration;
    private JSONArray counterDefinitions;
    boolean remoteConfigurationLoadComplete;
    private String application;
    private String gameName;

    public AppConfiguration()
    {
        // Add listeners
        EventDispatcher.getInstance().addObserver("AppEngineInternalEvent_AppConfigurationLoadSuccess", appConfigurationLoadSuccess);
        EventDispatcher.getInstance().addObserver("AppEngineInternalEvent_AppConfigurationLoadFailure", appConfigurationLoadFailure);

        // Initialize members
        pluginConfigurations = new HashMap<String, PluginConfiguration>();
        lastValidConfiguration = new HashMap<String, PluginConfiguration>();
        remoteConfigurationLoadComplete = false;
        counterDefinitions = new JSONArray();
        application = ApplicationInfo.getInstance().getAppIdentifier();
        gameName = ApplicationInfo.getInstance().getGameName();

        // Local configuration file
        JSONObject localConfiguration = FileManager.readConfigurationFile();

        // Either condition sends the constructor to the default resource and sets
        // forceOnboardVersion, so the app keeps using that onboard content even after the server
        // answers.
        if (localConfiguration == null || ApplicationInfo.getInstance().isLoadOnlyOnBoard())
        {
            // When there is no local configuration or the app runs only with the onboarded configuration we use always the default resource file
            forceOnboardVersion = true;
            logger.debug("[CONFIG] Previously used configuration not found, reading DEFAULT configuration file:");
            logger.debug(FileManager.APPLICATION_DEFAULT_CONFIGURATION_FILENAME);
            localConfiguration = FileManager.readDefaultConfigurationFile();
        }
        else
        {
            // When there IS a local configuration we use the saved version
            logger.debug("[CONFIG] Using AppEngine LAST valid configuration SAVED");
        }

        // If no configuration file exists
        if (localConfiguration == null)
        {
            // Reached only when neither the saved nor the default configuration could be read; the
            // object cannot be built without one of them.
            throw new RuntimeException("[CONFIG] AppEngine default configuration file not found");
        }

        try
        {
            logger.debug("[CONFIG] Printing AppEngine configuration loaded:");
            // toString(3) pretty-prints with three spaces per level; the JSONException it may
            // throw is only logged, so a dump failure never stops construction.
            String dump = localConfiguration.toString(3); // 3 = indent level
            logger.debug(dump);
        }
        catch (JSONException e)
        {
            logger.debug("[CONFIG] Could not print AppEngine configuration in use.", e.getMessage());
        }

        // Parses the configurations
        try
        {
            // Parse the counter definitions
            counterDefinitions = localConfiguration.optJSONArray("counters");

            // Parse the plugins definitions
            JSONArray plugins = localConfiguration.getJSONArray("plugins");
            // counterDefinitions came from optJSONArray, which returns null when "counters" is
            // missing or not an array, so getCounterDefinitions can return null; a JSONException
            // from getJSONArray or from any entry ends parsing, keeping the plugins already added.
            for (int i = 0; i < plugins.length(); i++)
            {
                JSONObject json = plugins.getJSONObject(i);
                PluginConfiguration pluginConfig = PluginConfigurationBuilder.fromJSON(json);
                lastValidConfiguration.put(pluginConfig.getIdentifier(), pluginConfig);
            }
        }
        catch (JSONException e)
        {
            // Parse errors are logged and swallowed, so construction continues with whatever was
            // parsed and still starts the remote load.
            logger.error(e, "Error loading configuration - invalid JSON - %s", e.getMessage());
        }

        ApplicationInfo.getInstance().saveLastVersionConfigurated();

        // Requests the latest version of the configuration file from the server
        loader = new AppConfigurationLoader();
        // The observers were registered at the top of the constructor, before this call, so a
        // result the loader posts is not missed.
        loader.load();
    }

    private void onLoadSuccess()
    {
        EventDispatcher.getInstance().removeObserver("AppEngineInternalEvent_AppConfigurationLoadSuccess", appConfigurationLoadSuccess);
        EventDispatcher.getInstance().removeObserver("AppEngineInternalEvent_AppConfigurationLoadFailure", appConfigurationLoadFailure);
        logger.info("Configuration loaded successfully");

        // Updates the last local configuration file saved
        FileManager.saveConfigurationFile(loader.getLoadedConfiguration());
        try
        {
            JSONArray plugins = loader.getLoadedConfiguration().getJSONArray("plugins");
            for (int i = 0; i < plugins.length(); i++)
            {
                PluginConfiguration pluginConfig = PluginConfigurationBuilder.fromJSON(plugins.getJSONObject(i));
                pluginConfigurations.put(pluginConfig.getIdentifier(), pluginConfig);
            }
        }
        catch (JSONException e)
        {
            logger.error(e, "Error reading loaded configuration - invalid JSON - %s", e.getMessage());
        }

        configLoaded();
    }

    private void onLoadFailure()
    {
        EventDispatcher.getInstance().removeObserver("AppEngineInternalEvent_AppConfigurationLoadSuccess", appConfigurationLoadSuccess);
        EventDispatcher.getInstance().removeObserver("AppEngineInternalEvent_AppConfigurationLoadFailure", appConfigurationLoadFailure);
        logger.info("[CONFIG] Loading configuration file failed; using last valid configuration");
        // Aliases the two fields to one map, so the non-lastValid branch of configForPlugin yields
        // the same entries as the lastValid branch.
        pluginConfigurations = lastValidConfiguration;
        configLoaded();
    }

    private void configLoaded()
    {
        // Set before posting, so observers of the availability event that call configForPlugin
        // already see the load as complete.
        remoteConfigurationLoadComplete = true;
        EventDispatcher.getInstance().postEvent("AppEngineInternalEvent_AppConfigurationAvailable", this);
    }

    @Deprecated
    public String getApplication()
    {
        return application;
    }

    @Deprecated
    public String getGameName()
    {
        return gameName;
    }

    public JSONArray getCounterDefinitions()
    {
        return counterDefinitions;
    }

    public PluginConfiguration configForPlugin(String identifier, boolean lastValid)
    {
        PluginConfiguration pluginConfiguration;

        // Example: before any result, or with forceOnboardVersion true, configForPlugin("x",
        // false) reads lastValidConfiguration; after a result with the flag false, it reads
        // pluginConfigurations.
        if (!remoteConfigurationLoadComplete || forceOnboardVersion || lastValid)
        {
            pluginConfiguration = lastValidConfiguration.get(identifier);
        }
        else
        {
            pluginConfiguration = pluginConfigurations.get(identifier);
        }

        if (pluginConfiguration == null)
        {
            // An unknown identifier gets a fresh PluginConfiguration built from the identifier
            // alone; it is not stored, so each call returns a new instance and the method never
            // returns null.
            pluginConfiguration = new PluginConfiguration(identifier);
        }

        return pluginConfiguration;
    }
}
