/*
 * A single Robolectric test that opens PPRecognizeCutActivity6 on a 100 by 50 picture with a
 * region reaching past its edges, confirms, and checks that the saved cut is clipped to the
 * picture. The cut screen is built from the intent that a plain activity recorded as started. The
 * config set by callerConfig is released after the test.
 */
package com.xh.photoplus.camerax.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.view.View
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.R
import com.xh.photoplus.helper.PPImageHelper
import com.xh.photoplus.ui.PPRecognizeCutActivity6
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CutScreenTest {

    @After
    fun release() = PhotoPlus.releaseConfig()

    @Test
    fun cutIsKeptInsideThePicture() {
        callerConfig()
        val path = PPImageHelper.saveBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888))!!
        val camera = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Clipped to the picture, the region 60..160 by 10..90 becomes 60..100 by 10..50, which is
        // the 40 by 40 asserted below.
        PPRecognizeCutActivity6.open(camera, path, Rect(60, 10, 160, 90))
        val cut = Robolectric.buildActivity(PPRecognizeCutActivity6::class.java, shadowOf(camera).nextStartedActivity).setup().get()
        cut.findViewById<View>(R.id.confirmTv).performClick()
        val saved = BitmapFactory.decodeFile(shadowOf(cut).resultIntent.getStringExtra(PPRecognizeCutActivity6.RESULT_PATH))
        assertEquals(40 to 40, saved.width to saved.height)
    }
}
