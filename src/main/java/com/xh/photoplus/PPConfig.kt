package com.xh.photoplus

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.Size
import com.xh.photoplus.log.PPLog
import java.io.File

/** The SDK's config, set by its caller through [PhotoPlus.initPPConfig]. */
class PPConfig(context: Context) {

    val context: Context = context.applicationContext

    /** AspectRatio.RATIO_4_3 or AspectRatio.RATIO_16_9 */
    var cameraXTargetAspectRatio: Int? = null
    var cameraXTargetResolution: Size? = null
    var cameraXScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    var screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    var isHideCameraMulti = false
    var isCameraXOnlySingleQuestion = false
    var compositionModel = false
    var usedVersion = 1
    var cameraXIsAutoRotation = false
    var listener: OnRecognizeCutListener? = null
    val ppBuryData = PPBuryData()

    /** The app's own folder for the pictures taken. */
    fun cameraDir(): File = File(context.filesDir, "camera").apply { mkdirs() }
}

/** Implemented by the SDK's caller: receives the pictures a screen returns. */
interface OnRecognizeCutListener {
    fun onRecognizeCutComplete(paths: List<String>, extra: Map<String, Any>)
}

/** The camera's usage data, reported as the SDK's analytics would send it. */
class PPBuryData {

    var cameraSingleShot = 0
    var cameraMultiShot = 0
    var cameraSubmit = 0
    var cameraCancel = 0

    fun addCameraSingleShot(count: Int) {
        cameraSingleShot += count
    }

    fun addCameraMultiShot(count: Int) {
        cameraMultiShot += count
    }

    fun addCameraSubmit(submit: Boolean) {
        if (submit) cameraSubmit++ else cameraCancel++
    }

    fun buryCamera() {
        PPLog.i("PPBuryData", "camera singleShot=$cameraSingleShot multiShot=$cameraMultiShot submit=$cameraSubmit cancel=$cameraCancel")
    }
}
