/*
 * ImageView extension shortcuts over GradientOverlayUtils, defaulting to a top-to-bottom fade from
 * alpha 0.4 to 1.0. GradientOverlayUtils.addGradientOverlay defaults radius to 0. These default it
 * to 20f.toPx() instead, so the top corners are rounded unless 0 is passed.
 */
package com.taptap.sdk.common.utils

import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import com.taptap.sdk.common.utils.GradientOverlayUtils.GradientDirection
import com.taptap.sdk.kit.internal.extensions.toPx

/**
 * ImageView 渐变遮罩扩展函数
 */

/**
 * 为 ImageView 添加渐变遮罩
 */
fun ImageView.addGradientOverlay(
    @ColorInt overlayColor: Int,
    @FloatRange(from = 0.0, to = 1.0) startAlpha: Float = 0.4f,
    @FloatRange(from = 0.0, to = 1.0) endAlpha: Float = 1.0f,
    direction: GradientDirection = GradientDirection.TOP_TO_BOTTOM,
    radius: Int = 20f.toPx(),
) {
    // Forwards every argument unchanged.
    GradientOverlayUtils.addGradientOverlay(
        imageView = this,
        overlayColor = overlayColor,
        startAlpha = startAlpha,
        endAlpha = endAlpha,
        direction = direction,
        radius = radius,
    )
}

/**
 * 为 ImageView 添加渐变遮罩
 */
fun ImageView.addGradientOverlay(
    @ColorInt overlayColor: Int,
    radius: Int,
) {
    // Spells the defaults out, so only colour and radius vary.
    addGradientOverlay(
        overlayColor = overlayColor,
        startAlpha = 0.4f,
        endAlpha = 1.0f,
        direction = GradientDirection.TOP_TO_BOTTOM,
        radius = radius,
    )
}

/**
 * 为 ImageView 添加渐变遮罩，使用默认圆角
 */
fun ImageView.addGradientOverlay(
    @ColorInt overlayColor: Int,
) {
    addGradientOverlay(
        overlayColor = overlayColor,
        startAlpha = 0.4f,
        endAlpha = 1.0f,
        direction = GradientDirection.TOP_TO_BOTTOM,
        radius = 20f.toPx(),
    )
}

/**
 * 移除 ImageView 的渐变遮罩
 */
fun ImageView.removeGradientOverlay() {
    // Each call restores at most one overlay layer.
    GradientOverlayUtils.removeGradientOverlay(this)
}
