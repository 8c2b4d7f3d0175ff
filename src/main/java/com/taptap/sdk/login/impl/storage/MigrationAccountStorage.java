/*
 * A process-wide singleton that delegates every call to a BaseAccountStorage bound to private
 * SharedPreferences by init. Before init, reads return null, while initialize, saves and clears
 * throw IllegalStateException, so LoginManager.init must bind it first.
 */
package com.taptap.sdk.login.impl.storage;

import android.content.Context;

import androidx.annotation.Nullable;

import com.taptap.sdk.login.PrivateTapSdkAccount;
import com.taptap.sdk.login.TapTapAccount;

/**
 * The account storage of the SDK: a BaseAccountStorage over the SDK's preferences.
 */
public final class MigrationAccountStorage implements AccountStorage {

    private static final String PREFS_NAME = "com_taptap_sdk_login_account";

    private static final MigrationAccountStorage INSTANCE = new MigrationAccountStorage();

    /**
     * Volatile, so the storage set by init on one thread is visible to callers on other threads.
     */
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
        // Each call replaces the storage with a new one over the same preferences file.
        INSTANCE.storage = new BaseAccountStorage(
                context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    private BaseAccountStorage storage() {
        // Read once into a local, so the null check and the returned value agree even if init runs
        // at the same time.
        BaseAccountStorage current = storage;
        if (current == null) {
            throw new IllegalStateException("MigrationAccountStorage used before LoginManager.init");
        }
        return current;
    }

    @Nullable
    @Override
    public TapTapAccount getAccount() {
        // Before init this returns null instead of throwing, unlike the writing methods.
        return storage == null ? null : storage.getAccount();
    }

    @Nullable
    @Override
    public PrivateTapSdkAccount getPrivateTapSdkAccount() {
        return storage == null ? null : storage.getPrivateTapSdkAccount();
    }

    @Override
    public void initialize() {
        storage().initialize();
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
