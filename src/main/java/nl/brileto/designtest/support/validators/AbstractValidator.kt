/*
 * Builds validators from JSON and defines their shared contract: validate returns an error for the
 * user, or null when the text passes. The factory picks the subclass by the "type" key and passes
 * it the same JSON, so each subclass reads its own settings.
 */
package nl.brileto.designtest.support.validators

import org.json.JSONException
import org.json.JSONObject

abstract class AbstractValidator(json: JSONObject) {


    companion object {

        @Throws(JSONException::class)
        fun getValidatorFromJson(json: JSONObject): AbstractValidator {
            // A missing "type" key makes the JSON lookup throw JSONException, and any value other
            // than "not-null" or "regex" throws a plain Exception.
            val validator: AbstractValidator = when (val type = json.get("type")) {
                "not-null" -> NotNullValidator(json = json)
                "regex" -> RegexValidator(json)
                else -> throw Exception("Valdator with type $type is not found!")
            }
            return validator
        }

    }

    abstract class AbstractError

    class SimpleError(val string: String, val icon: String = "md_error") : AbstractError()

    /**
     Returns an error to be shown to the user, or null when the text is valid
     */
    abstract fun validate(text: String): AbstractError?


}
