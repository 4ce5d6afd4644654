// Stand-in for the maker's core library, which can't be had: reads the system's display metrics.
package com.xh.xhcore.common.util

import android.content.res.Resources

object XHScreenUtil {

    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
