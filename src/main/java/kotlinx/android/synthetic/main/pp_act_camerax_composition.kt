// The views of layout pp_act_camerax_composition by their ids, as the Kotlin Android Extensions
// plugin (no longer in Kotlin) generated them.
@file:Suppress("ObjectPropertyName")

package kotlinx.android.synthetic.main.pp_act_camerax_composition

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.xh.photoplus.R

val Activity.backIv: TextView get() = findViewById(R.id.backIv)
val Activity.takePicIv: TextView get() = findViewById(R.id.takePicIv)
val Activity.tv_next: TextView get() = findViewById(R.id.tv_next)
val Activity.iv_pic: ImageView get() = findViewById(R.id.iv_pic)
val Activity.usePicsTv: TextView get() = findViewById(R.id.usePicsTv)
val Activity.modeSwitchRg: RadioGroup get() = findViewById(R.id.modeSwitchRg)
val Activity.imgRv: RecyclerView get() = findViewById(R.id.imgRv)
val Activity.singleQuestionTipsIv: ImageView get() = findViewById(R.id.singleQuestionTipsIv)
val Activity.cameraXPreview: PreviewView get() = findViewById(R.id.cameraXPreview)
val Activity.tab_composition: TabLayout get() = findViewById(R.id.tab_composition)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.tv_count: TextView get() = findViewById(R.id.tv_count)
val Activity.cl_pic: View get() = findViewById(R.id.cl_pic)
val Activity.rc_pic: RecyclerView get() = findViewById(R.id.rc_pic)
val Activity.focusIv: ImageView get() = findViewById(R.id.focusIv)
