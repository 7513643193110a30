/*
 * Dismisses whatever dialog it is attached to when any of its buttons is clicked.
 */
package edu.zendalix.grafenhorst.tactilevario

import android.content.DialogInterface

internal object AboutDialogDismisser : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, which: Int) {
        di?.dismiss()
    }
}
