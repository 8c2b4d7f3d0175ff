package com.taptap.sdk.common.gaid.provider;

import android.content.Context;

import com.taptap.sdk.common.gaid.data.model.GAID;

import kotlin.coroutines.Continuation;

/**
 * Suspending provider of GAID data for a context.
 *
 */
public interface GAIDProvider {

    /**
     * Fetch GAID data.
     *
     * @return the {@link GAID} result, or a coroutine suspension marker
     */
    Object provideGAID(
        Context context,
        Continuation<? super GAID> continuation
    );
}
