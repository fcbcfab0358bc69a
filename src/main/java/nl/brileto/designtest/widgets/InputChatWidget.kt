/*
 * Provides a chat-style text input with an emoji keyboard and a round icon button that opens a
 * link. The placeholder, colours, icon and keyboard options are read from the JSON at
 * construction. configureView styles the button, seeds the edit text with the initial value and
 * attaches the emoji actions. formData later reads whatever the user typed back out of the view
 * under submit_name.
 */
package nl.brileto.designtest.widgets

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import hani.momanii.supernova_emoji_library.Actions.EmojIconActions
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircleButton
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class InputChatWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val submit_name = obj.getStringWithDefault("submit_name", "submit_name is unset")
    var value = obj.getStringWithDefault("value", "")
    val placeholder: String = obj.getStringWithDefault("placeholder", "")
    /**
     * The default icon colour is the base colour resolved for this widget while it is still being
     * constructed.
     */
    val icon_color = obj.optColor("icon_color", AppColor.baseColor(this))
    val icon_graph_color = obj.optColor("icon_graph_color", AppColor.white())
    val icon: String = obj.optIcon("icon", "md-android")
    val keyboard_type: String = obj.getStringWithDefault("keyboard_type", "text")
    val multiline: Boolean = obj.optBoolean("multiline", true)
    val capitalize: Boolean = obj.optBoolean("capitalize", true)

    val link = obj.optLink("link")

    override fun isSelectable() = true

    override fun configureView(view: View) {
        preloadLink(link)

        // UI
        view.findViewById<LinearLayout>(R.id.icon_background).setColoredCircleButton(icon_color, icon_color.halfAlpha())
        view.findViewById<ImageHolder>(R.id.icon_graph).setIcon(icon, 50, icon_graph_color)

        // SET TEXT
        view.findViewById<EmojiconEditText>(R.id.editText).setText(value)
        view.findViewById<EmojiconEditText>(R.id.editText).hint = placeholder

        // Keyboard settings are applied after the text and hint. multiline and capitalize both
        // default to true.
        view.findViewById<EmojiconEditText>(R.id.editText).setKeyboardType(keyboard_type, multiline, capitalize)

        //setup icon
        val emojIcon = EmojIconActions(this.activity as Context?, view, view.findViewById<EmojiconEditText>(R.id.editText), view.findViewById(R.id.emoji_icon_image))

        // show and immediately close the emoji popup once the view has been laid out
        view.post({
            emojIcon.ShowEmojIcon()
            emojIcon.closeEmojIcon()
        })

        // Tapping the icon opens the link and then hides the activity's soft keyboard, if there is
        // an activity.
        view.findViewById<LinearLayout>(R.id.icon_background).setOnClickListener { this.openLink(link) ; this.activity?.hideKeyboard() }
    }

    override fun formData(): FormData {
        var result = super.formData()
        // Reads the live text from the view, not the value field. If the view or its text is
        // missing, the submitted value is the empty string.
        val text = this.view?.findViewById<EmojiconEditText>(R.id.editText)?.text?.toString() ?: ""
        result.put(this.submit_name, text)
        return result
    }

    internal override fun viewResourceIdentifier() = R.layout.input_chat_widget
}
