/*
 * Holds an info-icons widget: a title, a subtitle, up to two icons each with a caption, and a
 * link, all read from the JSON object at construction. Each text and icon has a style lambda that
 * builds a new WidgetStyle from a Node when called, so its colors follow the node given at render
 * time. The two icon slots are read and styled the same way.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiInfoIconsWidget(val obj: JSONObject) {

    val title: String = obj.getStringWithDefault("title", "")

    val title_style = { node: Node ->
        WidgetStyle(
            AppColor.textColor(node),
            null,
            18,
            1,
            null,
            3
        )
    }
    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    val subtitle_style = { node: Node ->
        WidgetStyle(
            AppColor.subtitleColor(node),
            null,
            14,
            1,
            null,
            3
        )
    }
    /**
     * optJSONObject returns null when icon1 is absent or not an object, so this icon is optional
     * and callers must check for null.
     */
    val icon1: DataStructureClassiIconParticle? = obj.optJSONObject("icon1")?.let { DataStructureClassiIconParticle(it) }

    /**
     * The text styles pass null as the second argument, but the icon styles supply the contrast
     * color there.
     */
    val icon1_style = { node: Node ->
        WidgetStyle(
            AppColor.invertedTextColor(node),
            AppColor.contrastColor(node),
            12,
            1,
            null,
            3
        )
    }
    val icon1Text: String = obj.getStringWithDefault("icon1_text", "")
    val icon1Text_style = { node: Node ->
        WidgetStyle(
            AppColor.placeholderColor(node),
            null,
            14,
            1,
            null,
            3
        )
    }
    /**
     * Follows the same rule as icon1: null when icon2 is missing or not an object.
     */
    val icon2: DataStructureClassiIconParticle? = obj.optJSONObject("icon2")?.let { DataStructureClassiIconParticle(it) }

    val icon2_style = { node: Node ->
        WidgetStyle(
            AppColor.invertedTextColor(node),
            AppColor.contrastColor(node),
            12,
            1,
            null,
            3
        )
    }
    val icon2Text: String = obj.getStringWithDefault("icon2_text", "")
    val icon2Text_style = { node: Node ->
        WidgetStyle(
            AppColor.placeholderColor(node),
            null,
            14,
            1,
            null,
            3
        )
    }
    val link: Link = obj.optLink("link")
}
