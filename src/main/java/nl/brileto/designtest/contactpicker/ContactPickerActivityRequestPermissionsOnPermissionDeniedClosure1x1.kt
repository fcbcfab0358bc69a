package nl.brileto.designtest.contactpicker

import android.Manifest
import android.view.View

import com.karumi.dexter.Dexter

// "Try again" of the snackbar: asks for the contacts permission once more
internal class ContactPickerActivityRequestPermissionsOnPermissionDeniedClosure1x1(private val closure: ContactPickerActivityRequestPermissionsClosure) : View.OnClickListener {
    override fun onClick(view: View?) {
        closure.progress.show()
        Dexter.checkPermission(closure, Manifest.permission.READ_CONTACTS)
    }
}
