package com.xh.photoplus.camerax.ui

import android.view.OrientationEventListener
import android.view.Surface

/** Tells the camera screen when the device turns into another quarter. */
class PPCameraXOrientationEventListener(private val activity: PPCameraXCompositionActivity) :
    OrientationEventListener(activity) {

    private var lastRotation = -1

    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return
        }
        val rotation = when (orientation) {
            in 45 until 135 -> Surface.ROTATION_270
            in 135 until 225 -> Surface.ROTATION_180
            in 225 until 315 -> Surface.ROTATION_90
            else -> Surface.ROTATION_0
        }
        if (rotation != lastRotation) {
            lastRotation = rotation
            activity.changeCameraXRotation(orientation, rotation)
        }
    }
}
