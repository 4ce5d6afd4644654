package com.xh.photoplus.camerax.ui

import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import android.os.Looper
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImmutableImageInfo
import androidx.camera.core.impl.TagBundle
import androidx.lifecycle.ViewModelProvider
import com.xh.photoplus.camerax.viewmodel.PPCameraXViewModel
import kotlinx.android.synthetic.main.pp_act_camerax_composition.cameraXPreview
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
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

/** Starts the camera screen from the launcher's intent and waits for the camera binding to fail. */
fun launchCamera(): PPCameraXCompositionActivity {
    val activity = Robolectric.buildActivity(PPCameraXCompositionActivity::class.java).setup().get()
    idleUntil { ShadowLog.getLogsForTag("PPCameraXActivity").any { it.msg == "Use case binding failed" } }
    return activity
}

/** A JPEG of [width] x [height], as the camera writes it. */
fun jpeg(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
    ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", it)
}.toByteArray()

/** The device's stand-in: hands [bytes] to the screen's ViewModel as CameraX's capture callback would. */
fun PPCameraXCompositionActivity.capture(bytes: ByteArray, singleShot: Boolean, width: Int = 60, height: Int = 80) {
    isTakingPicture = true
    val info = ImmutableImageInfo.create(TagBundle.emptyBundle(), 0L, 0, Matrix(), 0)
    val proxy = object : ImageProxy {
        override fun close() {}
        override fun getCropRect() = Rect(0, 0, width, height)
        override fun setCropRect(rect: Rect?) {}
        override fun getFormat() = ImageFormat.JPEG
        override fun getWidth() = width
        override fun getHeight() = height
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
