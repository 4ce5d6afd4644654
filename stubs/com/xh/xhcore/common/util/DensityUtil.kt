// Stand-in for the maker's core library, which can't be had: reads the system's display metrics.
package com.xh.xhcore.common.util

import android.content.res.Resources

object DensityUtil {

    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
