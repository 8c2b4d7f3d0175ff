/*
 * Names the three ways a login can run and the string value each carries. The companion picks a
 * type in one of two ways: from the runtime environment, by asking the client-login and cloud-game
 * utilities about the activity, or from a stored string value, which falls back to web login when
 * unknown.
 */
package com.taptap.sdk.login.impl.data.model;

import android.app.Activity;

import com.taptap.sdk.login.impl.utils.ClientLoginUtils;
import com.taptap.sdk.login.impl.utils.CloudGameUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public enum LoginTypes {

    CLIENT {
        @Override
        public String getValue() {
            return "mobile_client";
        }
    },

    WEB {
        @Override
        public String getValue() {
            return "embedded_web";
        }
    },

    CLOUD_GAME {
        @Override
        public String getValue() {
            return "cloud";
        }
    };

    public abstract String getValue();

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The client check runs first, so an activity that passes both checks is treated as
         * CLIENT; WEB is chosen only when neither check passes.
         */
        public final LoginTypes from(Activity activity, Actions action) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(action, "action");

            return ClientLoginUtils.INSTANCE.isClientLogin(activity, action)
                    ? LoginTypes.CLIENT : (CloudGameUtils.INSTANCE.isCloudGame(activity) ? LoginTypes.CLOUD_GAME : LoginTypes.WEB);
        }

        public final LoginTypes from(String value) {
            Intrinsics.checkNotNullParameter(value, "value");

            Map<String, LoginTypes> map = new LinkedHashMap<>();
            for (LoginTypes loginTypes : LoginTypes.values()) {
                map.put(loginTypes.getValue(), loginTypes);
            }
            // Matching is exact and case-sensitive, so "cloud" gives CLOUD_GAME while "Cloud" or
            // any unlisted string gives WEB.
            LoginTypes loginTypes = map.get(value);
            return loginTypes != null ? loginTypes : LoginTypes.WEB;
        }
    }
}
