/*
 * Parses a QR popup link from JSON and, when run, records its scan link, may vibrate, then opens
 * the QR scanner popup with the full JSON. Companion fields shared by all instances gate runs and
 * keep the last scan link.
 */
package nl.brileto.designtest.link

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.activities.EIQRPopupActivity
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

class InternQrPopup(val json: JSONObject) : Link(json), SelfContainedLinkInterface, PreloadInterface {

    val scanLink: Link = json.optLink("scan_link")

    /**
     * Vibration stays on unless the JSON sets allow_vibrate to false.
     */
    val allowVibrate: Boolean = json.optBoolean("allow_vibrate", true)

    /**
     * getString throws JSONException for any missing key, so construction fails on incomplete
     * JSON.
     */
    val scanTabTitle: String = json.getString("scan_tab_title")
    val showCodeTabTitle: String = json.getString("show_code_tab_title")
    val ownerName: String = json.getString("owner_name")
    val ownerExplanation: String = json.getString("owner_explanation")
    val ownerQrImage: String = json.getString("owner_qr_image")
    val ownerProfileImage: String = json.getString("owner_profile_image")
    val requestAccessButtonText: String = json.getString("request_access_button_text")
    val requestAccessText: String = json.getString("request_access_text")

    override fun run(dep: ActionHandler.DepInjection) {
        // Once any instance has run, blocked stays true here, so later runs return before
        // vibrating or opening the scanner.
        if(blocked) return
        blocked = true

        lastLink = scanLink

        if(allowVibrate) {
            val vibrate = dep.activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // The VibrationEffect overload exists from API 26; older devices use the duration-only
            // call, both lasting 100 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrate.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrate.vibrate(100)
            }
        }

        EIQRPopupActivity.startQRScanner(dep.activity, dep.closestNode,
                EIQRPopupActivity.QR_SCAN_CODE, { }, json)
    }

    companion object {
        var lastLink : Link? = null
        var blocked = false
    }

    override fun runAsync(context: Context) {

    }
}
