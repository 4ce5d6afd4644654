// Stand-in for the maker's dialog library, which can't be had: only the listener that its callers implement.
package com.xh.view

import android.app.Dialog

object XHAlertDialog {

    interface DialogActionListener {
        fun onNegativeAction(dialog: Dialog)
        fun onPositiveAction(dialog: Dialog)
        fun onReportAction(dialog: Dialog)
    }
}
