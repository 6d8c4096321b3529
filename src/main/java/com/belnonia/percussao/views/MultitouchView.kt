/*
 * Draws fading images where the screen is touched, on top of the layout's children. Each touch
 * stores its position under its pointer id in touchPoints. Each redraw then draws every stored
 * point with an image and tint chosen by the shared companion settings. It lowers that point's
 * alpha and schedules another redraw, so points fade out over several 50 ms frames. The
 * companion's mutable values are shared by every instance and are read at draw time.
 */
package com.belnonia.percussao.views

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.widget.RelativeLayout

import com.belnonia.percussao.R
import com.belnonia.percussao.other.TouchPointImages
import com.belnonia.percussao.utils.FileUtils

class MultitouchView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    /** Maps "tap points".
     * Contains positions and alphas of Views to be drawn.
     * The pointerId is mapped as key for the Map. */
    private var touchPoints: MutableMap<Int, TouchPoint> = mutableMapOf()

    /**
     * Shared by all points in one pass; its alpha and color filter are overwritten before or after
     * each draw.
     */
    private val alphaPaint = Paint()

    /**
     * Only the pointer that caused this action is recorded. A new touch under the same id replaces
     * the old point and restarts its fade at full alpha.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        // Collects the touch point of the current action and its ID.
        val pointerIndex = event.actionIndex
        // pointerId mapped as key to be reused when drawing.
        val pointerId = event.getPointerId(pointerIndex)
        val pointF = PointF()
        pointF.x = event.getX(pointerIndex)
        pointF.y = event.getY(pointerIndex)

        touchPoints[pointerId] = TouchPoint(pointF)
        invalidate()
        // Returns false, so this view does not consume the event.
        return false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        touchPoints.size.let { touchesAmount ->
            for (i in 0 until touchesAmount) {
                // Keys are pointer ids, not positions, so the loop stops at the first id in 0
                // until size that has no entry.
                val touchPoint = touchPoints[i] ?: break

                // A zero coordinate ends the whole pass, not just this point.
                if (touchPoint.pointF.x == 0f) return
                if (touchPoint.pointF.y == 0f) return

                val pointF = touchPoint.pointF

                if (touchPoint.currentAlpha > 0) {
                    val currentTouchPointIdx = TOUCH_POINT_IDX

                    // An index past the end of the image list falls back to id 0.
                    val bitmapId = touchPointImages.values.toIntArray().getOrNull(currentTouchPointIdx) ?: 0

                    // Only apply custom size if touch point type is not realistic looking drumsticks.
                    val newSize = if (canApplyCustomSize(currentTouchPointIdx)) TOUCH_POINT_SIZE else 0

                    val tBitmap = FileUtils.getBitmap(bitmapId, context, newSize)!!
                    drawBitmapRotated(tBitmap, pointF.x, pointF.y, alphaPaint, canvas)

                    // Control and set alpha
                    touchPoint.currentAlpha.let {
                        alphaPaint.alpha = it
                        // With steps of 31, the alpha goes 255, 224, and so on down to 7, then
                        // -24. That gives nine drawn frames before the point is skipped.
                        touchPoint.currentAlpha = it - ALPHA_SPEED
                        postInvalidateDelayed(50)
                    }
                }
            }
        }
    }

    private fun drawBitmapRotated(bitmap: Bitmap, x: Float, y: Float, paint: Paint, canvas: Canvas) {
        val matrix = Matrix()
        val metrics = DisplayMetrics().apply {
            (context as Activity).windowManager.defaultDisplay.getMetrics(this)
        }

        // The horizontal position as a percent of screen width is used directly as degrees.
        var currentDegree = (100f * x) / metrics.widthPixels
        val currentDegreeReal = currentDegree
        val currentYInPercentage = (100f * y) / metrics.heightPixels

        // Check if current position collides with kicks to avoid rendering
        if (isRealisticDrumstick(TOUCH_POINT_IDX) && collidesWithKicks(currentDegree, currentYInPercentage)) return

        // Rotation adjustments based on horizontal position
        currentDegree -= 50
        // Example: x at 30% gives -20 degrees. At 60% the middle band applies, so (60 - 50) times
        // -2 gives -20 as well. At 90% the result is 40.
        if (currentDegreeReal > 40 && currentDegreeReal < 65) currentDegree *= -2

        matrix.postRotate(currentDegree)
        // Rotation is about the bitmap's top-left corner, which is then moved to the touch point.
        matrix.postTranslate(x, y)

        if (!isRealisticDrumstick(TOUCH_POINT_IDX)) {
            // SRC_IN keeps the bitmap's shape and replaces its colors with the chosen color.
            // TOUCH_POINT_COLOR is stored without the leading '#'.
            paint.colorFilter = PorterDuffColorFilter(Color.parseColor("#$TOUCH_POINT_COLOR"), PorterDuff.Mode.SRC_IN)
        } else paint.colorFilter = null

        canvas.drawBitmap(bitmap, matrix, paint)
    }

    private fun collidesWithKicks(percentX: Float, percentY: Float): Boolean {
        // Both zones lie in the bottom third of the screen: x 20–40% or 66–86%, bounds excluded.
        val onLeft = (percentX > 20 && percentX < 40) && (percentY > 67 && percentY < 100)
        val onRight = (percentX > 66 && percentX < 86) && (percentY > 67 && percentY < 100)
        return onLeft || onRight
    }

    companion object {
        var TOUCH_POINT_IDX = 0
        var TOUCH_POINT_COLOR = "FFFFFF"
        var TOUCH_POINT_SIZE = 25
        private const val ALPHA_SPEED = 31

        /**
         * How touch points are drawn:
         * key: touch point type (string in strings.xml)
         * value: touch point type drawable id (image)
         */
        val touchPointImages = TouchPointImages.get()

        fun isRealisticDrumstick(currentTpIdx: Int): Boolean {
            val touchPointTypeFile = touchPointImages.keys.toTypedArray()
            // indexOf returns -1 for a missing key, which never equals a valid index.
            return touchPointTypeFile.indexOf(R.string.touch_point_type_drumsticks) == currentTpIdx ||
                    touchPointTypeFile.indexOf(R.string.touch_point_type_drumsticks_2) == currentTpIdx
        }

        /**
         * Indexing the keys throws if currentTpIdx is out of range.
         */
        fun canApplyCustomSize(currentTpIdx: Int): Boolean {
            return !isRealisticDrumstick(currentTpIdx) &&
                    touchPointImages.keys.toTypedArray()[currentTpIdx] != R.string.touch_point_type_drumsticks_3
        }
    }

    class TouchPoint(var pointF: PointF) {
        var currentAlpha = 255
    }
}
