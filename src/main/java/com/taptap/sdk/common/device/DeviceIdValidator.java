package com.taptap.sdk.common.device;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

/**
 * 设备 ID 验证器
 * 
 * <p>验证设备 ID 的基本格式和合法性。</p>
 * <ul>
 *   <li>非空检查：确保设备 ID 不为空或空白</li>
 *   <li>非法字符检测：拒绝控制字符、DEL 和替换字符 U+FFFD</li>
 *   <li>调试字符串转换：用于日志输出</li>
 * </ul>
 * 
 */
public final class DeviceIdValidator {

    public static final DeviceIdValidator INSTANCE = new DeviceIdValidator();

    private DeviceIdValidator() {
    }

    /**
     * 验证设备 ID 是否有效
     * 
     * @param deviceId 设备 ID
     * @return 是否有效
     */
    public boolean isValid(String deviceId) {
        if (deviceId == null || StringsKt.isBlank(deviceId)) {
            return false;
        }

        // Validate no control characters
        for (int i = 0; i < deviceId.length(); i++) {
            char c = deviceId.charAt(i);
            // Rejects C0 controls (below 0x20, so tab and newline too), DEL and the U+FFFD
            // replacement character; every other character passes.
            if (c < 0x20 || c == 0x7F || c == 0xFFFD) {
                return false;
            }
        }

        return true;
    }

    /**
     * Convert device ID to human-readable debug string
     * 
     * @param deviceId Device ID
     * @return Debug string with control characters escaped
     */
    public String toDebugString(String deviceId) {
        List<String> escaped = new ArrayList<>(deviceId.length());
        for (int i = 0; i < deviceId.length(); i++) {
            char c = deviceId.charAt(i);
            escaped.add((!(c < 0x20) ? (!(c == 0x7F) ? (!(c == 0xFFFD) ? String.valueOf(c) : "\\uFFFD") : "\\u007F") : String.format("\\u%04X", (int) c)));
        }

        return String.join("", escaped);
    }
}
