/*
 * Checks text against a pattern from the "regex" key, which defaults to ".*" and so accepts
 * anything. On failure it reports the configured or default message.
 */
package nl.brileto.designtest.support.validators

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class RegexValidator(json: JSONObject) : AbstractValidator(json) {
    private val regex: String = json.getStringWithDefault("regex", ".*")
    private val errorText: String = json.getStringWithDefault("error_message", "Sorry this does not match the required data")

    override fun validate(text: String): AbstractError? {
        // containsMatchIn passes if any part of the text matches, so "\d" accepts "a1"; a full
        // match needs ^ and $ in the pattern.
        return if (!regex.toRegex().containsMatchIn(text)) {
            SimpleError(errorText)
        } else {
            null
        }
    }
}
