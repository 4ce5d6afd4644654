package com.xh.photoplus.camerax.ui

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.ui.PPMultiPicActivity
import com.xh.photoplus.util.PPToastUtils
import kotlinx.coroutines.flow.FlowCollector

/** Adds each saved multi-shot picture to the thumbnails. */
internal fun cameraUriCollector(activity: PPCameraXCompositionActivity) = FlowCollector<Uri?> { uri ->
    activity.isTakingPicture = false
    val path = uri?.path
    if (path == null) {
        PPToastUtils.showShort("图片保存失败，请重新拍摄！")
    } else {
        activity.ppImageAdapter.add(path)
    }
}

/** A tap on a thumbnail asks to delete it. */
internal fun ppImageAdapterItemClickListener(activity: PPCameraXCompositionActivity): (Int) -> Unit =
    { position -> activity.showDeleteConfirmDialog(position) }

/** The thumbnails changed. */
internal fun ppImageAdapterDataChangedListener(activity: PPCameraXCompositionActivity): () -> Unit =
    { activity.setUsePicturesButtonVisible() }

/** The edited pictures go to the caller's listener and the camera closes. */
internal fun handleMultiImageEdit(result: ActivityResult, activity: PPCameraXCompositionActivity) {
    if (result.resultCode != Activity.RESULT_OK) {
        return
    }
    val paths = result.data?.getStringArrayListExtra(PPMultiPicActivity.RESULT_PATHS) ?: arrayListOf()
    PhotoPlus.ppConfig()?.listener?.onRecognizeCutComplete(paths, emptyMap())
    activity.finish()
}

internal fun handleMultiPicEdit2(result: ActivityResult, activity: PPCameraXCompositionActivity) =
    handleMultiImageEdit(result, activity)
