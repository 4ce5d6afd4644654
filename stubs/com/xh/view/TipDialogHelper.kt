// Stand-in for the maker's dialog library, which can't be had: shows a plain system AlertDialog.
package com.xh.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

object TipDialogHelper {

    fun showNoTitleDialog(
        context: Context,
        message: String,
        negativeText: String,
        positiveText: String,
        listener: XHAlertDialog.DialogActionListener
    ): Dialog = AlertDialog.Builder(context)
        .setMessage(message)
        .setNegativeButton(negativeText) { dialog, _ -> listener.onNegativeAction(dialog as Dialog) }
        .setPositiveButton(positiveText) { dialog, _ -> listener.onPositiveAction(dialog as Dialog) }
        .show()
}
