/*
 * Fetches the plugin configuration JSON from the server for the current app identifier and
 * version, and reports the outcome only through the event dispatcher. The load callback accepts
 * only a 200 response whose callStatus.status is SUCCESS_WITH_CONTENT and whose data text parses
 * as a JSON object. In that case it stores the object and posts the load-success event. Every
 * other outcome goes through onLoadError, which clears the stored object and posts the failure
 * event. AppConfiguration reads the result through getLoadedConfiguration once the success event
 * arrives.
 */
package com.lormeren.appengine.configuration;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.http.HttpMethod;
import com.lormeren.appengine.http.IRequestCallback;
import com.lormeren.appengine.http.Request;
import com.lormeren.appengine.http.Response;
import com.lormeren.appengine.http.UrlLoader;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.log.Logger;

import org.json.JSONObject;

/**
 * Loads the JSON containing the App Engine plugin configuration from the server.
 */
public class AppConfigurationLoader
{
    /**
     * Path appended to the host from EnvironmentManager; the two %s slots take the app identifier
     * and the app version, in that order.
     */
    private static final String CONFIGURATION_URL = "/galrelio-client-service/mobile/config/APP_ENGINE/v1/%s?version=%s";
    private static final int CONNECT_TIMEOUT = 12000;
    private static final int READ_TIMEOUT = 12000;
    private JSONObject loadedConfiguration;
    private Logger logger = Logger.getLogger("AppEngine", getClass().getName());

    AppConfigurationLoader()
    {
    }

    /**
     * @return loaded configuration in a JSONObject
     */
    public JSONObject getLoadedConfiguration()
    {
        // Null until a load succeeds, and null again after any failed load.
        return loadedConfiguration;
    }

    /**
     * Loads the configuration from the server.
     */
    void load()
    {
        String url = String.format(EnvironmentManager.remoteConfigurationHost() + CONFIGURATION_URL, ApplicationInfo.getInstance().getAppIdentifier(), ApplicationInfo.getInstance().getAppVersion());
        Request request = new Request(HttpMethod.GET, url);
        request.setConnectTimeout(CONNECT_TIMEOUT);
        request.setReadTimeout(READ_TIMEOUT);
        logger.verbose("Loading request: %s", url);

        UrlLoader urlLoader = new UrlLoader(request);
        urlLoader.execute(new IRequestCallback()
        {
            @Override
            public void onResponse(Response response)
            {
                int httpStatus = response.getHttpStatus();
                if (httpStatus == 200)
                {
                    String data = response.getBody();

                    try
                    {
                        JSONObject json = new JSONObject(data);
                        // optJSONObject returns null when callStatus is missing or not an object,
                        // which is treated as a malformed reply.
                        JSONObject callStatus = json.optJSONObject("callStatus");

                        if (callStatus == null)
                        {
                            logger.error("Unexpected JSON format");
                            onLoadError();
                            return;
                        }

                        String status = callStatus.optString("status");
                        if (!status.equals("SUCCESS_WITH_CONTENT"))
                        {
                            logger.error("Received a response from the server with an invalid AppEngine configuration JSON");
                            onLoadError();
                            return;
                        }
                        // data holds the configuration as JSON text that is parsed a second time;
                        // if it is missing or not object text, the JSONObject constructor throws
                        // and the catch reports failure.
                        String configData = json.optString("data");
                        JSONObject configJson = new JSONObject(configData);

                        // Stored before posting, so an observer of the success event can already
                        // read it through getLoadedConfiguration.
                        loadedConfiguration = configJson;
                        // Inside the anonymous callback, this is the IRequestCallback instance,
                        // not the loader, so the event's sender is the callback object.
                        EventDispatcher.getInstance().postEvent("AppEngineInternalEvent_AppConfigurationLoadSuccess", this);
                    }
                    catch (Exception e)
                    {
                        // Any exception from either parse lands here, including an unexpected
                        // value type under data.
                        logger.debug("[CONFIG] Error interpreting loaded data as JSON content");
                        logger.debug("[CONFIG] Received data as string: %s", data);
                        onLoadError();
                    }
                }
                else
                {
                    logger.error("[CONFIG] Error requesting AppEngineConfigurations url. HttpStatus: " + httpStatus);
                    onLoadError();
                }
            }
        });
    }

    private void onLoadError()
    {
        // Cleared so that a configuration from an earlier call is not returned after a failure.
        loadedConfiguration = null;
        EventDispatcher.getInstance().postEvent("AppEngineInternalEvent_AppConfigurationLoadFailure", this);
    }
}
