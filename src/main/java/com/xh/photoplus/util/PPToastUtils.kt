package com.xh.photoplus.util

import android.widget.Toast
import com.xh.photoplus.PhotoPlus

object PPToastUtils {

    fun showShort(text: String) {
        PhotoPlus.ppConfig()?.let { Toast.makeText(it.context, text, Toast.LENGTH_SHORT).show() }
    }
}
