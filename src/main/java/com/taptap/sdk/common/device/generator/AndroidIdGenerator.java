/*
 * Turns the Android ID read for the given context into a 16-character identifier: processAndroidID
 * checks its format, pads it and drops excluded values, and generate then applies a length check,
 * returning null whenever a step rejects the ID.
 */
package com.taptap.sdk.common.device.generator;

import android.content.Context;

import com.taptap.sdk.common.utils.AndroidIDUtils;

import java.util.Set;
import java.util.regex.Pattern;

import kotlin.collections.SetsKt;

/**
 * Android ID 生成器
 * 
 * <p>负责生成基于 Android ID 的设备标识符</p>
 * 
 * <p>特点：</p>
 * <ul>
 *   <li>支持 8-16 位字母数字的 Android ID，不足 16 位时左侧补 0</li>
 *   <li>排除全 0 和全 f 的无效 ID</li>
 * </ul>
 * 
 */
public final class AndroidIdGenerator {

    public static final Companion Companion = new Companion();

    private final Context context;

    public AndroidIdGenerator(Context context) {
        this.context = context;
    }

    public String generate() {
        String androidId = processAndroidID(AndroidIDUtils.INSTANCE.getAndroidID(context));

        return !isValidDeviceId(androidId) ? null : androidId;
    }

    private String processAndroidID(String androidId) {
        if (androidId == null) {
            return null;
        }

        // Only 8 to 16 ASCII letters or digits pass; anything else, including an empty string,
        // yields null.
        if (!Pattern.compile(ANDROID_ID_REGEX).matcher(androidId).matches()) {
            return null;
        }

        int len = androidId.length();

        // Left-padding with zeros makes every accepted ID 16 characters long; for example,
        // "1234abcd" has 8 characters, so 8 zeros are added to give "000000001234abcd".
        if (len < ANDROID_ID_LEN) {
            // 左侧补 0 至 16 位
            int padCount = ANDROID_ID_LEN - len;
            androidId = "0".repeat(padCount) + androidId;
        }

        // The check runs after padding, so "00000000" pads to all zeros and is rejected.
        if (EXCLUDES.contains(androidId)) {
            return null;
        }

        return androidId;
    }

    private static final String ANDROID_ID_REGEX = "^[0-9a-zA-Z]{8,16}$";

    private static final int ANDROID_ID_LEN = 16;

    private static final Set<String> EXCLUDES = SetsKt.setOf("0000000000000000", "ffffffffffffffff");

    private boolean isValidDeviceId(String deviceId) {
        return deviceId != null && deviceId.length() > 0 && deviceId.length() <= 256;
    }

    public static final class Companion {

        private Companion() {
        }

    }
}
