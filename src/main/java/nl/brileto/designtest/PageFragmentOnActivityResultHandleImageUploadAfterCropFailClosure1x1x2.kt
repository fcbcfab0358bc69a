package nl.brileto.designtest

import nl.brileto.designtest.utilities.Translations
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

/**
 * Fills in the upload error when no activity is available to translate it.
 */
class PageFragmentOnActivityResultHandleImageUploadAfterCropFailClosure1x1x2(private val message: WidgetMessage) : () -> Unit {
    override fun invoke() {
        message.parameters["error"] = Translations.app_error_photo_upload
    }
}
