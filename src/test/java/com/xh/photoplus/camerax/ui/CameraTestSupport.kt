package com.xh.photoplus.camerax.ui

import android.app.Activity
import android.content.Intent
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import android.os.Looper
import android.view.View
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImmutableImageInfo
import androidx.camera.core.impl.TagBundle
import androidx.lifecycle.ViewModelProvider
import com.xh.photoplus.PPConfig
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.R
import com.xh.photoplus.camerax.viewmodel.PPCameraXViewModel
import kotlinx.android.synthetic.main.pp_act_camerax_composition.cameraXPreview
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import javax.imageio.ImageIO

/** Runs the main looper until [done], as the camera's futures and the ViewModel complete off it. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The SDK's caller sets a config with the modes shown. */
fun callerConfig(block: PPConfig.() -> Unit = {}) =
    PPConfig(RuntimeEnvironment.getApplication()).apply(block).also { PhotoPlus.initPPConfig(it) }

/** Starts the camera screen and waits for its camera binding to fail (there is no device). */
fun launchCamera(): ActivityController<PPCameraXCompositionActivity> {
    ShadowLog.clear()
    val controller = Robolectric.buildActivity(PPCameraXCompositionActivity::class.java).setup()
    idleUntil { ShadowLog.getLogsForTag("PPCameraXActivity").any { it.msg == "Use case binding failed" } }
    return controller
}

/** A JPEG of [width] x [height], as the camera writes it. */
fun jpeg(width: Int = 80, height: Int = 60): ByteArray = ByteArrayOutputStream().also {
    ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", it)
}.toByteArray()

/** The device's stand-in: hands [bytes] to the screen's ViewModel as CameraX's capture callback does. */
fun PPCameraXCompositionActivity.capture(bytes: ByteArray, singleShot: Boolean, rotation: Int = 90) {
    isTakingPicture = true
    val info = ImmutableImageInfo.create(TagBundle.emptyBundle(), 0L, rotation, Matrix(), 0)
    val proxy = object : ImageProxy {
        override fun close() {}
        override fun getCropRect() = Rect()
        override fun setCropRect(rect: Rect?) {}
        override fun getFormat() = ImageFormat.JPEG
        override fun getWidth() = 0
        override fun getHeight() = 0
        override fun getPlanes() = arrayOf<ImageProxy.PlaneProxy>(object : ImageProxy.PlaneProxy {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
        })
        override fun getImageInfo() = info
        override fun getImage(): Image? = null
    }
    ViewModelProvider(this)[PPCameraXViewModel::class.java].onTakePicture(proxy, singleShot, cameraXPreview)
}

/** Waits for the activity that [activity] starts for a result, lets [confirm] act on it, and returns its result. */
fun <A : Activity> deliverResult(activity: Activity, screen: Class<A>, confirm: (A) -> Unit = {
    it.findViewById<View>(R.id.confirmTv).performClick()
}): ShadowActivity.IntentForResult {
    var started: ShadowActivity.IntentForResult? = null
    idleUntil { shadowOf(activity).nextStartedActivityForResult?.also { started = it } != null }
    val opened = Robolectric.buildActivity(screen, started!!.intent).setup().get()
    confirm(opened)
    shadowOf(activity).receiveResult(started!!.intent, shadowOf(opened).resultCode, shadowOf(opened).resultIntent ?: Intent())
    shadowOf(Looper.getMainLooper()).idle()
    return started!!
}
