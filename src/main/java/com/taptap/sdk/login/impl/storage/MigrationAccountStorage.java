package com.taptap.sdk.login.impl.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.taptap.sdk.login.PrivateTapSdkAccount;
import com.taptap.sdk.login.TapTapAccount;

/**
 * The account storage of the SDK: a BaseAccountStorage over the SDK's preferences, which on
 * initialize takes over an account still kept in the older preferences file.
 */
public final class MigrationAccountStorage implements AccountStorage {

    private static final String PREFS_NAME = "com_taptap_sdk_login_account";
    private static final String LEGACY_PREFS_NAME = "com_taptap_sdk_login";
    private static final String[] KEYS = {"taptap_account", "taptap_account_internal"};

    private static final MigrationAccountStorage INSTANCE = new MigrationAccountStorage();

    private volatile SharedPreferences prefs;
    private volatile SharedPreferences legacyPrefs;
    private volatile BaseAccountStorage storage;

    private MigrationAccountStorage() {
    }

    public static MigrationAccountStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Binds the storage to the application's preferences; called by LoginManager.init.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        INSTANCE.prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        INSTANCE.legacyPrefs = app.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE);
        INSTANCE.storage = new BaseAccountStorage(INSTANCE.prefs);
    }

    private BaseAccountStorage storage() {
        BaseAccountStorage current = storage;
        if (current == null) {
            throw new IllegalStateException("MigrationAccountStorage used before LoginManager.init");
        }
        return current;
    }

    @Nullable
    @Override
    public TapTapAccount getAccount() {
        return storage == null ? null : storage.getAccount();
    }

    @Nullable
    @Override
    public PrivateTapSdkAccount getPrivateTapSdkAccount() {
        return storage == null ? null : storage.getPrivateTapSdkAccount();
    }

    /**
     * Moves an account of the older file over when the current file has none, then initializes.
     */
    @Override
    public void initialize() {
        BaseAccountStorage current = storage();
        String stored = prefs.getString(KEYS[0], "");
        String legacy = legacyPrefs.getString(KEYS[0], "");
        if ((stored == null || stored.isEmpty()) && legacy != null && !legacy.isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();
            SharedPreferences.Editor legacyEditor = legacyPrefs.edit();
            for (String key : KEYS) {
                editor.putString(key, legacyPrefs.getString(key, ""));
                legacyEditor.remove(key);
            }
            editor.apply();
            legacyEditor.apply();
        }
        current.initialize();
    }

    @Override
    public void saveAccount(TapTapAccount account) {
        storage().saveAccount(account);
    }

    @Override
    public void savePrivateTapSdkAccount(PrivateTapSdkAccount account) {
        storage().savePrivateTapSdkAccount(account);
    }

    @Override
    public void clearCache() {
        storage().clearCache();
    }
}
