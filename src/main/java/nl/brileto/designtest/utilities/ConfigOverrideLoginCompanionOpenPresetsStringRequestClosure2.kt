/*
 * Success listener for the presets request: parses the body as a JSON array into Preset objects
 * and lists their save names as single choices in the given builder. Picking one applies it to the
 * layout, saves it through the activity and closes the dialog. The shared AtomicReference carries
 * the shown dialog into the click handler.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import com.android.volley.Response
import java.util.concurrent.atomic.AtomicReference
import nl.brileto.designtest.extensions.toList
import org.json.JSONArray

class ConfigOverrideLoginCompanionOpenPresetsStringRequestClosure2(
    private val currentName: String,
    private val dialogBuilder: AlertDialog.Builder,
    private val layout: View,
    private val activity: Activity,
    private val dialog: AtomicReference<Dialog?>
) : Response.Listener<String> {

    override fun onResponse(response: String) {
        // A body that is not a JSON array makes JSONArray throw JSONException here.
        val presets = JSONArray(response).toList().map { ConfigOverrideLogin.Preset.fromJSON(it) }
        val names = presets.map { it.save_name }.toTypedArray()

        // indexOfFirst gives -1 when no preset matches currentName, which leaves every item
        // unchecked.
        val checkedItem = presets.indexOfFirst { it.save_name == currentName }
        dialogBuilder.setSingleChoiceItems(names, checkedItem) { _: DialogInterface, which: Int ->
            val newPreset = presets[which]
            ConfigOverrideLogin.setFromPreset(layout, newPreset)
            ConfigOverrideLogin.savePreset(newPreset, activity)
            // The dialog is stored only after show(), so it is read when the item is clicked, not
            // when the lambda is built.
            dialog.get()?.dismiss()
        }
        dialog.set(dialogBuilder.show())
    }

}
