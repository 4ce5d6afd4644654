package com.xh.photoplus.camerax.ui

import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.camera.core.AspectRatio
import androidx.constraintlayout.widget.ConstraintLayout
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.R
import com.xh.xhcore.common.util.DensityUtil
import kotlinx.android.synthetic.main.pp_act_camerax_composition.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSensorManager

@RunWith(RobolectricTestRunner::class)
class CameraControlsTest {

    @After
    fun release() = PhotoPlus.releaseConfig()

    @Test
    fun startWithoutConfigShowsCompositionTabsAndTipFrame() {
        val activity = launchCamera().get()
        val tabs = activity.tab_composition
        assertEquals(listOf("有题作文", "无题作文"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertTrue(activity.singleQuestionTipsIv.isShown)
        assertTrue(activity.takePicIv.isShown)
    }

    @Test
    fun modesShowTheirFrames() {
        callerConfig()
        val activity = launchCamera().get()
        activity.modeSwitchRg.check(R.id.multiPageRb)
        assertTrue(activity.imgRv.isShown)
        assertTrue(activity.findViewById<View>(R.id.dragIv).isShown)
        assertFalse(activity.singleQuestionTipsIv.isShown)
        activity.modeSwitchRg.check(R.id.singleQuestionRb)
        assertTrue(activity.singleQuestionTipsIv.isShown)
        assertFalse(activity.imgRv.isShown)
        assertEquals(listOf(0.6f, 0.6f, 1f), (0 until 3).map { activity.modeSwitchRg.getChildAt(it).alpha })
    }

    @Test
    fun touchPlacesFocusIndicator() {
        val activity = launchCamera().get()
        val now = SystemClock.uptimeMillis()
        activity.cameraXPreview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 200f, 0))
        val params = activity.focusIv.layoutParams as RelativeLayout.LayoutParams
        val compensate = DensityUtil.dp2px(26f)
        assertEquals(100 - compensate, params.leftMargin)
        assertEquals(200 - compensate, params.topMargin)
        assertTrue(activity.focusIv.isShown)
    }

    @Test
    fun backReportsUsageReleasesConfigAndFinishes() {
        val controller = launchCamera()
        val activity = controller.get()
        val usage = activity.ppConfig.ppBuryData
        activity.backIv.performClick()
        assertEquals(1, usage.cameraSingleShot)
        assertEquals(1, usage.cameraCancel)
        assertTrue(ShadowLog.getLogsForTag("PPBuryData").any { it.msg.contains("singleShot=1") })
        assertNull(PhotoPlus.ppConfig())
        assertTrue(activity.isFinishing)
        controller.pause().stop()
    }

    @Test
    fun turningTheDeviceRotatesTheScreen() {
        callerConfig { cameraXIsAutoRotation = true }
        val sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        val shadowSensors: ShadowSensorManager = shadowOf(sensorManager)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowSensors.addSensor(accelerometer)
        val activity = launchCamera().get()
        // Gravity along the device's x axis: it is turned 90 degrees.
        val gravity = floatArrayOf(-SensorManager.GRAVITY_EARTH, 0f, 0f)
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.requestedOrientation)
    }

    @Test
    fun aspectRatioSetsPreviewRatio() {
        callerConfig { cameraXTargetAspectRatio = AspectRatio.RATIO_4_3 }
        val activity = launchCamera().get()
        assertEquals("3:4", (activity.cameraXPreview.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio)
    }
}
