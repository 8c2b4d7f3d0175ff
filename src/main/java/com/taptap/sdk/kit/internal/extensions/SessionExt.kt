/*
 * Session ids are random version 4 UUID strings.
 */
package com.taptap.sdk.kit.internal.extensions

import java.util.UUID

fun generateSessionId(): String = UUID.randomUUID().toString()
