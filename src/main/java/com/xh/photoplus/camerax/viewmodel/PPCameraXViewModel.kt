package com.xh.photoplus.camerax.viewmodel

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import androidx.camera.core.ImageProxy
import androidx.camera.view.PreviewView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.xh.photoplus.helper.PPImageHelper
import com.xh.photoplus.log.PPLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import java.io.File

class PPCameraXViewModel : ViewModel() {

    private val _cameraBitmap = MutableSharedFlow<Bitmap?>()
    private val _cameraUri = MutableSharedFlow<Uri?>()

    /** A single shot's picture, null when it could not be read. */
    val cameraBitmap: SharedFlow<Bitmap?> = _cameraBitmap

    /** A multi shot's saved picture, null when it could not be read or saved. */
    val cameraUri: SharedFlow<Uri?> = _cameraUri

    /** Turns the captured [image] upright, cuts it to what [previewView] shows, and hands it on. */
    fun onTakePicture(image: ImageProxy, isSingleShot: Boolean, previewView: PreviewView) {
        val viewWidth = previewView.width
        val viewHeight = previewView.height
        viewModelScope.launch(Dispatchers.IO) {
            val bitmap = try {
                image.use { cropToView(rotate(it.toBitmap(), it.imageInfo.rotationDegrees), viewWidth, viewHeight) }
            } catch (e: Exception) {
                PPLog.e(TAG, "onTakePicture failed", e)
                null
            }
            if (isSingleShot) {
                _cameraBitmap.emit(bitmap)
            } else {
                _cameraUri.emit(bitmap?.let { PPImageHelper.saveBitmap(it) }?.let { Uri.fromFile(File(it)) })
            }
        }
    }

    private fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        if (degrees == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** The centred part of [bitmap] with the view's aspect ratio. */
    private fun cropToView(bitmap: Bitmap, viewWidth: Int, viewHeight: Int): Bitmap {
        if (viewWidth <= 0 || viewHeight <= 0) return bitmap
        var width = bitmap.width
        var height = bitmap.width * viewHeight / viewWidth
        if (height > bitmap.height) {
            height = bitmap.height
            width = bitmap.height * viewWidth / viewHeight
        }
        return Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
    }

    companion object {
        private const val TAG = "PPCameraXViewModel"
    }
}
