package com.xh.photoplus.camera

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import com.xh.xhcore.common.util.XHScreenUtil

/** An image the user drags about, kept inside the screen. */
class DragImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var screenWidth = 0
    private var screenHeight = 0
    private var lastX = 0f
    private var lastY = 0f

    init {
        resetDimension()
    }

    /** Re-reads the screen size that bounds the drag. */
    fun resetDimension() {
        screenWidth = XHScreenUtil.getScreenWidth()
        screenHeight = XHScreenUtil.getScreenHeight()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val newLeft = (left + translationX + event.rawX - lastX).coerceIn(0f, (screenWidth - width).coerceAtLeast(0).toFloat())
                val newTop = (top + translationY + event.rawY - lastY).coerceIn(0f, (screenHeight - height).coerceAtLeast(0).toFloat())
                translationX = newLeft - left
                translationY = newTop - top
                lastX = event.rawX
                lastY = event.rawY
            }
        }
        return true
    }
}
