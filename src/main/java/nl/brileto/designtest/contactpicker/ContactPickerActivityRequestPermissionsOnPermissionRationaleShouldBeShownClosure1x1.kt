package nl.brileto.designtest.contactpicker

import android.content.DialogInterface

import com.karumi.dexter.PermissionToken

// OK of the rationale dialog: continues the permission request
internal class ContactPickerActivityRequestPermissionsOnPermissionRationaleShouldBeShownClosure1x1(private val token: PermissionToken?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        token?.continuePermissionRequest()
    }
}
