package com.xh.photoplus.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import com.xh.photoplus.R
import com.xh.photoplus.base.PPAbsBaseActivity
import com.xh.photoplus.ext.onClick
import com.xh.photoplus.helper.PPImageHelper

/** Shows a picture cut to a rectangle; confirming saves the cut and returns its path. */
class PPRecognizeCutActivity6 : PPAbsBaseActivity() {

    override fun getLayoutResId() = R.layout.pp_act_recognize_cut

    @Suppress("DEPRECATION")
    override fun initView() {
        val bitmap = BitmapFactory.decodeFile(intent.getStringExtra(EXTRA_PATH)) ?: return finish()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        // Kept inside the picture; a rectangle wholly outside it leaves the whole picture.
        intent.getParcelableExtra<Rect>(EXTRA_RECT)?.let { rect.intersect(it) }
        val cut = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height())
        findViewById<ImageView>(R.id.cutIv).setImageBitmap(cut)
        findViewById<View>(R.id.confirmTv).onClick {
            PPImageHelper.saveBitmap(cut)?.let { setResult(RESULT_OK, Intent().putExtra(RESULT_PATH, it)) }
            finish()
        }
    }

    companion object {
        const val RESULT_PATH = "RESULT_PATH"
        private const val EXTRA_PATH = "EXTRA_PATH"
        private const val EXTRA_RECT = "EXTRA_RECT"
        const val REQUEST_CODE = 1006

        @Suppress("DEPRECATION")
        fun open(activity: Activity, path: String, rect: Rect) {
            activity.startActivityForResult(
                Intent(activity, PPRecognizeCutActivity6::class.java)
                    .putExtra(EXTRA_PATH, path)
                    .putExtra(EXTRA_RECT, rect),
                REQUEST_CODE
            )
        }
    }
}
