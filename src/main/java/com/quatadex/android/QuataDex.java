/*
 * Starts the SDK at most once per process. The two convenience overloads build a Configuration
 * from an API key and an optional device ID, then hand it to the synchronized overload. That
 * overload checks a static flag before calling init. init checks its inputs, stores the
 * configuration and a QaClient in MyApplication's static fields, and schedules a login with the
 * app's version.
 */
package com.quatadex.android;

import android.content.Context;

import com.quatadex.android.config.Configuration;
import com.quatadex.android.logic.QaClient;
import com.quatadex.android.protocol.model.Version;
import com.quatadex.android.util.SystemMy;

public class QuataDex {
    private static boolean started = false;

    public static boolean startNewSession(Context context, String apiKey, String deviceId) {
        return startNewSession(context, new Configuration.Builder(context).withAPIKey(apiKey).withDeviceID(deviceId).build());
    }

    public static boolean startNewSession(Context context, String apiKey) {
        return startNewSession(context, new Configuration.Builder(context).withAPIKey(apiKey).build());
    }

    public static synchronized boolean startNewSession(Context context, Configuration configuration) {
        // The flag is set before init runs, so every later call returns false even if this first
        // init failed.
        if (started) return false;
        started = true;
        return init(context, configuration);
    }


    private static boolean init(Context context, Configuration configuration) {
        if (!configuration.isValid()) {
            QuataDexLog.d("QuataDex", "SDK can't start. Configuration is not valid");
            return false;
        }
        if (context == null) {
            QuataDexLog.d("QuataDex", "SDK can't start. Configuration is null");
            return false;
        }
        MyApplication.mConfiguration = configuration;
        MyApplication.init(context);
        // mClient must be assigned before the next lines call scheduleLogin on it.
        MyApplication.mClient = QaClient.getInstance(context);
        Version version = SystemMy.getApplicationVersion(context);
        MyApplication.mClient.scheduleLogin(configuration.apiKey, version);
        return true;
    }



    public enum Mode {
        QA,
        MARKET
    }


}
