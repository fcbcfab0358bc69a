/*
 * Holds user-facing messages in mutable fields that start with built-in defaults and are
 * overwritten from string resources by updateLocale, which needs a context before the fields
 * follow the device language. getString prefers an entry in customTranslations, keyed by resource
 * entry name, over the resource itself. errorTranslations maps Volley request errors to resource
 * messages or to the error's own message.
 */
package nl.brileto.designtest.utilities

import android.content.Context

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ServerError
import com.android.volley.TimeoutError

import nl.brileto.designtest.R

object Translations {
    /**
     * Keys are bare resource entry names with no package or type prefix; while the map is empty,
     * getString always falls back to the resources.
     */
    var customTranslations: Map<String, String> = emptyMap()

    var app_play_services_service_missing = "This device has not play services"

    var app_error_wrong_error_code    = "The status code from the request is unknown."
    var app_error_authenticate        = "The login is incorrect."
    var app_error_photo_upload        = "Er is geen data terug gekomen van de foto upload service"
    var app_error_no_connection       = "You have no connection. Please try again later"
    private var app_error_unknown          = "An unknown connection error occurred"
    var app_error_page_not_found      = "The requested page was not found"
    var app_error_server              = "The server encountered an internal error. Please try again later."
    var app_error_configure_mail      = "You can't send e-mails. Configure a mail account first."
    var app_error_whatsapp_not_installed = "Whatsapp is not installed."
    var app_error_data_not_loaded     = "Data could not be loaded"



    /**
     * The private app_error_unknown is read only here, so id 42 gives "An unknown connection error
     * occurred (Error #42)" until updateLocale replaces the base text.
     */
    fun unknown_error(id: Int): String {
        return app_error_unknown + (" (Error #" + id + ")")
    }

    fun updateLocale(context: Context) {

        app_play_services_service_missing = context.getString(R.string.app_play_services_service_missing)
        app_error_wrong_error_code = context.getString(R.string.app_error_wrong_error_code)
        app_error_authenticate = context.getString(R.string.app_error_authenticate)
        app_error_photo_upload = context.getString(R.string.app_error_photo_upload)
        app_error_no_connection = context.getString(R.string.app_error_no_connection)
        app_error_unknown = context.getString(R.string.app_error_unknown)
        app_error_page_not_found = context.getString(R.string.app_error_page_not_found)
        app_error_server = context.getString(R.string.app_error_server)
        app_error_configure_mail = context.getString(R.string.app_error_configure_mail)
        app_error_whatsapp_not_installed = context.getString(R.string.app_error_whatsapp_not_installed)
        app_error_data_not_loaded = context.getString(R.string.app_error_data_not_loaded)

    }

    fun getString(context: Context, id: Int): String{
        val resourceName = context.resources.getResourceName(id)
        AlmaLog.d("get resource $resourceName")

        // getResourceName returns "package:type/entry", so removing this fixed prefix leaves the
        // entry name used as the key; a name with a different prefix keeps it and finds no custom
        // entry.
        val resourceLabel = resourceName.replace("nl.brileto.designtest:string/", "")

        val translation = customTranslations.getOrElse(resourceLabel,
            {
                // getOrElse is inline, so this return leaves getString directly with the resource
                // string when no custom entry exists.
                return context.getString(id)
            }
        )

        return translation
    }

    fun errorTranslations(context: Context, error: Exception): String{


        when(error) {
            is NoConnectionError -> {
                return context.getString(R.string.app_error_no_connection)
            }

            is NetworkError -> {
                return context.getString(R.string.app_error_data_not_loaded)

            }

            is TimeoutError -> {
                return context.getString(R.string.app_error_timeout)

            }

            is AuthFailureError -> {
                return context.getString(R.string.app_error_auth_error)
            }


            is ServerError -> {

                // Server errors and all other exceptions show their own message, with fixed text
                // when the message is null.
                return error.message ?: "Server Error no details"


            }

            else -> {return error.message ?: "No Exception error message"}
        }

    }


}
