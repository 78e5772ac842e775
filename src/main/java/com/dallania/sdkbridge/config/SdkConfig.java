/*
 * Keeps the plug-in's settings in one lazily created shared instance. load copies usePDns and
 * distroName into public fields, while preReadParam reads any key straight from the file. Both go
 * through readConfig, so every call reads and parses the file again.
 */
package com.dallania.sdkbridge.config;

import android.content.Context;

import com.dallania.sdkbridge.privacy.BasePrivacyActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the plug-in, read from the asset sdk_config.json.
 */
public class SdkConfig {

    private static final String CONFIG_FILE = "sdk_config.json";

    private static SdkConfig mInstance;

    /**
     * Held as text. It stays "false" until load runs, and also when the key is absent.
     */
    public String usePDns = "false";
    public String distroName = "";

    public static synchronized SdkConfig getInstance() {
        if (mInstance == null) {
            mInstance = new SdkConfig();
        }
        return mInstance;
    }

    public void load(Context context) {
        JSONObject config = readConfig(context);
        usePDns = config.optString("usePDns", "false");
        distroName = config.optString("distroName");
    }

    /**
     * Returns the key's value from the config file, "" when it is absent.
     */
    public String preReadParam(String key, Context context) {
        return readConfig(context).optString(key);
    }

    // A missing or broken file reads as an empty config.
    private JSONObject readConfig(Context context) {
        try {
            return new JSONObject(BasePrivacyActivity.readLocalJson(context, CONFIG_FILE));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
