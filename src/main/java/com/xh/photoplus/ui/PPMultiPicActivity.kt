package com.xh.photoplus.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xh.photoplus.R
import com.xh.photoplus.adapter.PPImageAdapter
import com.xh.photoplus.base.PPAbsBaseActivity
import com.xh.photoplus.camerax.ui.PPCameraXCompositionActivity
import com.xh.photoplus.ext.onClick

/** Shows the pictures taken in order; confirming returns them. */
class PPMultiPicActivity : PPAbsBaseActivity() {

    override fun getLayoutResId() = R.layout.pp_act_multi_pic

    override fun initView() {
        val paths = intent.getStringArrayListExtra(RESULT_PATHS) ?: arrayListOf()
        val adapter = PPImageAdapter({}, {})
        paths.forEach { adapter.add(it) }
        findViewById<RecyclerView>(R.id.picsRv).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<View>(R.id.confirmTv).onClick {
            setResult(RESULT_OK, Intent().putStringArrayListExtra(RESULT_PATHS, paths))
            finish()
        }
    }

    companion object {
        const val RESULT_PATHS = "RESULT_PATHS"

        fun multiIntent(context: Context, paths: List<String>): Intent =
            Intent(context, PPMultiPicActivity::class.java).putStringArrayListExtra(RESULT_PATHS, ArrayList(paths))

        fun open(activity: PPCameraXCompositionActivity, paths: List<String>) {
            activity.multiImageEditRequest.launch(multiIntent(activity, paths))
        }
    }
}

/** The second version of the screen is the same screen. */
typealias PPMultiPicActivity2 = PPMultiPicActivity
