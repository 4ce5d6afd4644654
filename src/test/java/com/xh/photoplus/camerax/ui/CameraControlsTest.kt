package com.xh.photoplus.camerax.ui

import android.content.pm.ActivityInfo
import android.view.MotionEvent
import android.widget.RelativeLayout
import androidx.camera.core.AspectRatio
import androidx.constraintlayout.widget.ConstraintLayout
import com.xh.photoplus.PPConfig
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.R
import kotlinx.android.synthetic.main.pp_act_camerax_composition.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraControlsTest {

    @After
    fun release() = PhotoPlus.releaseConfig()

    @Test
    fun startWithoutConfigShowsCompositionTabsAndTipFrame() {
        val activity = launchCamera()
        val tabs = activity.tab_composition
        assertEquals(listOf("有题作文", "无题作文"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertTrue(activity.singleQuestionTipsIv.isShown)
        assertTrue(activity.takePicIv.isShown)
    }
}
