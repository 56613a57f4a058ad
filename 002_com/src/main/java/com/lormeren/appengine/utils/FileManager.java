/*
 * Static helpers that read and write app files on Android: byte and JSON files in the app's
 * internal files or cache directory, plus read-only files bundled as raw resources or assets.
 * Every internal path is built by createFilePath from AppEngine's application context, so
 * AppEngine.instance() must be ready before any call. Each named wrapper ties one kind of data to
 * one filename constant: usage state, downloaded configuration and app attributes live in the
 * files directory, while default configuration, environment, privacy and default attributes are
 * looked up as a raw resource first and then as an asset. Most readers log failures and return
 * null instead of throwing.
 */
package com.lormeren.appengine.utils;

import android.content.Context;
import android.content.res.Resources;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.privacymanager.jsonmodel.CountryRegulationOld;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManager {

    /**
     * path and cache must be non-null, because path.equals and unboxing cache would throw.
     * Example: ("a.json", "", false) gives <filesDir>/a.json and ("a.json", "sub", true) gives
     * <cacheDir>/sub/a.json.
     */
    private static String createFilePath(String filename, String path, Boolean cache) {
        Context context = AppEngine.instance().getApplicationContext();

        if (path.equals("")) {
            if (cache) {
                return context.getCacheDir().getPath() + "/" + filename;
            } else {
                return context.getFilesDir().getPath() + "/" + filename;
            }
        } else {
            if (cache) {
                return context.getCacheDir().getPath() + "/" + path + "/" + filename;
            } else {
                return context.getFilesDir().getPath() + "/" + path + "/" + filename;
            }
        }
    }

    /**
     * Overwrites any existing file. FileOutputStream does not create missing directories, so a
     * subdirectory named by path must already exist or the call throws.
     */
    public static void saveFile(String filename, String path, byte[] data, Boolean cache) throws IOException {
        String filePath = createFilePath(filename, path, cache);
        File file = new File(filePath);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(data);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * A missing file throws FileNotFoundException, which is an IOException; the JSON readers below
     * catch it and return null.
     */
    public static byte[] readFile(String filename, String path, Boolean cache) throws IOException {
        String filePath = createFilePath(filename, path, cache);
        File file = new File(filePath);
        FileInputStream fis = new FileInputStream(file);
        byte[] data = new byte[fis.available()];
        fis.read(data);
        fis.close();
        return data;
    }

    public static boolean fileExists(String filename, String path, Boolean cache) {
        String filePath = createFilePath(filename, path, cache);
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Write errors are logged and swallowed, so callers cannot tell whether the save worked.
     * FileWriter truncates any earlier content.
     */
    public static void saveJsonFile(String filename, String path, String jsonString, Boolean cache) {
        try {
            FileWriter file = new FileWriter(createFilePath(filename, path, cache));
            try {
                file.write(jsonString);
                file.flush();
            } finally {
                file.close();
            }
        } catch (IOException e) {
            logger.error(e, e.getMessage());
        }
    }

    /**
     * Returns null in two cases: a missing or unreadable file, logged only at debug level, and
     * content that is not a JSON object, logged as an error. The bytes are decoded with the
     * platform default charset.
     */
    public static JSONObject readJsonFile(String filename, String path, Boolean cache) {
        JSONObject result = null;

        try {
            byte[] rawJSON = readFile(filename, path, cache);
            result = new JSONObject(new String(rawJSON));
        } catch (IOException ex) {
            logger.debug(ex.getMessage());
        } catch (JSONException ex) {
            logger.error(ex, ex.getMessage());
        }

        return result;
    }

    /**
     * jsonObject must be non-null, because toString is called on it before anything is written.
     */
    public static void saveJsonFile(String filename, String path, JSONObject jsonObject, Boolean cache) {
        String jsonString = jsonObject.toString();
        saveJsonFile(filename, path, jsonString, cache);
    }

    public static void saveApplicationStateFile(JSONObject data) {
        FileManager.saveJsonFile(APPLICATION_STATE_FILENAME, "", data, false);
    }

    /**
     * Same steps as readJsonFile on usage.json in the files directory, but both failure cases are
     * logged as warnings and return null.
     */
    public static JSONObject readApplicationStateFile() {
        JSONObject result = null;
        try {
            byte[] rawJSON = readFile(APPLICATION_STATE_FILENAME, "", false);
            result = new JSONObject(new String(rawJSON));
        } catch (IOException ex) {
            logger.warn(ex.getMessage());
        } catch (JSONException ex) {
            logger.warn(ex.getMessage());
        }
        return result;
    }

    public static JSONObject readConfigurationFile() {
        return FileManager.readJsonFile(APPLICATION_CONFIGURATION_FILENAME, "", false);
    }

    public static void saveConfigurationFile(JSONObject data) {
        FileManager.saveJsonFile(APPLICATION_CONFIGURATION_FILENAME, "", data, false);
    }

    /**
     * Looks up the raw resource by the name without its extension ("environment") and only then
     * falls back to the asset under the full filename. It returns null if neither exists or the
     * text is not a JSON object.
     */
    public static JSONObject readEnvironmentConfigurationFile() {
        JSONObject file = null;
        String rawJSON = FileManager.readFileFromRawResources(getFilenameWithoutExtension(APPLICATION_ENVIRONMENT_CONFIGURATION_FILENAME));
        if (rawJSON == null) {
            rawJSON = FileManager.readFileFromAssets(APPLICATION_ENVIRONMENT_CONFIGURATION_FILENAME);
        }
        if (rawJSON == null) {
            logger.error("Environment configuration file not found!");
        } else {
            try {
                file = new JSONObject(rawJSON);
            } catch (JSONException ex) {
                logger.error(ex, "Error parsing environment file - %s", ex.getMessage());
            }
        }
        return file;
    }

    /**
     * Same lookup as the environment file, but a missing file returns null without an error log of
     * its own.
     */
    public static JSONObject readDefaultConfigurationFile() {
        JSONObject file = null;
        String rawJSON = FileManager.readFileFromRawResources(getFilenameWithoutExtension(APPLICATION_DEFAULT_CONFIGURATION_FILENAME));
        if (rawJSON == null) {
            rawJSON = FileManager.readFileFromAssets(APPLICATION_DEFAULT_CONFIGURATION_FILENAME);
        }
        if (rawJSON == null) {
            return file;
        } else {
            try {
                file = new JSONObject(rawJSON);
            } catch (JSONException ex) {
                logger.error(ex, "Error parsing default configuration file - %s", ex.getMessage());
            }
        }
        return file;
    }

    /**
     * Parsed with Gson instead of org.json; any exception from Gson is caught and gives null, the
     * same result as a missing file.
     */
    public static CountryRegulationOld readDefaultPrivacyConfigurationFile() {
        CountryRegulationOld file = null;
        String rawJSON = FileManager.readFileFromRawResources(getFilenameWithoutExtension(APPLICATION_DEFAULT_PRIVACY_CONFIGURATION_FILENAME));
        if (rawJSON == null) {
            rawJSON = FileManager.readFileFromAssets(APPLICATION_DEFAULT_PRIVACY_CONFIGURATION_FILENAME);
        }
        if (rawJSON == null) {
            logger.error("Privacy Configuration file not found!");
        } else {
            try {
                file = new Gson().fromJson(rawJSON, CountryRegulationOld.class);
            } catch (Exception ex) {
                logger.error(ex, "Error parsing environment file - %s", ex.getMessage());
            }
        }
        return file;
    }

    /**
     * Reads the attributes saved by saveAppAttributesFile. If any value fails getString, the whole
     * result becomes null rather than a partial map.
     */
    public static Map<String, String> readAppAttributesFile() {
        JSONObject file = FileManager.readJsonFile(APPLICATION_ATTRIBUTES_FILENAME, "", false);
        if (file == null) {
            return null;
        }

        Map<String, String> attributes = new HashMap<String, String>();
        try {
            Iterator<?> keys = file.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = file.getString(key);
                attributes.put(key, value);
            }

            return attributes;

        } catch (JSONException e) {
            logger.error(e, "Unexpected error");
        }

        return null;
    }

    /**
     * Expects an object whose "data" array holds {"key", "value"} pairs. Example:
     * {"data":[{"key":"a","value":"1"},{"key":"a","value":"2"}]} gives {a=2}, because later
     * duplicates overwrite earlier ones. A missing "data", "key" or "value" makes the whole result
     * null.
     */
    public static Map<String, String> readDefaultAppAttributesFile() {

        String rawJSON = FileManager.readFileFromRawResources(getFilenameWithoutExtension(APPLICATION_DEFAULT_ATTRIBUTES_FILENAME));
        if (rawJSON == null) {
            rawJSON = FileManager.readFileFromAssets(APPLICATION_DEFAULT_ATTRIBUTES_FILENAME);
        }
        if (rawJSON == null) {
            return null;
        }

        try {

            JSONObject file = new JSONObject(rawJSON);
            JSONArray values = file.getJSONArray("data");
            // Sized to the number of entries plus one.
            HashMap<String, String> attr = new HashMap<String, String>(values.length() + 1);

            for (int i = 0; i < values.length(); i++) {
                JSONObject item = values.getJSONObject(i);
                attr.put(item.getString("key"), item.getString("value"));
            }

            return attr;

        } catch (JSONException ex) {
            logger.error(ex, "Error parsing default app attributes file");
        }

        return null;
    }

    /**
     * Returns null when the asset cannot be opened (IOException, including a missing asset) or
     * when it reports no available bytes. It decodes with the platform default charset.
     */
    public static String readFileFromAssets(String filename) {
        InputStream in = null;
        try {
            in = AppEngine.instance().getApplication().getAssets().open(filename);

            if (in == null || in.available() == 0) {
                return null;
            }

            String ls = System.getProperty("line.separator");

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            boolean first = true;

            while ((line = reader.readLine()) != null) {
                // Lines are joined with the system line separator and no separator is added after
                // the last one. Example: lines "x" and "y" give "x" + separator + "y".
                stringBuilder.append(first ? "" : ls).append(line);
                first = false;
            }

            return stringBuilder.toString();
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }

    /**
     * Each map entry becomes a string property of one JSON object, which readAppAttributesFile
     * later turns back into a map.
     */
    public static void saveAppAttributesFile(Map<String, String> attributes) {
        JSONObject data = new JSONObject(attributes);
        FileManager.saveJsonFile(APPLICATION_ATTRIBUTES_FILENAME, "", data, false);
    }

    /**
     * Expects a resource name without extension. getIdentifier returns 0 for an unknown name, so
     * openRawResource then throws; the broad catch logs it and returns null, which is what makes
     * the callers fall back to assets. That error is logged even when the asset fallback later
     * succeeds.
     */
    public static String readFileFromRawResources(String rawFileName) {
        try {
            Context context = AppEngine.instance().getApplicationContext();
            Resources resources = context.getResources();
            int rawFileId = resources.getIdentifier(rawFileName, "raw", AppEngine.instance().getApplicationContext().getPackageName());
            InputStream in = resources.openRawResource(rawFileId);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int readByte = in.read();
            while (readByte != -1) {
                byteArrayOutputStream.write(readByte);
                readByte = in.read();
            }
            in.close();
            // Bytes are decoded with the platform default charset.
            return byteArrayOutputStream.toString();
        } catch (Exception e) {
            logger.error("Error loading requested file from raw resources (%s) - %s", rawFileName, e.getMessage());
        }
        return null;
    }

    /**
     * Unlike readFileFromAssets, every line including the last is followed by '\n'. Example: lines
     * "a" and "b" give "a\nb\n". An unknown resId throws from openRawResource, because that call
     * sits outside the try; only read errors return null.
     */
    public static String readRawTextFile(Context context, int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);

        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        StringBuilder text = new StringBuilder();
        try {
            for (String line; (line = buffreader.readLine()) != null; ) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                buffreader.close();
            } catch (IOException e) {
            }
        }
        return text.toString();
    }

    /**
     * Strips only the last extension. Example: "a.b.json" gives "a.b", ".json" gives "", and
     * "name" comes back unchanged. A null filename throws.
     */
    public static String getFilenameWithoutExtension(String filename) {
        if (filename.contains(".")) {
            return filename.substring(0, filename.lastIndexOf('.'));
        }
        return filename;
    }

    /**
     * The result of delete is ignored, so a missing file or a failed delete goes unreported.
     */
    public static void deleteFile(String filename, String path, Boolean cache) {
        String filePath = createFilePath(filename, path, cache);
        File file = new File(filePath);
        file.delete();
    }

    /**
     * Shared by every static method in this class.
     */
    private static Logger logger = Logger.getLogger("AppEngine", FileManager.class.getName());
    /**
     * These names are public and not final, so reassigning one changes which file every later call
     * reads or writes.
     */
    public static String APPLICATION_STATE_FILENAME = "usage.json";
    public static String APPLICATION_ATTRIBUTES_FILENAME = "app_attributes.json";
    /**
     * Read as raw resource "environment" or as this asset name, never from the files directory.
     */
    public static String APPLICATION_ENVIRONMENT_CONFIGURATION_FILENAME = "environment.json";

    /**
     * Stored in the files directory through saveConfigurationFile, unlike the bundled default
     * below.
     */
    public static String APPLICATION_CONFIGURATION_FILENAME = "downloaded_config.json";
    public static String APPLICATION_DEFAULT_CONFIGURATION_FILENAME = "aeconfig.json";
    public static String APPLICATION_DEFAULT_PRIVACY_CONFIGURATION_FILENAME = "privacy_center_configuration.json";
    public static String APPLICATION_DEFAULT_ATTRIBUTES_FILENAME = "remote_attributes.json";

}
