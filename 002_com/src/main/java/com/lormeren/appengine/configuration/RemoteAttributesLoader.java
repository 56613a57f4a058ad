/*
 * Requests the remote attributes for the current app identifier and version, and turns the reply's
 * data array of key/value objects into a map. Only a 200 response with callStatus.status
 * SUCCESS_WITH_CONTENT and a well-formed array posts RemoteAttributesEvent_LoadSuccess. Every
 * other case, including SUCCESS_WITHOUT_CONTENT and any parse exception, posts
 * RemoteAttributesEvent_LoadFailure. RemoteAttributes reads the map through getKeyValuePairs after
 * the success event.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class RemoteAttributesLoader {

    /**
     * Appended to the host from EnvironmentManager; the %s slots take the app identifier and the
     * app version, in that order.
     */
    private static final String REMOTE_CONFIG_URL = "/galrelio-client-service/mobile/config/REMOTE_CONFIG/v1/%s?version=%s";
    private static final int CONNECT_TIMEOUT = 12000;
    private static final int READ_TIMEOUT = 12000;

    private Logger logger = Logger.getLogger("AppEngine", getClass().getName());
    private Map<String, String> keyValuePairs = null;

    void load(){
        String url = String.format(EnvironmentManager.remoteAttributesHost() + REMOTE_CONFIG_URL, ApplicationInfo.getInstance().getAppIdentifier(), ApplicationInfo.getInstance().getAppVersion());

        Request request = new Request(HttpMethod.GET, url);
        request.setConnectTimeout(CONNECT_TIMEOUT);
        request.setReadTimeout(READ_TIMEOUT);

        logger.verbose("Loading request: %s", url);
        UrlLoader urlLoader = new UrlLoader(request);
        urlLoader.execute(new IRequestCallback() {
			@Override
			public void onResponse(Response response) {
				if (response.getHttpStatus() == 200) {
					String data = response.getBody();
					try {
						JSONObject json = new JSONObject(data);
						JSONObject callStatus = json.optJSONObject("callStatus");
						
						if (callStatus == null) {
							logger.error("Received JSON has an unknown format!");
							onLoadError();
							return;
						}
						
						// Unlike optString, getString throws when status is missing, and the catch
						// turns that into a failure.
						String status = callStatus.getString("status");
						if ("SUCCESS_WITH_CONTENT".equals(status)) {
							JSONArray attributes = json.getJSONArray("data");
							
							// The new map replaces any earlier one before the loop; if an entry
							// lacks key or value, getString throws and the failure event is posted
							// with this partial map left in the field.
							keyValuePairs = new HashMap<String, String>(attributes.length() + 1);
							for (int i = 0; i < attributes.length(); i++) {
								JSONObject attr = attributes.getJSONObject(i);
								// Keys are stored exactly as received, and a repeated key keeps
								// the later value; RemoteAttributes upper-cases the keys it looks
								// up.
								keyValuePairs.put(attr.getString("key"), attr.getString("value"));
							}
							
							// Here this is the callback object, not the loader.
							EventDispatcher.getInstance().postEvent("RemoteAttributesEvent_LoadSuccess", this);
						} else if ("SUCCESS_WITHOUT_CONTENT".equals(status)) {
							logger.warn("Received JSON with empty content!");
							onLoadError();
						} else {
							logger.warn("Received a response with an ERROR status");
							onLoadError();
						}
					} catch (Exception e) {
						logger.error(e, "Error interpreting loaded data as JSON content");
                        logger.error("Received data as string: %s", data);
                        onLoadError();
					}
				} else {
					logger.error("Error requesting RemoteAttributes url. HttpStatus: " + response.getHttpStatus());
					onLoadError();
				}
			}
		});
    }

    Map<String, String> getKeyValuePairs() {
        return keyValuePairs;
    }

    private void onLoadError() {
        // The map from an earlier successful load is not cleared here.
        EventDispatcher.getInstance().postEvent("RemoteAttributesEvent_LoadFailure", this);
    }
}
