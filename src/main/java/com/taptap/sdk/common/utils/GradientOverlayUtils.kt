/*
 * Lays a one-colour linear gradient of changing alpha over an ImageView. addGradientOverlay builds
 * a GradientOverlayDrawable. If the view already shows an image, the overlay becomes the second
 * layer of a LayerDrawable above that image; otherwise it becomes the view's background. The
 * drawable derives its shader and shape from its bounds on each draw, so it follows size changes.
 * removeGradientOverlay undoes the first case by restoring layer 0 of a multi-layer LayerDrawable,
 * and otherwise clears the background.
 */
package com.taptap.sdk.common.utils

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange

/**
 * 渐变遮罩工具类
 * 用于在 ImageView 上添加渐变遮罩
 */
object GradientOverlayUtils {

    /**
     * 渐变方向
     */
    enum class GradientDirection {
        TOP_TO_BOTTOM,      // 从上到下
        BOTTOM_TO_TOP,      // 从下到上
        LEFT_TO_RIGHT,      // 从左到右
        RIGHT_TO_LEFT,      // 从右到左
    }

    /**
     * 向 ImageView 添加渐变遮罩（代码设置方式）
     *
     * @param imageView 目标 ImageView
     * @param overlayColor 渐变遮罩的颜色
     * @param startAlpha 起始透明度 (0.0 - 1.0)，默认 0.4
     * @param endAlpha 结束透明度 (0.0 - 1.0)，默认 1.0
     * @param direction 渐变方向，默认从上到下
     * @param radius 圆角半径（像素），0 表示不使用圆角
     */
    fun addGradientOverlay(
        imageView: ImageView,
        @ColorInt overlayColor: Int,
        @FloatRange(from = 0.0, to = 1.0) startAlpha: Float = 0.4f,
        @FloatRange(from = 0.0, to = 1.0) endAlpha: Float = 1.0f,
        direction: GradientDirection = GradientDirection.TOP_TO_BOTTOM,
        radius: Int = 0,
    ) {
        // Each call makes a new overlay drawable; nothing is cached or shared between views.
        val overlayDrawable = createGradientDrawable(
            overlayColor = overlayColor,
            startAlpha = startAlpha,
            endAlpha = endAlpha,
            direction = direction,
            radius = radius,
        )

        // 检查是否已有 drawable (如 ImageView 设置的图片)
        val existingDrawable = imageView.drawable
        // Only the drawable held right now is wrapped. A later setImageDrawable replaces the whole
        // stack, overlay included. A second call wraps the previous LayerDrawable again, so one
        // removeGradientOverlay call peels off only the outer overlay.
        if (existingDrawable != null) {
            // 创建 LayerDrawable 叠加图片和渐变遮罩
            val layers = arrayOf(existingDrawable, overlayDrawable)
            // Index 0 is drawn first, so the image stays underneath, and removeGradientOverlay
            // later finds it at index 0.
            val layerDrawable = LayerDrawable(layers)

            // 设置渐变遮罩层覆盖整个 ImageView
            layerDrawable.setLayerInset(1, 0, 0, 0, 0)

            imageView.setImageDrawable(layerDrawable)
        } else {
            // 如果没有图片，直接设置背景
            imageView.background = overlayDrawable
        }

        // 强制重新绘制
        imageView.invalidate()
    }

    /**
     * 创建渐变遮罩 Drawable
     */
    private fun createGradientDrawable(
        @ColorInt overlayColor: Int,
        @FloatRange(from = 0.0, to = 1.0) startAlpha: Float,
        @FloatRange(from = 0.0, to = 1.0) endAlpha: Float,
        direction: GradientDirection,
        radius: Int,
    ): GradientOverlayDrawable {
        return GradientOverlayDrawable(
            color = overlayColor,
            startAlpha = startAlpha,
            endAlpha = endAlpha,
            direction = direction,
            cornerRadius = radius,
        )
    }

    /**
     * 自定义渐变遮罩 Drawable
     */
    class GradientOverlayDrawable(
        private val color: Int,
        private val startAlpha: Float,
        private val endAlpha: Float,
        private val direction: GradientDirection,
        private val cornerRadius: Int,
    ) : Drawable() {

        /**
         * One Paint serves every draw: setAlpha and setColorFilter write into it, and draw
         * replaces only its shader.
         */
        private val paint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
        }

        /**
         * Kept as fields and reset in each draw, so no new Path or RectF is made per frame.
         */
        private val path = Path()
        private val rectF = RectF()

        override fun draw(canvas: Canvas) {
            val bounds: Rect = bounds
            // Empty bounds (zero width or height) draw nothing; the gradient below would otherwise
            // get equal start and end points.
            if (bounds.isEmpty) return

            // 计算起始和结束颜色
            val startColor = adjustAlpha(color, startAlpha)
            val endColor = adjustAlpha(color, endAlpha)

            // 创建线性渐变
            val shader = when (direction) {
                // x stays at bounds.left and only y changes, so each row has one colour. CLAMP
                // only affects points outside the bounds.
                GradientDirection.TOP_TO_BOTTOM -> {
                    LinearGradient(
                        bounds.left.toFloat(),
                        bounds.top.toFloat(),
                        bounds.left.toFloat(),
                        bounds.bottom.toFloat(),
                        startColor,
                        endColor,
                        Shader.TileMode.CLAMP,
                    )
                }

                GradientDirection.BOTTOM_TO_TOP -> {
                    LinearGradient(
                        bounds.left.toFloat(),
                        bounds.bottom.toFloat(),
                        bounds.left.toFloat(),
                        bounds.top.toFloat(),
                        startColor,
                        endColor,
                        Shader.TileMode.CLAMP,
                    )
                }

                GradientDirection.LEFT_TO_RIGHT -> {
                    LinearGradient(
                        bounds.left.toFloat(),
                        bounds.top.toFloat(),
                        bounds.right.toFloat(),
                        bounds.top.toFloat(),
                        startColor,
                        endColor,
                        Shader.TileMode.CLAMP,
                    )
                }

                GradientDirection.RIGHT_TO_LEFT -> {
                    LinearGradient(
                        bounds.right.toFloat(),
                        bounds.top.toFloat(),
                        bounds.left.toFloat(),
                        bounds.top.toFloat(),
                        startColor,
                        endColor,
                        Shader.TileMode.CLAMP,
                    )
                }
            }

            // A fresh LinearGradient is set on each draw, so new bounds are picked up without
            // overriding onBoundsChange.
            paint.shader = shader

            // Only a positive radius rounds corners; 0 or a negative value fills a plain
            // rectangle.
            if (cornerRadius > 0) {
                // 绘制圆角矩形，只有左上和右上角圆角
                rectF.set(bounds)
                // Clears the previous frame's contour; without this, addRoundRect would append to
                // the old path.
                path.reset()

                // 创建圆角路径，底部两个角不设置圆角
                val radii = floatArrayOf(
                    cornerRadius.toFloat(), cornerRadius.toFloat(), // 左上角
                    cornerRadius.toFloat(), cornerRadius.toFloat(), // 右上角
                    0f, 0f, // 右下角 - 不圆角
                    0f, 0f, // 左下角 - 不圆角
                )

                // radii holds x,y pairs for top-left, top-right, bottom-right and bottom-left.
                // With radius 20, the top corners get 20 by 20 arcs and the bottom corners stay
                // square.
                path.addRoundRect(rectF, radii, Path.Direction.CW)
                path.close()

                canvas.drawPath(path, paint)
            } else {
                canvas.drawRect(bounds, paint)
            }
        }

        /**
         * Paint alpha scales the alpha already baked into the gradient colours; for example, 128
         * roughly halves both ends.
         */
        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Suppress("DEPRECATION")
        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }

        /**
         * 调整颜色的透明度
         */
        private fun adjustAlpha(@ColorInt color: Int, @FloatRange(from = 0.0, to = 1.0) alpha: Float): Int {
            // Example: alpha 0.4 gives 0.4*255 = 102 (0x66), so 0xFF123456 becomes 0x66123456.
            // Values above 1.0 are capped at 255, and the colour's own alpha is discarded.
            val alphaInt = (alpha * 255).toInt().coerceAtMost(255)
            return (color and 0xFFFFFF) or (alphaInt shl 24)
        }
    }

    /**
     * 移除渐变遮罩（恢复原状）
     */
    fun removeGradientOverlay(imageView: ImageView) {
        val drawable = imageView.drawable
        // Any other drawable, or a single-layer LayerDrawable, is left in place and the background
        // is cleared instead. This removes an overlay that was set when there was no image, along
        // with any other background the view had.
        if (drawable is LayerDrawable && drawable.numberOfLayers > 1) {
            // 如果是 LayerDrawable 且有多层，移除渐变遮罩层，只保留底部的图片层
            imageView.setImageDrawable(drawable.getDrawable(0))
        } else {
            // 否则清除背景
            imageView.background = null
        }
        imageView.invalidate()
    }
}
