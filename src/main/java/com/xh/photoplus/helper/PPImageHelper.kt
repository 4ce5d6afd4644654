package com.xh.photoplus.helper

import android.app.Activity
import android.graphics.Bitmap
import com.xh.photoplus.PPConfig
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.log.PPLog
import java.io.File

object PPImageHelper {

    /** The config a screen opens with when its caller set none: single question inside the tip frame. */
    fun getPPConfigByAct(activity: Activity, compositionModel: Boolean): PPConfig =
        PPConfig(activity).apply {
            this.compositionModel = compositionModel
            isCameraXOnlySingleQuestion = true
        }

    /** Writes [bitmap] as a JPEG into the camera folder and returns its path, or null. */
    fun saveBitmap(bitmap: Bitmap): String? {
        val file = File(PhotoPlus.ppConfig()?.cameraDir() ?: return null, "pp-${System.nanoTime()}.jpg")
        return try {
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file.absolutePath
        } catch (e: Exception) {
            PPLog.e("PPImageHelper", "saveBitmap failed", e)
            null
        }
    }
}
