package com.taptap.sdk.common.device;

import android.content.SharedPreferences;

import com.taptap.sdk.base.utils.prefs.SharedPreferenceDelegate;
import com.taptap.sdk.kit.internal.TapLogger;

import java.util.Map;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty;

/**
 * 设备 ID 存储
 * 
 * <p>负责 TapTap 私域 SP 中设备 ID 的读写和迁移</p>
 * <ul>
 *   <li>读取/保存/清除设备 ID</li>
 *   <li>从默认 SP 的标准 key 或旧版本 key 模式迁移 ID</li>
 * </ul>
 * 
 */
public final class DeviceIdStorage {

    // SP Key 常量
    private static final String KEY_DEVICE_ID = "tapdb_game_mobile_identify";
    /**
     * Prefix matched case-sensitively against every key in the default preferences, used only when
     * the standard key holds no ID.
     */
    private static final String LEGACY_KEY_MATCHER = "__game_mobile__0__";

    // 日志标签
    private static final String TAG = "DeviceIdStorage";

    public static final Companion Companion = new Companion();

    // 设备 ID 委托到 SP
    private final SharedPreferenceDelegate<String> deviceIdDelegate;

    private final SharedPreferences defaultSharedPreferences;
    private final SharedPreferences sharedPreferences;

    public DeviceIdStorage(
        SharedPreferences defaultSharedPreferences,
        SharedPreferences sharedPreferences
    ) {
        this.defaultSharedPreferences = defaultSharedPreferences;
        this.sharedPreferences = sharedPreferences;
        // The empty string is the default value; throughout this class an empty stored value means
        // no device ID.
        this.deviceIdDelegate = new SharedPreferenceDelegate<>(
            sharedPreferences,
            KEY_DEVICE_ID,
            ""
        );
    }

    /**
     * 获取 TAP 私域存储的设备 ID
     * 
     * @return 设备 ID，如果不存在或为空则返回空字符串
     */
    private String getDeviceId() {
        return deviceIdDelegate.getValue(this, $$delegatedProperties[0]);
    }

    /**
     * 从默认 SP 迁移设备 ID 到 TAP 私域 SP  
     * 只有在 TAP 私域内没有数据时才尝试迁移
     * 
     * <p>迁移逻辑：</p>
     * <ol>
     *   <li>检查 TAP 私域是否有数据</li>
     *   <li>如果没有，尝试从默认 SP 的标准 key 迁移</li>
     *   <li>如果标准 key 没有，尝试枚举所有 key 找到以 {@code __game_mobile__0__} 开头的旧 key</li>
     *   <li>迁移成功后保存到 TAP 私域</li>
     * </ol>
     * 
     * <p>此方法会捕获所有异常并记录日志</p>
     */
    private void migrateFromDefaultSp() {
        try {
            // 检查 TAP 私域是否有数据
            String deviceId = getDeviceId();
            // Any non-empty stored ID wins, and the default preferences are then never read.
            if (deviceId.length() > 0) {
                TapLogger.logd(TAG, "Private SP already has data, skip migration");
                return;
            }
            
            // 尝试从默认 SP 的标准 key 迁移
            if (defaultSharedPreferences != null) {
                deviceId = defaultSharedPreferences.getString(KEY_DEVICE_ID, null);
                // The standard key takes priority over legacy keys; an empty value counts as
                // absent.
                if (!(deviceId == null || deviceId.length() == 0)) {
                    setDeviceId(deviceId);
                    TapLogger.logd(TAG, "Migrated from standard key");
                    return;
                }
            }
            
            // 尝试枚举默认 SP 的所有 key，找到以 LEGACY_KEY_MATCHER 开头的旧 key
            if (defaultSharedPreferences != null) {
                Map<String, ?> all = defaultSharedPreferences.getAll();
                
                // The first legacy entry holding a non-empty string is taken; non-string values
                // are skipped.
                for (Map.Entry<String, ?> entry : all.entrySet()) {
                    String k = entry.getKey();
                    Object v = entry.getValue();
                    if (k.startsWith(LEGACY_KEY_MATCHER)) {
                        if (v instanceof String && ((String) v).length() > 0) {
                            setDeviceId((String) v);
                            TapLogger.logd(TAG, "Migrated from legacy key: " + k);
                            return;
                        }
                    }
                }
            }
            
            TapLogger.logd(TAG, "No data to migrate from default SP");
        } catch (Exception e) {
            // Failures are only logged, and the caller still marks migration as done.
            TapLogger.loge(TAG, "Migration failed", e);
        }
    }

    /**
     * 设置 TAP 私域存储的设备 ID
     *
     * @param deviceId 设备 ID
     */
    private void setDeviceId(String deviceId) {
        deviceIdDelegate.setValue(this, $$delegatedProperties[0], deviceId);
    }

    /**
     * 清除设备 ID
     * 
     * <p>将 TAP 私域 SP 中存储的设备 ID 置为空字符串</p>
     */
    public void clearDeviceId() {
        try {
            // Writes an empty string rather than removing the key, which reads back as no ID. The
            // migrated flag stays set, so no migration runs again in this process.
            setDeviceId("");
            TapLogger.logd(TAG, "Device ID cleared");
        } catch (Exception e) {
            TapLogger.loge(TAG, "Error clearing device ID", e);
        }
    }

    /**
     * Migrate device ID from default SP to TAP private SP
     * <p>
     * Re-verify migration requirements with double-checked locking.
     * </p>
     */
    public String migrateDeviceId() {
        // First check (without lock) - fast path
        if (!migrated) {
            // Acquire lock for synchronized check
            synchronized (this) {
                // Second check (with lock) - double-checked locking
                if (!migrated) {
                    migrateFromDefaultSp();
                    // Set even when migration found nothing or failed. The flag is static and
                    // shared by all instances, so the scan runs at most once per process.
                    migrated = true;
                }
            }
        }
        
        // Return stored device ID, or null if empty
        String deviceId = getDeviceId();
        // An empty stored value is reported as null.
        return deviceId.length() > 0 ? deviceId : null;
    }

    /**
     * Save generated device ID to private SP only
     */
    public void saveDeviceId(String deviceId) {
        // Also sets the static migrated flag, so later migrateDeviceId calls skip the
        // default-preference scan.
        setDeviceId(deviceId);
        // Update migration flag
        migrated = true;
        TapLogger.logd(TAG, "Device ID saved to private SP");
    }

    /**
     * 迁移完成标志，确保整个应用生命周期内只迁移一次
     * 使用 volatile 保证多线程可见性
     */
    private static volatile boolean migrated = false;

    /**
     * Index 0 is the property reference passed to every delegate get and set.
     */
    public static final KProperty<Object>[] $$delegatedProperties;

    static {
        KProperty[] properties = new KProperty[1];
        properties[0] = new PropertyReference1Impl(DeviceIdStorage.class, "deviceId", "getDeviceId()Ljava/lang/String;", 0);
        $$delegatedProperties = properties;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
