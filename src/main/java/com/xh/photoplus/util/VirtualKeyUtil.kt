package com.xh.photoplus.util

import android.app.Activity

object VirtualKeyUtil {

    /** The system's navigation bar height in pixels, 0 where there is none. */
    fun getNavigationBarHeight(activity: Activity): Int {
        val res = activity.resources
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
