/*
 * Holds an info-badges widget's text, badges and link, all read from the JSON object at
 * construction, together with style lambdas. Each style lambda builds a fresh WidgetStyle from a
 * Node on every call, so its colors come from whichever node the caller passes at render time.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiInfoBadgesWidget(val obj: JSONObject) {

    /**
     * optBoolean yields true when the key is missing or not a boolean.
     */
    val state: Boolean = obj.optBoolean("state", true)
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
            AppColor.placeholderColor(node),
            null,
            14,
            1,
            null,
            3
        )
    }
    /**
     * Each object in the badges array becomes one particle, built eagerly when the widget is
     * constructed.
     */
    val badges: List<DataStructureClassiBadgeParticle> = obj.getJSONObjectArray("badges").map {
        DataStructureClassiBadgeParticle(
            it
        )
    }
    val badges_style = { node: Node ->
        WidgetStyle(
            null,
            null,
            14,
            null,
            null,
            null
        )
    }
    val state_style = { node: Node ->
        WidgetStyle(
            AppColor.invertedTextColor(node)
        )
    }
    val link: Link = obj.optLink("link")
}
