package com.xh.photoplus

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part: starts the app's launcher activity, as Android's launcher does, and prints
 * each view that it shows. Run it with `mvn -B -q test -Dtest=StartScreen`.
 */
@RunWith(RobolectricTestRunner::class)
class StartScreen {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        println("${activity.javaClass.simpleName} shows:")
        print(activity.window.decorView, "")
    }

    private fun print(view: View, indent: String) {
        if (!view.isShown) return
        val id = when {
            view.id == View.NO_ID -> ""
            view.id ushr 24 == 0 -> "#${view.id}"
            else -> view.resources.getResourceEntryName(view.id)
        }
        val text = (view as? TextView)?.text ?: ""
        if (id.isNotEmpty() || text.isNotEmpty()) println("$indent$id ${view.javaClass.simpleName} $text".trimEnd())
        (view as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { print(g.getChildAt(it), "$indent  ") } }
    }
}
