/*
 * Supplies authorization values for outgoing requests from the stored login credentials. It asks
 * the account manager singleton for the SDK account and the TapTap account. It then passes the
 * URL, the method, and the chosen token's key id and MAC key to CodeUtil, which builds the value.
 */
package com.taptap.sdk.login.impl.service;

import com.taptap.sdk.common.services.AuthorizationService;
import com.taptap.sdk.login.PrivateTapSdkAccount;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.impl.core.AccountManager;
import com.taptap.sdk.login.impl.utils.CodeUtil;
import com.taptap.sdk.servicemanager.annotation.Service;

import kotlin.jvm.internal.Intrinsics;

@Service
public final class AuthorizationServiceImpl implements AuthorizationService {

    @Override
    public String obtainAuthorization(String url, String method) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(method, "method");

        AccountManager accountManager = AccountManager.Companion.getInstance();
        PrivateTapSdkAccount sdkAccount = accountManager.getPrivateTapSdkAccount();
        TapTapAccount tapAccount = accountManager.getAccount();

        // 优先使用 SDK Token
        if (sdkAccount != null && !url.isEmpty() && !method.isEmpty()) {
            return CodeUtil.INSTANCE.getAuthorization(
                    url,
                    method,
                    sdkAccount.getSdkToken().getKid(),
                    sdkAccount.getSdkToken().getMacKey()
            );
        }

        // 降级使用 Access Token
        if (tapAccount != null && !url.isEmpty() && !method.isEmpty()) {
            return CodeUtil.INSTANCE.getAuthorization(
                    url,
                    method,
                    tapAccount.getAccessToken().getKid(),
                    tapAccount.getAccessToken().getMacKey()
            );
        }

        // Reached when no account is stored, or when the URL or method is empty; with an empty
        // method, even a stored SDK account yields null here.
        return null;
    }
}
