/*
 * Rejects text that is empty or only whitespace, so "  " fails. The message comes from the
 * "error_message" key, or a default when that key is absent.
 */
package nl.brileto.designtest.support.validators

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class NotNullValidator(json: JSONObject) : AbstractValidator(json) {
    private val errorText: String = json.getStringWithDefault("error_message", "Sorry this field should contain data")
    override fun validate(text: String): AbstractError? {
        return if (text.isBlank()) {
            SimpleError(errorText)
        } else {
            null
        }
    }
}
