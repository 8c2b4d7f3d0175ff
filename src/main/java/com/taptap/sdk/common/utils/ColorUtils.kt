package com.taptap.sdk.common.utils

import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.annotation.IntRange

object ColorUtils {

    /**
     * Parse a hex color string into Android color int.
     */
    @ColorInt
    fun parseColor(hexColor: String, @IntRange(from = 0, to = 255) a: Int = 255): Int {
        // Expects bare hex RGB digits with no leading '#' or spaces inside. Otherwise toLong(16)
        // throws NumberFormatException. Bits above the low 24 are dropped, so any alpha in the
        // string is replaced by a.
        return rgbToArgb(
            hexColor.trim().toLong(16).toInt(),
            a,
        )
    }

    /**
     * Convert color int to alpha.
     */
    @IntRange(from = 0, to = 255)
    fun getAlpha(@ColorInt color: Int): Int {
        // The mask is needed because shr keeps the sign. For 0x80FF0000, shr 24 gives 0xFFFFFF80,
        // and masking with 0xff leaves 128.
        return (color shr 24) and 0xff
    }

    /**
     * Convert color int to alpha float.
     */
    @FloatRange(from = 0.0, to = 1.0)
    fun getAlphaFloat(@ColorInt color: Int): Float {
        return getAlpha(color) / 255.0f
    }

    /**
     * Convert color int to RGB.
     */
    @ColorInt
    fun getRgb(@ColorInt color: Int): Int {
        return color and 0xffffff
    }

    @ColorInt
    fun rgbToArgb(rgb: Int, @IntRange(from = 0, to = 255) a: Int = 255): Int {
        return a shl 24 or (rgb and 0xffffff)
    }

    @ColorInt
    fun rgbToArgb(
        rgb: Int,
        @FloatRange(from = 0.0, to = 1.0) alpha: Float
    ): Int {
        // The alpha is truncated, not rounded: 0.5f gives 127. Values above 1.0 are capped at 255.
        return rgbToArgb(rgb, (alpha * 255).toInt().coerceAtMost(255))
    }

    @ColorInt
    fun parseColor(
        hexColor: String,
        @FloatRange(from = 0.0, to = 1.0) alpha: Float
    ): Int {
        return rgbToArgb(
            hexColor.trim().toLong(16).toInt(),
            alpha,
        )
    }
}
