/*
 * Builds a tree node's color theme from the "style" object of its JSON and resolves colors by
 * walking up the chain of parent nodes. The init block fills colors only with the slots the JSON
 * sets, so a missing slot means inherit. colorWithName checks this node, then its ancestors, then
 * a per-slot fallback: another slot, a fixed color or the companion's defaults.
 * colorWithNameNullable does the same upward walk with no fallback. headerTextColor and
 * findParents follow the same parent chain.
 */
package nl.brileto.designtest.structure

import java.util.EnumMap
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONException
import org.json.JSONObject

open class Node(obj: JSONObject, parent: Node?) {
    /**
     * Link to the enclosing node; null marks the root, where every upward walk stops. The chain
     * must end in null, since each lookup recurses through it with no guard.
     */
    internal var parent: Node? = parent
    /**
     * Holds only the slots given in this node's own style JSON; a slot absent here is looked up on
     * ancestors. It is an EnumMap, so keys are Colors values only.
     */
    var colors: MutableMap<Node.Colors, AppColor>
    private val invertedHeaderTextColor: Boolean

    /**
     * Returns this node first, then each ancestor up to the root, built by recursing on parent.
     * Example: for grandchild G of C of root R the result is [G, C, R].
     */
    fun findParents(): List<Node> {
        val target:MutableList<Node> = mutableListOf()
        target.add(this)
        parent?.let({
            target += it.findParents()
        })
        return target
    }

    /**
     * Black when this node is inverted; otherwise the nearest inverted ancestor gives black. A
     * root that is not inverted gives white, so with no inverted node on the chain the result is
     * white.
     */
    fun headerTextColor():AppColor {
        if (invertedHeaderTextColor) {
            return AppColor.black()
        } else if (parent != null) {
            return parent!!.headerTextColor()
        } else if (!invertedHeaderTextColor) {
            return AppColor.white()
        } else {
            return AppColor.classi_red
        }
    }

    // Looks up a color on this node, then its parents, then falls back to a default
    fun colorWithName(stylename: Colors):AppColor {
            // Each branch below tries this node's map, then the nearest ancestor via
            // colorWithNameNullable, and only then its own fallback, so an ancestor's explicit
            // value beats the fallback. Fallbacks that call colorWithName start again from this
            // node. Example: if no node sets top_bar_color and only the root sets base "#123456",
            // TopBarColor on a child resolves BaseColor, which climbs to the root and returns
            // "#123456".
            when (stylename) {
                Node.Colors.TopBarColor ->
                    return colors[stylename] ?: parent?.colorWithNameNullable(stylename) ?: colorWithName(Colors.BaseColor)

                Node.Colors.TopBarTextColor ->
                    return colors[stylename] ?: parent?.colorWithNameNullable(stylename) ?: AppColor.white()

                // Falls back to transparent, not the white that defaultColors lists for this slot;
                // defaultColors is never reached for it from here.
                Node.Colors.HeaderBackgroundColor ->
                    return colors[stylename] ?: parent?.colorWithNameNullable(stylename) ?: AppColor.transparent()

                // An unset header text color follows this node's resolved TextColor, not the black
                // in defaultColors.
                Node.Colors.HeaderTextColor ->
                    return colors[stylename] ?: parent?.colorWithNameNullable(stylename) ?: colorWithName(Colors.TextColor)

                Node.Colors.SelectedIconColor ->
                    return colors[stylename] ?: parent?.colorWithNameNullable(stylename) ?: AppColor.white()

                Node.Colors.DeselectedIconColor ->
                    return colors[stylename] ?: parent?.colorWithNameNullable(stylename) ?: colorWithName(Colors.TextColor)

                // LinkColor has no style key in init, so it is always derived from this node's
                // resolved BaseColor, BackgroundColor and HighlightColor. Base is tried first,
                // then highlight, then a fixed blue.
                Node.Colors.LinkColor -> {
                    // Pick a link color that stands out against the background
                    var color = colorWithName(Colors.BaseColor)
                    val background = colorWithName(Colors.BackgroundColor)
                    val highlight = colorWithName(Colors.HighlightColor)
                    if (!color.isContrasting(background)) {
                        if (highlight.isContrasting(background)) {
                            return highlight
                        } else {
                            return AppColor.classi_blue
                        }
                    } else {
                        return color
                    }
                }

                else -> {
                    // Remaining slots take this node's value, else the parent's full
                    // colorWithName, which keeps climbing. Only the root reaches defaultColors, so
                    // a slot unset on every node gets its default.
                    if (colors.containsKey(stylename)) {
                        return colors[stylename]!!
                    }
                    if (parent != null) {
                        return parent!!.colorWithName(stylename)
                    }

                    return defaultColors(stylename)
                }
            }
    }

    /**
     * The same upward walk with no fallbacks: returns null when neither this node nor any ancestor
     * sets the slot. The branches above use it so their fallback is applied once, on the node that
     * was asked.
     */
    fun colorWithNameNullable(stylename: Colors):AppColor? {
            if (colors.containsKey(stylename)) {
                return colors[stylename]
            }
            return parent?.colorWithNameNullable(stylename)
    }




    init {

        // A missing style object gives null and a missing key gives a non-"1" string, so both
        // leave the flag false.
        this.invertedHeaderTextColor = obj.optJSONObject("style")?.optString("inverted_header") == "1"
        // Starts empty, so a node with no style inherits every slot.
        this.colors = EnumMap<Node.Colors, AppColor>(Node.Colors::class.java)
        // Maps style keys in the JSON to color slots
        val styleMappings = hashMapOf(
                "base" to Node.Colors.BaseColor,
                "contrast" to Node.Colors.ContrastColor,
                "highlight" to Node.Colors.HighlightColor,
                "text_color" to Node.Colors.TextColor,
                "background" to Node.Colors.BackgroundColor,
                "tab_low_light" to Node.Colors.DeselectedTabForegroundColor,
                "tab_high_light_back" to Node.Colors.SelectedTabBackgroundColor,
                "separator_color" to Node.Colors.SeparatorColor,
                "foreground_color" to Node.Colors.ForegroundColor,
                "inverted_text_color" to Node.Colors.InvertedTextColor,
                "lowlight_color" to Node.Colors.LowlightColor,
                "header_text_color" to Node.Colors.HeaderTextColor,
                "header_background_color" to Node.Colors.HeaderBackgroundColor,
                "top_bar_color" to Node.Colors.TopBarColor,
                "top_bar_text_color" to Node.Colors.TopBarTextColor,
                "tab_high_icon" to Node.Colors.SelectedIconColor,
                "tab_low_icon" to Node.Colors.DeselectedIconColor,
                "branded_background" to Node.Colors.BrandBackgroundColor,
                "placeholder" to Node.Colors.PlaceholderColor,
                "subtitle" to Node.Colors.SubTitleColor
        )
        // Only keys that exist and are not JSON null are read; keys in the style object that have
        // no mapping are ignored.
        obj.optJSONObject("style")?.let { styleJson ->
            styleMappings.keys.filter { styleJson.has(it) && !styleJson.isNull(it) }.forEach { key ->
                try {
                    // A string and a nested JSONObject both go to AppColor; any other type, such
                    // as a number, is logged and the slot stays unset.
                    val result = styleJson.get(key)
                    if (result is String) {
                        this.colors[styleMappings[key]!!] = AppColor(result)
                    } else if (result is JSONObject) {
                        this.colors[styleMappings[key]!!] = AppColor(result)
                    } else {
                        AlmaLog.e(Exception("Unknown color type '" + key + "'!!"))
                    }
                } catch (e: JSONException) {
                    // Only this key is skipped; the loop goes on with the other keys.
                    AlmaLog.e(e)
                }
            }

        }

    }

    /**
     * Color slots a node can resolve; every one except LinkColor can be set from a style key in
     * init.
     */
    enum class Colors {
        BaseColor, ContrastColor, HighlightColor,
        TextColor, BackgroundColor, DeselectedTabForegroundColor,
        SelectedTabBackgroundColor, SeparatorColor, ForegroundColor,
        LowlightColor, HeaderBackgroundColor, HeaderTextColor,
        SelectedIconColor, DeselectedIconColor, TopBarColor, TopBarTextColor,
        LinkColor, BrandBackgroundColor, PlaceholderColor, SubTitleColor, InvertedTextColor
    }

    companion object {
        /**
         * Last-resort color per slot, reached from colorWithName only at the root when no node on
         * the chain sets the slot. TopBarColor, TopBarTextColor and LinkColor have no case here
         * and fall to the else branch, though colorWithName handles those three itself. A new
         * AppColor is built on each call.
         */
        fun defaultColors(style: Node.Colors):AppColor {
            when (style) {
                Node.Colors.BaseColor -> {
                    return AppColor("#dddddd")
                }
                Node.Colors.HighlightColor -> {
                    return AppColor("#6b6b6b")
                }
                Node.Colors.BackgroundColor -> {
                    return AppColor("#ffffff")
                }
                Node.Colors.TextColor -> {
                    return AppColor("#333333")
                }
                Node.Colors.InvertedTextColor -> {
                    return AppColor("#ffffff")
                }
                Node.Colors.ContrastColor -> {
                    return AppColor("#969696")
                }
                Node.Colors.SeparatorColor -> {
                    return AppColor("#bcbcbc")
                }
                Node.Colors.DeselectedTabForegroundColor -> {
                    return AppColor("#969696")
                }
                Node.Colors.SelectedTabBackgroundColor -> {
                    return AppColor("#000000")
                }
                Node.Colors.ForegroundColor -> {
                    return AppColor("#ffffff")
                }
                Node.Colors.LowlightColor -> {
                    return AppColor("#bbbbbb")
                }
                Node.Colors.HeaderBackgroundColor -> {
                    return AppColor("#ffffff")
                }
                Node.Colors.HeaderTextColor -> {
                    return AppColor("#000000")
                }
                Node.Colors.SelectedIconColor -> {
                    return AppColor("#ffffff")
                }
                Node.Colors.DeselectedIconColor -> {
                    return AppColor("#000000")
                }
                Node.Colors.PlaceholderColor -> {
                    return AppColor("#aaaaaa")
                }
                Node.Colors.SubTitleColor -> {
                    return AppColor("#555555")
                }
                Node.Colors.BrandBackgroundColor -> {
                    // Passes a JSONObject to AppColor, the constructor init uses for object-valued
                    // style keys; this one describes a horizontal gradient with two stops.
                    return AppColor(JSONObject("{\"colors\":[{\"color\":\"#fd8c00\",\"percentage\":0.1},{\"color\":\"#f83700\",\"percentage\":0.8}],\"type\":\"horizontal-gradient\"}"))
                }
                else -> {
                    return AppColor("#ff8888")
                }
            }
        }
    }

    /**
     * Open so subclasses can supply their own form data; the base returns a new FormData from its
     * no-argument constructor on every call.
     */
    open fun formData(): FormData  = FormData()

}
