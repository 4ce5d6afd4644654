package com.xh.photoplus.ext

import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.showView(show: Boolean) = if (show) visible() else gone()

fun View.onClick(block: (View) -> Unit) = setOnClickListener(block)

inline fun <reified VM : ViewModel> ComponentActivity.myViewModels() = viewModels<VM>()
