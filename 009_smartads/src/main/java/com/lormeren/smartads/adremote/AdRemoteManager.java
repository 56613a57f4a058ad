/*
 * A lazy singleton. init sends one GET request from AsyncTask's background pool, fills
 * configurationData only on HTTP 200 with a body that parses, then posts the outcome to the
 * listener on the activity's UI thread. getConfigurationData returns null until a fetch succeeds,
 * and a later failed fetch keeps the last good data.
 */
package com.lormeren.smartads.adremote;

import android.app.Activity;
import android.os.AsyncTask;

import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adremote.data.BannerConfigurationData;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the ad configuration of the app, country and app version from the configuration server,
 * off the main thread, and reports on the main thread whether it came.
 */
public class AdRemoteManager {

	public interface AdRemoteManagerListener {
		void onReceiveCallback(boolean success);
	}

	private static AdRemoteManager instance;

	private BannerConfigurationData configurationData;

	/**
	 * Synchronized, so that threads calling at the same time share one instance.
	 */
	public static synchronized AdRemoteManager instance() {
		if (instance == null) {
			instance = new AdRemoteManager();
		}
		return instance;
	}

	public void init(final Activity activity, final String mobileApp, final AdRemoteManagerListener listener) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				HttpURLConnection connection = null;
				try {
					// Each placeholder value is URL-encoded before it goes into the production URL
					// template.
					String url = AdManager.PRODUCTION_TAG_URL
							.replace("{APP_NAME}", URLEncoder.encode(mobileApp, "UTF-8"))
							.replace("{COUNTRY}", URLEncoder.encode(SmartAdsInformationHelper.getCountry(), "UTF-8"))
							.replace("{APP_VERSION}", URLEncoder.encode(String.valueOf(SmartAdsInformationHelper.getAppVersion(activity)), "UTF-8"));
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);

					// A status other than 200 ends with success false, without raising an
					// exception.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						StringBuilder body = new StringBuilder();
						BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
						String line;
						while ((line = reader.readLine()) != null) {
							// readLine drops line breaks, so one is added back after each line.
							body.append(line).append('\n');
						}
						reader.close();
						// If parsing throws, the catch leaves success false and the previous data
						// unchanged.
						configurationData = new BannerConfigurationData(body.toString());
						success = true;
					}
				} catch (Exception e) {
					SmartAdsInformationHelper.instance().log(String.format("(%s) configuration not loaded: %s", AdRemoteManager.class.getName(), e));
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				final boolean result = success;
				// Any failure caught above still reaches the listener, with false, on the UI
				// thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onReceiveCallback(result);
					}
				});
			}
		});
	}

	public BannerConfigurationData getConfigurationData() {
		return configurationData;
	}
}
