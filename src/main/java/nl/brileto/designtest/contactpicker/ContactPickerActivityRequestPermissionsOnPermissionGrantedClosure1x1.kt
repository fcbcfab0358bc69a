package nl.brileto.designtest.contactpicker

// Reads the contacts off the main thread, then shows them
internal class ContactPickerActivityRequestPermissionsOnPermissionGrantedClosure1x1(private val closure: ContactPickerActivityRequestPermissionsClosure) : Runnable {
    override fun run() {
        val list = getContactList(closure.activity.contentResolver)
        closure.activity.runOnUiThread {
            closure.activity.showContacts(list)
            closure.progress.hide()
        }
    }
}
