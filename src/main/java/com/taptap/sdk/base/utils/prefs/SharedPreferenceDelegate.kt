/*
 * Backs a Kotlin property with one SharedPreferences key. The read type comes from the runtime
 * type of defaultValue and the write type from the new value: Boolean, Int, Long and Float use
 * their own getters and putters. Anything else, including a null default, is treated as a String,
 * and a default of any other type fails that cast.
 */
package com.taptap.sdk.base.utils.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property stored in SharedPreferences under key; reads give defaultValue when the key is absent.
 */
class SharedPreferenceDelegate<T>(
    private val prefs: SharedPreferences,
    private val key: String,
    private val defaultValue: T,
) : ReadWriteProperty<Any?, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (defaultValue) {
        is Boolean -> prefs.getBoolean(key, defaultValue)
        is Int -> prefs.getInt(key, defaultValue)
        is Long -> prefs.getLong(key, defaultValue)
        is Float -> prefs.getFloat(key, defaultValue)
        else -> prefs.getString(key, defaultValue as String?)
    } as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value as String?)
        }
        // apply writes to disk in the background, while the in-memory value is seen by the next
        // getValue at once.
        editor.apply()
    }
}
