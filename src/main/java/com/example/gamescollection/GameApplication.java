/*
 * An Application whose only job is initTapTapSdk. That method builds the SDK options from the
 * fixed client id and token with the CN region, initializes the SDK with this application context
 * and logs it. onCreate is not overridden, so nothing starts at launch.
 */
package com.example.gamescollection;

import android.app.Application;
import android.util.Log;

import com.taptap.sdk.initializer.api.TapTapSdk;
import com.taptap.sdk.initializer.api.model.RegionType;
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions;

/**
 * The application. The TapTap SDK starts only once the user has agreed to the privacy policy,
 * when LoginActivity calls initTapTapSdk.
 */
public class GameApplication extends Application {
    public static final String CLIENT_ID = "gamescollection";
    public static final String CLIENT_TOKEN = "gamescollection-client-token";

    public final void initTapTapSdk() {
        TapTapSdkOptions options = new TapTapSdkOptions(CLIENT_ID, CLIENT_TOKEN, RegionType.CN);
        TapTapSdk.init(this, options);
        Log.i("GameApplication", "TapTap SDK initialized");
    }
}
