/*
 * Closes the help dialog on a click of any of its buttons, ignoring which one.
 */
package edu.zendalix.grafenhorst.tactilevario

import android.content.DialogInterface

internal object HelpDialogDismisser : DialogInterface.OnClickListener
{
    override fun onClick(di : DialogInterface?, which : Int) {
        di?.dismiss()
    }
}
