/*
 * Runs a back-camera CameraX screen for photographing compositions and collects the shots as a
 * list of title photos and a list of body photos. startCamera binds a Preview and an ImageCapture
 * to the activity lifecycle, sized from the configured resolution or aspect ratio and from the
 * requested screen orientation. A shutter press sends the captured frame to the view model; its
 * bitmap stream saves the image and opens the cut screen, and the path that comes back is routed
 * by dealPaths into titleList or contentList. Those two lists drive the thumbnail, the counter,
 * the next button and a draggable reorder strip. Finishing hands both lists to the configured
 * listener in a map.
 */
package com.xh.photoplus.camerax.ui

import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
import android.content.res.Configuration
import android.graphics.Bitmap
import android.media.ExifInterface
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import android.view.Surface
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.xh.photoplus.base.PPAbsBaseActivity
import com.xh.photoplus.PhotoPlus
import com.xh.photoplus.PPUserManager
import com.xh.photoplus.R
import com.xh.photoplus.adapter.PPImageAdapter
import com.xh.photoplus.adapter.PicDragAdapter
import com.xh.photoplus.camera.DragImageView
import com.xh.photoplus.camerax.viewmodel.PPCameraXViewModel
import com.xh.photoplus.ext.gone
import com.xh.photoplus.ext.myViewModels
import com.xh.photoplus.ext.onClick
import com.xh.photoplus.ext.showView
import com.xh.photoplus.ext.visible
import com.xh.photoplus.helper.PPImageHelper
import com.xh.photoplus.helper.RectOverlapHelper
import com.xh.photoplus.log.PPLog
import com.xh.photoplus.ui.PPMultiPicActivity
import com.xh.photoplus.ui.PPMultiPicActivity2
import com.xh.photoplus.ui.PPRecognizeCutActivity6
import com.xh.photoplus.util.PPToastUtils
import com.xh.photoplus.util.VirtualKeyUtil
import com.xh.photoplus.widget.RoundedCornersTransformation
import com.xh.view.TipDialogHelper
import com.xh.view.XHAlertDialog
import com.xh.xhcore.common.util.DensityUtil
import com.xh.xhcore.common.util.XHScreenUtil

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.max
import kotlin.math.min

import kotlinx.android.synthetic.main.pp_act_camerax_composition.*
import kotlinx.coroutines.launch

/**
 * Full-screen activity whose state lives in fields spread through the body: one path list per
 * step, two type selectors, the bound camera and capture use case, and the screen size used to
 * clamp the focus indicator.
 */
class PPCameraXCompositionActivity : PPAbsBaseActivity() {

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun isLayoutFullScreen(): Boolean {
        return true
    }

    /**
     * Title-step paths in shooting order. dealPaths appends to it, and setCurData replaces it with
     * the list read back from the drag adapter after a reorder or deletion, so code must not hold
     * on to an earlier list object.
     */
    private var titleList: MutableList<String> = mutableListOf()
    private var contentList: MutableList<String> = mutableListOf()

    /**
     * Selects the target list in dealPaths, setPicData and setCurData, and the tip drawable in
     * setHintBg. clickNext moves it from TYPE_ACTION_TITLE to TYPE_ACTION_TITLE_N.
     */
    private var curActionType = TYPE_ACTION_TITLE //0. 题目 1. 作文

    /**
     * When this is TYPE_COMPOSITION_TITLE_N, dealPaths and clickNext ignore curActionType: every
     * path goes to contentList and the next button delivers the result straight away.
     */
    private var curCompositionType = TYPE_COMPOSITION_TITLE //0. 有题作文 1. 无题作文


    /**
     * Created on the first setPicData call made while cl_pic is visible, and null until then. This
     * is why the callbacks fall back to an empty list when they read its data.
     */
    private var picDragAdapter: PicDragAdapter? = null


    override fun getLayoutResId(): Int {
        return R.layout.pp_act_camerax_composition
    }

    /**
     * Refreshes three things after a rotation: the screen size used for focus clamping, the drag
     * frame's dimensions, and the preview ratio string. The ratio string flips between landscape
     * and portrait, for example 4:3 against 3:4.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        resetWidthAndHeight()
        findViewById<DragImageView>(R.id.dragIv)?.resetDimension()
        setPreviewDimensionRatio(cameraXPreview, ppConfig.cameraXTargetAspectRatio)

    }

    /**
     * The orientation is set before startCamera because adaptiveResolution and
     * cameraXTargetRotation both read requestedOrientation when the provider listener later builds
     * the use cases.
     */
    override fun initView() {
        // Outside production, builds a config from this activity when none is set, so that one
        // exists before ppConfig is read below.
        if (PPUserManager.isNotProduction() && PhotoPlus.ppConfig() == null) {
            PhotoPlus.initPPConfig(PPImageHelper.getPPConfigByAct(this, true))
        }
        // 设置相机采集页面方向
        changeActivityOrientation(ppConfig.cameraXScreenOrientation)
        // 1. 启动相机
        startCamera()
        // Gives mScreenWidth and mScreenHeight real values before any touch reaches updateFocus.
        // Until then both are 0 and the clamping would be wrong.
        resetWidthAndHeight()
        // 2. 初始化触摸对焦
        initCameraTouchFocus()

        // The mode switch is hidden when multi-shot is disabled or when only the single-question
        // mode is allowed.
        if (ppConfig.isHideCameraMulti || ppConfig.isCameraXOnlySingleQuestion) {
            modeSwitchRg.gone()
        } else {
            modeSwitchRg.visible()
        }
        // Back records one shot event matching the current mode, then records an unsubmitted
        // result and flushes it. It then releases the global config and finishes.
        backIv?.onClick {
            ppConfig.ppBuryData.apply {
                if (isSingleShotMode()) {
                    //单拍
                    addCameraSingleShot(1)
                } else {
                    //连拍
                    addCameraMultiShot(1)
                }
                //提交
                addCameraSubmit(false)
                buryCamera()
            }
            PhotoPlus.releaseConfig() //释放配置
            finish()
        }
        takePicIv?.onClick {
            takePicture()

        }
        tv_next?.onClick {
            clickNext()

        }
        iv_pic?.onClick {
            showPictures()
        }
        usePicsTv?.onClick {
            startConcatPictureActivity()
        }
        // The group is checked before its listener is attached, so the check does not fire
        // onCameraModeSwitch. The explicit call on the next line applies the overlays for the
        // initial mode.
        if (ppConfig.isCameraXOnlySingleQuestion) {
            modeSwitchRg?.check(R.id.singleQuestionRb)
        } else {
            modeSwitchRg?.check(R.id.singlePageRb)
        }
        onCameraModeSwitch()
        modeSwitchRg?.setOnCheckedChangeListener { rg: RadioGroup, checkedId: Int ->
            onCameraModeSwitch(rg, checkedId)
        }

        imgRv?.adapter = ppImageAdapter
        imgRv?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        // launchWhenResumed pauses collection while the activity is not resumed. isTakingPicture
        // is cleared first so that every emission, including the null one that signals a failed
        // save, unblocks the shutter.
        lifecycleScope.launchWhenResumed {
            mViewModel.cameraBitmap.collect { bitmap: Bitmap? ->
                isTakingPicture = false
                if (bitmap == null) {
                    PPToastUtils.showShort("图片保存失败，请重新拍摄！")
                    return@collect
                }
                ppConfig.ppBuryData.apply {
                    addCameraSingleShot(1)
                    addCameraSubmit(true)//提交
                    buryCamera()
                }
                // saveBitmap yields a path or null, and on null nothing opens. The cut screen also
                // gets a rectangle that RectOverlapHelper computes from the tip overlay, the
                // preview and the bitmap. Its result comes back through onActivityResult.
                val imagePath = PPImageHelper.saveBitmap(bitmap)
                imagePath?.let {
                    PPRecognizeCutActivity6.open(
                        this@PPCameraXCompositionActivity,
                        it,
                        RectOverlapHelper.getViewRectInParent(singleQuestionTipsIv, cameraXPreview, bitmap)
                    )
                }
            }
        }
        // Collects the view model's URI stream with the same resumed-only rule and hands each
        // value to cameraUriCollector.
        lifecycleScope.launchWhenResumed {
            mViewModel.cameraUri.collect(cameraUriCollector(this@PPCameraXCompositionActivity))
        }
        // Tab ids reuse the type constants. onTabSelected copies the same id into both fields, so
        // the untitled tab (1) also puts the activity on the body step (1), and the titled tab (0)
        // puts it back on the title step (0). The listener is added after the tabs, so the first
        // tab's automatic selection does not fire it; the field defaults already match tab 0.
        if (ppConfig.compositionModel) {
            tab_composition.addTab(tab_composition.newTab().also {
                it.id = TYPE_COMPOSITION_TITLE
                it.text = "有题作文"
            })
            tab_composition.addTab(tab_composition.newTab().also {
                it.id = TYPE_COMPOSITION_TITLE_N
                it.text = "无题作文"
            })
            tab_composition.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    curCompositionType = tab?.id ?: TYPE_COMPOSITION_TITLE
                    curActionType = tab?.id ?: TYPE_ACTION_TITLE
                    setHintBg()

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

                override fun onTabReselected(tab: TabLayout.Tab?) {


                }
            })


        }


    }

    /**
     * The title step shows the plain tip drawable. Any other action type shows the _v variant.
     */
    private fun setHintBg() {

        singleQuestionTipsIv?.setImageDrawable(
            ContextCompat.getDrawable(
                applicationContext,
                if (curActionType == TYPE_ACTION_TITLE) {
                    R.drawable.pp_shape_composition_tips_single_question
                } else
                    R.drawable.pp_shape_composition_tips_single_question_v
            )
        )

    }

    /**
     * getInstance returns a future, and the listener runs on the main executor once the provider
     * is ready, so all binding happens on the UI thread. The configured resolution is used only
     * when the aspect ratio is unset, and the ratio only when the resolution is unset. When both
     * or neither are set, mDefResolution is used. Example: only 1920x1080 configured in portrait
     * gives a target of 1080x1920.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()

            val previewBuilder = Preview.Builder()
            val imageCaptureBuilder = ImageCapture.Builder()
            // 只配置了分辨率或只配置了长宽比时按配置设置，否则使用默认分辨率
            val adaptiveResolution = adaptiveResolution()
            val cameraXTargetAspectRatio = ppConfig.cameraXTargetAspectRatio
            if (adaptiveResolution != null && cameraXTargetAspectRatio == null) {
                previewBuilder.setTargetResolution(adaptiveResolution)
                imageCaptureBuilder.setTargetResolution(adaptiveResolution)
            } else if (adaptiveResolution == null && cameraXTargetAspectRatio != null) {
                previewBuilder.setTargetAspectRatio(cameraXTargetAspectRatio)
                imageCaptureBuilder.setTargetAspectRatio(cameraXTargetAspectRatio)
                // Latency-first capture mode is set only in the aspect-ratio branch; the two
                // resolution branches keep the builder's default mode.
                imageCaptureBuilder.setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                // Only the aspect-ratio branch changes the preview's layout ratio. The resolution
                // branches leave the layout as inflated.
                setPreviewDimensionRatio(cameraXPreview, cameraXTargetAspectRatio)
            } else {// 默认分辨率
                previewBuilder.setTargetResolution(mDefResolution)
                imageCaptureBuilder.setTargetResolution(mDefResolution)
            }
            val preview = previewBuilder.build()
            // 设置 PreviewView
            preview.setSurfaceProvider(cameraXPreview.surfaceProvider)

            // The initial rotation comes from the requested orientation at bind time. Later
            // rotations are applied by changeCameraXRotation.
            mImageCapture = imageCaptureBuilder
                .setTargetRotation(cameraXTargetRotation)
                .build()

            // Select back camera
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            // unbindAll clears use cases left by an earlier bind before rebinding. If binding
            // throws, the error is only logged and mCamera stays null, so touch focus then does
            // nothing.
            try {
                // Unbind use cases before rebinding
                cameraProvider.unbindAll()

                // 重新绑定用例到相机
                mCamera = cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, mImageCapture!!
                )

            } catch (e: Exception) {
                PPLog.e(TAG, "Use case binding failed", e)
            }

        }, cameraXMainExecutor)
    }


    /**
     *
     * @param previewView PreviewView
     * @param aspectRatioConst AspectRatio.RATIO_4_3 or AspectRatio.RATIO_16_9
     */
    fun setPreviewDimensionRatio(previewView: PreviewView, aspectRatioConst: Int?) {
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        PPLog.i(TAG, "系统UI屏幕方向：${resources.configuration.orientation}")
        val layoutParams = previewView.layoutParams
        if (layoutParams !is ConstraintLayout.LayoutParams) {
            return
        }

        val pair = when (aspectRatioConst) {
            AspectRatio.RATIO_4_3 -> 4 to 3
            AspectRatio.RATIO_16_9 -> 16 to 9
            else -> 4 to 3
        }

        val ratioDesc =
            if (isLandscape) "${pair.first}:${pair.second}" else "${pair.second}:${pair.first}"

        PPLog.i(TAG, "配置屏幕方向：$isLandscape,设置比例 $ratioDesc")
        layoutParams.dimensionRatio = ratioDesc
        previewView.layoutParams = layoutParams
    }

    /**
     * 计算合适的分辨率
     */
    private fun adaptiveResolution(): Size? {
        // Returns null when no resolution is configured. Otherwise it passes the short and long
        // sides, so a configured 1920x1080 and 1080x1920 give the same result.
        val size = ppConfig.cameraXTargetResolution ?: return null
        return adaptiveResolution(
            min(size.width, size.height),
            max(size.width, size.height)
        )

    }

    /**
     * Computed once, with the orientation requested at first use, and then kept for the activity's
     * lifetime even if the orientation changes afterwards.
     */
    private val mDefResolution by lazy {
        adaptiveResolution(
            DEFAULT_RESOLUTION_WIDTH,
            DEFAULT_RESOLUTION_HEIGHT
        )
    }

    /**
     * 计算合适的分辨率
     */
    private fun adaptiveResolution(min: Int, max: Int): Size {
        // Only the two portrait orientations put the short side first. Every other requested
        // orientation, including unspecified, yields a landscape size. Example: (1080, 1920) gives
        // 1080x1920 in portrait and 1920x1080 otherwise.
        val size = when (requestedOrientation) {
            SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_REVERSE_PORTRAIT -> {
                Size(min, max)
            }
            else -> Size(max, min)
        }
        PPLog.i(TAG, "配置屏幕方向：${getOrientationDesc(ppConfig.screenOrientation)}，当前屏幕方向：${getOrientationDesc(requestedOrientation)}，size：${size}")
        return size
    }

    /**
     * Capture, focus and provider callbacks all run on the UI thread through this executor, so
     * they can touch views directly.
     */
    private val cameraXMainExecutor by lazy {
        ContextCompat.getMainExecutor(this)
    }


    private fun initCameraTouchFocus() {
        // Every touch event delivered here moves the indicator and starts a new focus and metering
        // request at that point. runCatching discards the exception that get() throws when a
        // request fails or is cancelled. Returning false leaves the PreviewView's own touch
        // handling in place.
        cameraXPreview?.setOnTouchListener { v, event ->
            val previewView = v as PreviewView
            val x = event.x
            val y = event.y
            updateFocus(x.toInt(), y.toInt())

            val point = previewView.meteringPointFactory.createPoint(x, y)
            val action = FocusMeteringAction.Builder(point).build()
            val result = mCamera?.cameraControl?.startFocusAndMetering(action)
            result?.addListener({
                kotlin.runCatching {
                    result.get()
                }
            }, cameraXMainExecutor)
            false
        }
    }

    /**
     * One shared animation reused for each touch. It scales from 1 to 1.3 about the centre over
     * 300 ms, then reverses once, about 600 ms in total. Its end hides the indicator.
     */
    private val focusScaleAnimation by lazy {
        val scaleAnim = ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
        scaleAnim.duration = 300
        scaleAnim.repeatCount = 1
        scaleAnim.repeatMode = Animation.REVERSE
        scaleAnim.interpolator = LinearInterpolator()
        scaleAnim.setAnimationListener(FocusScaleAnimationListener())
        scaleAnim
    }

    /**
     * Only the end event matters: it hides focusIv once the grow-and-shrink finishes.
     */
    inner class FocusScaleAnimationListener : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation?) {

        }

        override fun onAnimationEnd(animation: Animation?) {
            focusIv?.gone()
        }

        override fun onAnimationRepeat(animation: Animation?) {

        }
    }

    /**
     * Places the indicator's top-left corner FOCUS_COMPENSATE left of and above the touch point,
     * clamped to the screen. Example with FOCUS_COMPENSATE = 78 px and width 1080: x = 1050 gives
     * 1050 + 78 > 1080, so the margin is 1080 - 156 = 924; x = 40 gives 0. focusIv's parent must
     * be a RelativeLayout for the cast below to hold.
     */
    private fun updateFocus(x: Int, y: Int) {
        val focusImageView = findViewById<ImageView>(R.id.focusIv) ?: return

        val leftMargin = if (x < FOCUS_COMPENSATE) {
            0
        } else if (x + FOCUS_COMPENSATE > mScreenWidth) {
            mScreenWidth - 2 * FOCUS_COMPENSATE
        } else {
            x - FOCUS_COMPENSATE
        }
        val topMargin = if (y < FOCUS_COMPENSATE) {
            0
        } else if (y + FOCUS_COMPENSATE > mScreenHeight) {
            mScreenHeight - 2 * FOCUS_COMPENSATE
        } else {
            y - FOCUS_COMPENSATE
        }

        val layoutParams = focusImageView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.leftMargin = leftMargin
        layoutParams.topMargin = topMargin
        focusImageView.layoutParams = layoutParams
        focusImageView.visible()
        focusImageView.startAnimation(focusScaleAnimation)
    }

    /**
     * 操作方向变化，修改相机的姿势
     */
    fun changeCameraXRotation(orientation: Int, rotation: Int) {
        mImageCapture?.targetRotation = rotation
        val newOrientation = when (rotation) {
            Surface.ROTATION_0 -> SCREEN_ORIENTATION_PORTRAIT // 0
            Surface.ROTATION_90 -> SCREEN_ORIENTATION_LANDSCAPE // 90
            Surface.ROTATION_180 -> SCREEN_ORIENTATION_REVERSE_PORTRAIT // 180
            else -> SCREEN_ORIENTATION_REVERSE_LANDSCAPE // 270
        }
        PPLog.i(TAG, "设备方向：${orientation}，cameraX 需要旋转角度：${rotation * 90}")
        changeActivityOrientation(newOrientation)

    }

    /**
     * The reverse of the mapping in changeCameraXRotation. Unspecified or any other requested
     * orientation falls back to ROTATION_270.
     */
    private val cameraXTargetRotation: Int
        get() = when (requestedOrientation) {
            SCREEN_ORIENTATION_LANDSCAPE -> Surface.ROTATION_90
            SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> Surface.ROTATION_270
            SCREEN_ORIENTATION_PORTRAIT -> Surface.ROTATION_0
            SCREEN_ORIENTATION_REVERSE_PORTRAIT -> Surface.ROTATION_180
            else -> Surface.ROTATION_270
        }

    /**
     * The height includes the navigation bar height from VirtualKeyUtil, on top of XHScreenUtil's
     * screen height. This is the bound updateFocus clamps against.
     */
    private fun resetWidthAndHeight() {
        mScreenWidth = XHScreenUtil.getScreenWidth()
        mScreenHeight = XHScreenUtil.getScreenHeight() + VirtualKeyUtil.getNavigationBarHeight(this)
    }

    private var mScreenWidth = 0

    private var mScreenHeight = 0


    /**
     * The defaults read the group's current state, so initView can call this with no arguments.
     * The selected button gets full alpha and the others 0.6. Page modes show the drag frame,
     * single-question mode shows the tip overlay, and any other id hides both. The thumbnail strip
     * shows only in multi-shot mode.
     */
    private fun onCameraModeSwitch(
        rg: RadioGroup = modeSwitchRg,
        checkedId: Int = rg.checkedRadioButtonId
    ) {
        setUsePicturesButtonVisible()
        imgRv?.showView(!isSingleShotMode())

        for (i in 0 until rg.childCount) {
            val child = rg.getChildAt(i)
            if (child.id == checkedId) {
                child.alpha = 1f
                if (checkedId == R.id.singlePageRb || checkedId == R.id.multiPageRb) {
                    findViewById<DragImageView>(R.id.dragIv)?.visible()
                    findViewById<ImageView>(R.id.singleQuestionTipsIv)?.gone()
                } else if (checkedId == R.id.singleQuestionRb) {
                    findViewById<ImageView>(R.id.singleQuestionTipsIv)?.visible()
                    findViewById<DragImageView>(R.id.dragIv)?.gone()
                } else {
                    findViewById<ImageView>(R.id.singleQuestionTipsIv)?.gone()
                    findViewById<DragImageView>(R.id.dragIv)?.gone()
                }

            } else {
                child.alpha = 0.6f
            }
        }
    }

    /**
     * Single-page and single-question count as single shot. Any other checked id, such as the
     * multi-page button, counts as multi-shot.
     */
    private fun isSingleShotMode(checkedId: Int = modeSwitchRg.checkedRadioButtonId) =
        checkedId == R.id.singlePageRb || checkedId == R.id.singleQuestionRb

    // 是否显示用照片按钮
    internal fun setUsePicturesButtonVisible() {
        // Shown only in multi-shot mode with at least one photo. onImageDeleted calls it again so
        // the button hides after the last deletion.
        usePicsTv?.showView(!isSingleShotMode() && ppImageAdapter.getDataList().isNotEmpty())
    }

    /**
     * Created on first use. Its click and data-change listeners are built from this activity,
     * which is why the adapter and setUsePicturesButtonVisible are internal.
     */
    internal val ppImageAdapter by lazy {
        PPImageAdapter(
            ppImageAdapterItemClickListener(this),
            ppImageAdapterDataChangedListener(this)
        )
    }

    /**
     * Created on the first onStart that has auto rotation on. It is active only between onStart
     * and onStop.
     */
    private val mOrientationEventListener by lazy {
        PPCameraXOrientationEventListener(
            this
        )
    }

    /**
     * 拍照采集后的图片列表，用于编辑处理
     */
    internal val multiImageEditRequest =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            lifecycleScope.launch {
                // The result goes to handleMultiImageEdit inside a coroutine on lifecycleScope, so
                // that work is tied to this activity's lifecycle.
                handleMultiImageEdit(result,this@PPCameraXCompositionActivity)
            }

        }

    /**
     * Registered in a field initializer because the Activity Result API needs registration before
     * the activity starts. startConcatPictureActivity launches it when usedVersion is 2.
     */
    private val multiPicEditRequest2 =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->

            lifecycleScope.launch {
                handleMultiPicEdit2(result,this@PPCameraXCompositionActivity)
            }
        }

    /**
     * 是否允许拍照，限定连拍时照片张数
     */
    private fun takePictureEnable() = isSingleShotMode() || ppImageAdapter.getDataList().size < 5

    override fun onStart() {
        super.onStart()
        // Enabled only when auto rotation is configured. onStop mirrors this check, so enable and
        // disable stay paired.
        if (ppConfig.cameraXIsAutoRotation) {
            mOrientationEventListener.enable()
        }
    }

    override fun onStop() {
        super.onStop()
        if (ppConfig.cameraXIsAutoRotation) {
            mOrientationEventListener.disable()
        }
    }

    /**
     * Guards against a second shutter press while a capture is in flight. The capture methods set
     * it. It is cleared by their error callbacks, the file-save callbacks, or the bitmap collector
     * once the view model emits. Volatile keeps the write visible across threads.
     */
    @Volatile
    internal var isTakingPicture = false

    /**
     * Null until the provider listener in startCamera runs. Every capture method returns early
     * while it is null.
     */
    private var mImageCapture: ImageCapture? = null
    /**
     * Set only by a successful bind; touch focus is a no-op while it is null.
     */
    private var mCamera: Camera? = null

    private val mViewModel by myViewModels<PPCameraXViewModel>()

    /**
     * Checks run in this order: photo limit, busy flag, clearing the other mode's photos, then
     * capture. In multi-shot mode, once five photos are in the strip, the toast reads "最多支持连拍5张照片"
     * and nothing is captured.
     */
    private fun takePicture() {

        if (!takePictureEnable()) {
            val msg = if (isSingleShotMode()) "最多拍一张照片"
            else String.format(Locale.getDefault(), "最多支持连拍%d张照片",  5)
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            return
        }
        if (isTakingPicture) {
            Toast.makeText(this, "正在拍照请稍后", Toast.LENGTH_SHORT).show()
            return
        }
        // In single-shot mode this empties the multi-shot strip, so earlier burst photos do not
        // mix with the new shot.
        clearAnotherModeData()
        // 拍照并保存图片
        takePhotoBitmap()

    }

    /**
     * 拍照，系统自动保存图片
     */
    private fun takePhoto() {
        // Writes a JPEG into MediaStore external images. The name is a timestamp at one-second
        // precision. RELATIVE_PATH is added only on Android 10 and later, where that column
        // exists.
        val imageCapture = mImageCapture ?: return
        isTakingPicture = true
        val name = SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.getDefault())
            .format(System.currentTimeMillis())
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/CameraX-Image")
            }
        }

        // Create output options object which contains file + metadata
        val outputOptions = ImageCapture.OutputFileOptions
            .Builder(
                contentResolver,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues
            )
            .build()

        // Set up image capture listener, which is triggered after photo has
        // been taken
        imageCapture.takePicture(
            outputOptions, cameraXMainExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    // Clears the busy flag on failure; the error is only logged and the user gets
                    // no message.
                    isTakingPicture = false
                    PPLog.e(TAG, "Photo capture failed: ${exc.message}", exc)
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    isTakingPicture = false
                    output.savedUri?.let {
                        PPLog.i(TAG, "Photo capture succeeded: $it")
                    }
                }
            }
        )
    }

    /**
     * 拍照，并保存图片
     */
    private fun takePhotoToFile() {
        // Get a stable reference of the modifiable image capture use case
        val imageCapture = mImageCapture ?: return
        // Saves to pp-<timestamp>.jpg in ppConfig.cameraDir() through a stream opened here.
        isTakingPicture = true
        // Create time stamped name.
        val name = SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.getDefault())
            .format(System.currentTimeMillis())
        val imageFile = File(ppConfig.cameraDir(), "pp-$name.jpg")
        // Create output options object which contains file + metadata
        val outputStream = FileOutputStream(imageFile)
        val outputOptions = ImageCapture.OutputFileOptions
            .Builder(outputStream)
            .build()

        // Set up image capture listener, which is triggered after photo has
        // been taken
        imageCapture.takePicture(
            outputOptions,
            cameraXMainExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    isTakingPicture = false
                    PPLog.e(TAG, "Photo capture failed: ${exc.message}", exc)
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    isTakingPicture = false
                    PPLog.i(TAG, "Photo capture succeeded: $this")
                    val exif = ExifInterface(imageFile.absolutePath)
                    // -1 is the default returned when the file has no orientation tag. Known
                    // rotations map to 90, 180 or 270, and any other value, including normal, maps
                    // to 0. The degrees are only logged.
                    val rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)
                    if (rotate != -1) {
                        // 0 90 180 270
                        val cameraXRotationDegrees = when (rotate) {
                            ExifInterface.ORIENTATION_ROTATE_90 -> 90
                            ExifInterface.ORIENTATION_ROTATE_180 -> 180
                            ExifInterface.ORIENTATION_ROTATE_270 -> 270
                            else -> 0
                        }
                        PPLog.i(TAG, "cameraX 旋转角度 ："+cameraXRotationDegrees)
                    }
                }
            }
        )
    }

    /**
     * 拍照，交给 ViewModel 处理图片
     */
    private fun takePhotoBitmap() {
        // Get a stable reference of the modifiable image capture use case
        val imageCapture = mImageCapture ?: return
        // Captures in memory. On success the ImageProxy goes to the view model with the current
        // mode and the preview. The busy flag stays set until the view model's bitmap stream
        // emits; only a capture error clears it here.
        isTakingPicture = true
        imageCapture.takePicture(
            cameraXMainExecutor, object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    mViewModel.onTakePicture(
                        image, isSingleShotMode(), cameraXPreview
                    )
                }

                override fun onError(exception: ImageCaptureException) {
                    isTakingPicture = false
                    PPLog.e(TAG, "Photo capture failed: ${exception.message}")
                }
            }
        )

    }

    private fun clearAnotherModeData() {
        if (isSingleShotMode()) {
            ppImageAdapter.clear()
        }
    }

    /**
     * 启动图片编辑页面
     */
    private fun startConcatPictureActivity() {
        // Needs at least one photo. It records a submitted multi-shot before leaving. Version 2
        // opens the editor through multiPicEditRequest2 so its result comes back to this activity;
        // any other version uses PPMultiPicActivity.open.
        val pathList = ppImageAdapter.getDataList()
        if (pathList.isEmpty()) {
            PPToastUtils.showShort("当前未拍摄图片")
            return
        }
        ppConfig.ppBuryData.apply {
            addCameraMultiShot(1)
            addCameraSubmit(true)//提交
            buryCamera()

        }

        if (ppConfig.usedVersion == 2) {
            multiPicEditRequest2.launch(
                PPMultiPicActivity2.multiIntent(
                    this, pathList
                )
            )

        } else {
            PPMultiPicActivity.open(this, pathList)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The cut screen returns a path under PPRecognizeCutActivity6.RESULT_PATH. It is added
        // only on RESULT_OK with data.
        if (requestCode == PPRecognizeCutActivity6.REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                val path = data.getStringExtra(PPRecognizeCutActivity6.RESULT_PATH)
                path?.let {
                    dealPaths(it)
                }
            }
        }
    }

    /**
     * Routing: titled composition on the title step goes to titleList; titled on the body step
     * goes to contentList; untitled always goes to contentList. The matching render method then
     * refreshes the controls.
     */
    private fun dealPaths(path: String) {
        if (curCompositionType == TYPE_COMPOSITION_TITLE) {
            if (curActionType == TYPE_ACTION_TITLE) {
                titleList.add(path)
                titlePhoto()
            } else {
                contentList.add(path)
                contentPhoto()
            }
        } else {
            contentList.add(path)
            contentPhoto()
        }

    }

    /**
     * Hides the tabs, which locks the composition type once a photo exists. The shutter is
     * disabled at three photos: after the third, size 3 fails size < 3, and a deletion enables it
     * again. The thumbnail loads the last path. An empty list re-enables the shutter and hides the
     * next button, counter and thumbnail. setPicData refreshes the strip only if it is open.
     */
    private fun titlePhoto() {
        tab_composition.visibility = View.GONE
        tv_title.visibility = View.VISIBLE
        tv_title.text = "继续拍题目或点下一步"

        if (titleList.isNotEmpty()) {
            takePicIv.isEnabled = titleList.size < 3
            tv_next.text = "下一步"
            tv_next.visibility = View.VISIBLE
            tv_count.visibility = View.VISIBLE
            tv_count.text = titleList.size.toString()
            iv_pic.visibility = View.VISIBLE
            Glide.with(this).load(titleList[titleList.size - 1]).transform(RoundedCornersTransformation(20, this)).into(
                iv_pic
            )
        } else {
            takePicIv.isEnabled = true
            tv_next.visibility = View.GONE
            tv_count.visibility = View.GONE
            iv_pic.visibility = View.GONE
        }
        setPicData()
    }

    /**
     * Mirrors titlePhoto for contentList, with the same three-photo cap. Here the next button is
     * labelled 批改, and clickNext turns it into the final result.
     */
    private fun contentPhoto() {
        tab_composition.visibility = View.GONE
        tv_title.visibility = View.VISIBLE

        tv_title.text = "拍作文"

        if (contentList.isNotEmpty()) {
            takePicIv.isEnabled = contentList.size < 3
            tv_next.text = "批改"
            tv_next.visibility = View.VISIBLE
            tv_count.visibility = View.VISIBLE
            tv_count.text = contentList.size.toString()
            iv_pic.visibility = View.VISIBLE
            Glide.with(this).load(contentList[contentList.size - 1]).transform(RoundedCornersTransformation(20, this))
                .into(iv_pic)
        } else {
            takePicIv.isEnabled = true
            tv_next.visibility = View.GONE
            tv_count.visibility = View.GONE
            iv_pic.visibility = View.GONE
        }
        setPicData()
    }

    /**
     * On the title step of a titled composition, this switches to the body step, swaps the tip
     * drawable, closes the strip and renders the body controls. When contentList is still empty,
     * that hides the next button. On every other combination it delivers the result.
     */
    private fun clickNext() {
        if (curCompositionType == TYPE_COMPOSITION_TITLE) {
            if (curActionType == TYPE_ACTION_TITLE) {
                curActionType = TYPE_ACTION_TITLE_N
                setHintBg()
                if (cl_pic?.visibility == View.VISIBLE) {

                    cl_pic?.visibility = View.GONE
                }

                contentPhoto()
            } else {
                dealResult()

            }
        } else {
            dealResult()
        }


    }

    private fun dealResult() {
        // Runs only when a global config exists. The listener receives an empty first list and a
        // map with both path lists under COMPOSITION_TITLE and COMPOSITION_CONTENT; titleList is
        // empty for untitled compositions. The activity finishes either way.
        PhotoPlus.ppConfig()?.let {
            val map = HashMap<String, Any>()
            map[COMPOSITION_TITLE] = titleList
            map[COMPOSITION_CONTENT] = contentList
            it.listener
                ?.onRecognizeCutComplete(
                    arrayListOf(),
                    map
                )
        }
        finish()

    }

    /**
     * Toggles the reorder strip. Opening it fills it from the current step's list.
     */
    private fun showPictures() {

        if (cl_pic?.visibility == View.VISIBLE) {

            cl_pic?.visibility = View.GONE
        } else {
            cl_pic?.visibility = View.VISIBLE
            setPicData()
        }
    }

    private fun setPicData() {
        // A no-op while the strip is hidden, so the calls from titlePhoto and contentPhoto cost
        // nothing when it is closed.
        if (cl_pic?.visibility != View.VISIBLE) {
            return
        }
        // The first visible call builds the adapter, a horizontal layout manager and the drag
        // helper. Later calls only replace the data.
        if (picDragAdapter == null) {
            picDragAdapter = PicDragAdapter(object : PicDragAdapter.IPicDragCallback {
                // Runs after an edit inside the strip. It closes the strip when no paths remain,
                // then writes the adapter's list back to the current step.
                override fun onChange() {
                    val dataList = picDragAdapter?.data ?: mutableListOf()
                    if (dataList.isEmpty()) {
                        cl_pic?.visibility = View.GONE
                    }
                    setCurData(dataList)
                }
            })
            rc_pic?.let {
                it.layoutManager = LinearLayoutManager(this).also {
                    it.orientation = LinearLayoutManager.HORIZONTAL
                }
            }
            rc_pic?.let {
                it.adapter = picDragAdapter
            }
            ItemTouchHelper(itemTouchCallback).attachToRecyclerView(rc_pic)
        }
        // The adapter gets a fresh copy of the current step's list. The field changes only when a
        // callback writes back through setCurData.
        val list = mutableListOf<String>()
        list.addAll(if (curActionType == TYPE_ACTION_TITLE) titleList else contentList)

        picDragAdapter?.data = list
        picDragAdapter?.notifyDataSetChanged()
    }

    /**
     * Replaces the current step's list and re-renders it. The render ends in setPicData, which
     * hands the adapter a new copy again.
     */
    private fun setCurData(dataList: MutableList<String>) {

        if (curActionType == TYPE_ACTION_TITLE) {
            titleList = dataList
            titlePhoto()
        } else {
            contentList = dataList
            contentPhoto()
        }
    }

    /**
     * The adapter is read when the callback fires, not at construction. After each drag move the
     * reordered list becomes the current step's list.
     */
    var itemTouchCallback = PicDragAdapter.MyItemTouchHelperCallback(object : PicDragAdapter.IOnItemMove {
        override fun onItemMove(fromId: String, toId: String) {
            val dataList = picDragAdapter?.data ?: mutableListOf()
            setCurData(dataList)
        }
    })

    /**
     * Works on the multi-shot strip's ppImageAdapter. Only the positive button deletes; the
     * negative and report actions just dismiss the dialog.
     */
    internal fun showDeleteConfirmDialog(position: Int) {

        TipDialogHelper.showNoTitleDialog(
            this,
            "是否要删除图片？",
            "取消",
            "确定",
            object : XHAlertDialog.DialogActionListener {
                override fun onNegativeAction(dialog: Dialog) {
                    dialog.dismiss()
                }

                override fun onPositiveAction(dialog: Dialog) {
                    dialog.dismiss()
                    onImageDeleted(position)
                }

                override fun onReportAction(dialog: Dialog) {
                    dialog.dismiss()
                }
            }
        )
    }

    /**
     * position must be a valid index, or removeAt throws. The range notification rebinds the items
     * that shifted down. Example: with four items, deleting position 1 leaves three, so the range
     * is (1, 2).
     */
    private fun onImageDeleted(position: Int) {
        val dataList = ppImageAdapter.getDataList()
        dataList.removeAt(position)
        ppImageAdapter.notifyItemRemoved(position)
        ppImageAdapter.notifyItemRangeChanged(position, dataList.size - position)
        setUsePicturesButtonVisible()
    }

    companion object {
        private const val TAG = "PPCameraXActivity"
        /**
         * Converted to pixels once, when the companion is initialized. updateFocus uses it as the
         * indicator's offset from the touch point.
         */
        private val FOCUS_COMPENSATE = DensityUtil.dp2px(26f)

        /**
         * 默认分辨率
         */
        internal val DEFAULT_RESOLUTION = Size(
            DEFAULT_RESOLUTION_WIDTH, DEFAULT_RESOLUTION_HEIGHT
        )

        /**
         * A non-activity context must add FLAG_ACTIVITY_NEW_TASK to start an activity.
         */
        internal fun open(context: Context) {
            Intent(context, PPCameraXCompositionActivity::class.java).also {
                if (context !is Activity) {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(it)
            }
        }

        /**
         * The tab ids share the values 0 and 1 with the action constants, which onTabSelected
         * relies on when it copies one id into both fields.
         */
        const val TYPE_COMPOSITION_TITLE = 0 //有题

        const val TYPE_COMPOSITION_TITLE_N = 1 //无题

        const val TYPE_ACTION_TITLE = 0 //题目

        const val TYPE_ACTION_TITLE_N = 1 //作文

        /**
         * Map keys under which dealResult hands titleList and contentList to the listener.
         */
        const val COMPOSITION_TITLE = "COMPOSITION_TITLE" //作文题目

        const val COMPOSITION_CONTENT = "COMPOSITION_CONTENT" //作文内容

        /**
         * mDefResolution passes these as the short and long sides, giving 1080x1920 in portrait
         * and 1920x1080 otherwise.
         */
        const val DEFAULT_RESOLUTION_WIDTH = 1080
        const val DEFAULT_RESOLUTION_HEIGHT = 1920
    }
}
