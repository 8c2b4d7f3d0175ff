/*
 * Storage contract for the logged-in account, kept both as a public TapTapAccount and as an SDK
 * PrivateTapSdkAccount.
 */
package com.taptap.sdk.login.impl.storage;

import androidx.annotation.Nullable;

import com.taptap.sdk.login.PrivateTapSdkAccount;
import com.taptap.sdk.login.TapTapAccount;

/**
 * Where the logged-in account is kept, in its public and its SDK form.
 */
public interface AccountStorage {
    @Nullable
    TapTapAccount getAccount();

    @Nullable
    PrivateTapSdkAccount getPrivateTapSdkAccount();

    void initialize();

    void saveAccount(TapTapAccount account);

    void savePrivateTapSdkAccount(PrivateTapSdkAccount account);

    void clearCache();
}
