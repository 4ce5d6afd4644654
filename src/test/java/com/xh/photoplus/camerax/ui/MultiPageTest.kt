/*
 * Robolectric test of the camera's multi-page mode, run once with usedVersion 1 and once with 2,
 * each time with a fresh config, listener and activity. It shoots pages into the thumbnail strip
 * and deletes one through the confirm dialog. It then fills the strip up to its limit. Last, it
 * checks that the paths given to the listener, once PPMultiPicActivity returns, are the strip's
 * paths in order.
 */
package com.xh.photoplus.camerax.ui

import android.app.AlertDialog
import android.content.DialogInterface
import com.xh.photoplus.OnRecognizeCutListener
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.R
import com.xh.photoplus.ui.PPMultiPicActivity
import kotlinx.android.synthetic.main.pp_act_camerax_composition.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MultiPageTest {

    @After
    fun release() = PhotoPlus.releaseConfig()

    /**
     * Each capture is awaited until the strip has grown, so the next shot starts only after the
     * former page is listed.
     */
    private fun PPCameraXCompositionActivity.shootPages(count: Int) = repeat(count) {
        val before = ppImageAdapter.getDataList().size
        capture(jpeg(), singleShot = false)
        idleUntil { ppImageAdapter.getDataList().size > before }
    }

    @Test
    fun pagesBecomeThumbnailsThatCanBeDeletedAndUsed() {
        for (version in 1..2) {
            var delivered: List<String>? = null
            callerConfig {
                usedVersion = version
                listener = object : OnRecognizeCutListener {
                    override fun onRecognizeCutComplete(paths: List<String>, extra: Map<String, Any>) {
                        delivered = paths
                    }
                }
            }
            val activity = launchCamera().get()
            activity.modeSwitchRg.check(R.id.multiPageRb)
            activity.shootPages(2)
            idleUntil { activity.imgRv.findViewHolderForAdapterPosition(1) != null }
            assertTrue(activity.usePicsTv.isShown)
            val kept = activity.ppImageAdapter.getDataList()[1]
            // Tapping a thumbnail asks for confirmation, and the positive button deletes that
            // page.
            activity.imgRv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { activity.ppImageAdapter.getDataList() == listOf(kept) }
            // One kept page plus four makes five, so the next shutter press must be refused with
            // the limit toast.
            activity.shootPages(4)
            activity.takePicIv.performClick()
            assertEquals("最多支持连拍5张照片", ShadowToast.getTextOfLatestToast())
            // The list is copied here, so the comparison sees it as it stood when the pages were
            // handed on.
            val paths = activity.ppImageAdapter.getDataList().toList()
            activity.usePicsTv.performClick()
            deliverResult(activity, PPMultiPicActivity::class.java)
            idleUntil { activity.isFinishing }
            assertEquals(paths, delivered)
        }
    }
}
