/*
 * Robolectric tests for the composition camera screen, which collects title pictures and content
 * pictures apart. Each test launches the screen and feeds it a picture through capture. Where a
 * shot opens PPRecognizeCutActivity6, deliverResult plays that screen and returns its result so
 * the camera carries on. The checks follow the screen's state across shots: the active tab and its
 * tip frame, the count badge and thumbnail, the shutter's guards, the lists handed to the listener
 * and the drag panel of pictures.
 */
package com.xh.photoplus.camerax.ui

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xh.photoplus.OnRecognizeCutListener
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.R
import com.xh.photoplus.adapter.PicDragAdapter
import com.xh.photoplus.ui.PPRecognizeCutActivity6
import kotlinx.android.synthetic.main.pp_act_camerax_composition.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CompositionShotTest {

    /**
     * Runs after every test, so each test starts without the PhotoPlus config a former test set
     * up, such as a listener.
     */
    @After
    fun release() = PhotoPlus.releaseConfig()

    /** A single shot through the cut screen, confirmed and given back to the camera. */
    private fun PPCameraXCompositionActivity.shoot() = capture(jpeg(), singleShot = true).let {
        // Inside let, this is still the activity; the value from capture is dropped, since only
        // the cut screen's return matters here.
        deliverResult(this, PPRecognizeCutActivity6::class.java)
    }

    /**
     * A tip image taller than it is wide marks the tab at index 1, so the tests read it to tell
     * which tab is active.
     */
    private fun PPCameraXCompositionActivity.tipFrameIsPortrait() =
        singleQuestionTipsIv.drawable.let { it.intrinsicHeight > it.intrinsicWidth }

    @Test
    fun tabsChooseTitleOrContent() {
        val activity = launchCamera().get()
        // Tab 1 must show a portrait tip and tab 0 a landscape one, and a shot on tab 1 leaves the
        // title and next button as "拍作文" and "批改".
        activity.tab_composition.getTabAt(1)!!.select()
        assertTrue(activity.tipFrameIsPortrait())
        activity.tab_composition.getTabAt(0)!!.select()
        assertFalse(activity.tipFrameIsPortrait())
        activity.tab_composition.getTabAt(1)!!.select()
        activity.shoot()
        assertEquals("拍作文", activity.tv_title.text)
        assertEquals("批改", activity.tv_next.text)
    }

    @Test
    fun shotIsCutAndCounted() {
        val activity = launchCamera().get()
        // started is the activity start that deliverResult answered, so its request code and
        // intent are the ones the camera used to open the cut screen.
        val started = activity.capture(jpeg(), singleShot = true).let {
            // The block runs on the cut screen: confirming must set a result whose RESULT_PATH
            // names a file that exists.
            deliverResult(activity, PPRecognizeCutActivity6::class.java) { cut ->
                cut.findViewById<View>(R.id.confirmTv).performClick()
                val cutPath = shadowOf(cut).resultIntent.getStringExtra(PPRecognizeCutActivity6.RESULT_PATH)!!
                assertTrue(File(cutPath).exists())
            }
        }
        assertEquals(1006, started.requestCode)
        // EXTRA_PATH is the picture the camera saved before the cut.
        val saved = BitmapFactory.decodeFile(started.intent.getStringExtra("EXTRA_PATH"))
        // Turned upright (80 x 60 by 90 degrees) and cut to the preview's shape.
        val preview = activity.cameraXPreview
        assertEquals(80, saved.height)
        // The width follows from the preview: with a 1080 by 1920 preview, for example, the
        // upright picture, 60 wide, would be cut to about 45 by 80, within 0.05 of the ratio
        // 0.5625.
        assertEquals(preview.width.toFloat() / preview.height, saved.width.toFloat() / saved.height, 0.05f)
        // The region handed to the cut screen must be smaller than the whole picture.
        assertNotEquals(Rect(0, 0, saved.width, saved.height), started.intent.getParcelableExtra<Rect>("EXTRA_RECT"))
        assertEquals("1", activity.tv_count.text)
        assertTrue(activity.iv_pic.isShown)
        assertEquals("继续拍题目或点下一步", activity.tv_title.text)
        // With the first shot this makes three, after which the shutter must be disabled.
        activity.shoot()
        activity.shoot()
        assertFalse(activity.takePicIv.isEnabled)
    }

    @Test
    fun shutterRefusesSecondShotAndUnreadablePicture() {
        val activity = launchCamera().get()
        // As on a device, bytes that are no image decode to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // Three bytes that are no image, so saving this picture is expected to fail.
        activity.capture(byteArrayOf(1, 2, 3), singleShot = true)
        // A press while that picture is still being handled must be refused with a toast.
        activity.takePicIv.performClick()
        assertEquals("正在拍照请稍后", ShadowToast.getTextOfLatestToast())
        // Waits for the failure toast, after which the shutter must be free again.
        idleUntil { ShadowToast.getTextOfLatestToast() == "图片保存失败，请重新拍摄！" }
        assertFalse(activity.isTakingPicture)
    }

    @Test
    fun nextThenGradeHandsBothListsToListener() {
        val activity = launchCamera().get()
        var result: Map<String, Any>? = null
        PhotoPlus.ppConfig()!!.listener = object : OnRecognizeCutListener {
            override fun onRecognizeCutComplete(paths: List<String>, extra: Map<String, Any>) {
                result = extra
            }
        }
        // After this shot, next must move to the portrait tab, the one at index 1, with its title.
        activity.shoot()
        activity.tv_next.performClick()
        assertEquals("拍作文", activity.tv_title.text)
        assertTrue(activity.tipFrameIsPortrait())
        activity.shoot()
        // A second next hands one picture under each key to the listener and finishes the screen.
        activity.tv_next.performClick()
        assertEquals(1, (result!![PPCameraXCompositionActivity.COMPOSITION_TITLE] as List<*>).size)
        assertEquals(1, (result!![PPCameraXCompositionActivity.COMPOSITION_CONTENT] as List<*>).size)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun panelReordersAndDeletesPictures() {
        val activity = launchCamera().get()
        activity.shoot()
        activity.shoot()
        // Tapping the thumbnail opens the panel of the pictures taken.
        activity.iv_pic.performClick()
        assertTrue(activity.cl_pic.isShown)
        val panel = activity.rc_pic
        val adapter = panel.adapter as PicDragAdapter
        val before = adapter.data.toList()
        assertEquals(2, before.size)
        // View holders exist only after layout, so the test waits before using them.
        idleUntil { panel.findViewHolderForAdapterPosition(1) != null }
        // onMove is called directly rather than through a drag; moving row 0 onto row 1 swaps the
        // two pictures.
        activity.itemTouchCallback.onMove(panel, holder(panel, 0), holder(panel, 1))
        assertEquals(before.reversed(), adapter.data)
        // Each round deletes the first row and then waits for the list to lay out again; once both
        // pictures are gone, the panel and the count badge must hide.
        repeat(2) {
            idleUntil { panel.findViewHolderForAdapterPosition(0) != null }
            holder(panel, 0).itemView.findViewById<View>(R.id.deleteTv).performClick()
        }
        assertFalse(activity.cl_pic.isShown)
        assertFalse(activity.tv_count.isShown)
    }

    /**
     * The !! makes the test fail at once if the row is not laid out yet, which is why each call is
     * preceded by a wait.
     */
    private fun holder(panel: RecyclerView, position: Int) = panel.findViewHolderForAdapterPosition(position)!!
}
