package com.xh.photoplus.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.xh.photoplus.PPConfig
import com.xh.photoplus.PhotoPlus

abstract class PPAbsBaseActivity : AppCompatActivity() {

    /** The SDK's config, read at first use (after initView may have built it) and then kept. */
    val ppConfig: PPConfig by lazy { checkNotNull(PhotoPlus.ppConfig()) { "PhotoPlus config is not set" } }

    open fun isFullScreen(): Boolean = false

    open fun isLayoutFullScreen(): Boolean = false

    abstract fun getLayoutResId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        if (isLayoutFullScreen()) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        setContentView(getLayoutResId())
        initView()
    }

    fun changeActivityOrientation(orientation: Int) {
        requestedOrientation = orientation
    }

    fun getOrientationDesc(orientation: Int): String = when (orientation) {
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> "竖屏"
        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> "横屏"
        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> "反向竖屏"
        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> "反向横屏"
        else -> "其他($orientation)"
    }
}
