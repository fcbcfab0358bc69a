/*
 * Assembles a page description as a JSONObject. Callers set widgets, title, pageType and
 * rightTopButtons, then call export, which writes fixed defaults and builds the group and button
 * arrays from those properties through private helpers. Every export holds exactly one group,
 * which contains all widgets in list order.
 */
package nl.brileto.designtest.utilities

import org.json.JSONArray
import org.json.JSONObject

class ExportJSON {

    var widgets:List<JSONObject> = emptyList()
    var title = "plain"
    var pageType = "plain"
    var rightTopButtons:List<JSONObject> = emptyList()

    fun export() : JSONObject {
        val plainExport = JSONObject()
        plainExport.put("fill_page",false)
        plainExport.put("cache_timeout",0)
        plainExport.put("url","BriletoCHAt_overview")
        plainExport.put("hide_back_button",false)
        plainExport.put("scroll_to_top",false)
        plainExport.put("scroll_to_bottom",false)
        // Passing null to the org.json put removes the key, so background and background_effect
        // are absent from the output.
        plainExport.put("background",null)
        plainExport.put("background_effect",null)
        plainExport.put("right_top_button_list",JSONArray())
        plainExport.put("header_style","small")
        plainExport.put("header_background","branded")
        plainExport.put("version","branded")
        plainExport.put("title",title)
        plainExport.put("page_type",pageType)
        plainExport.put("page_tabs",JSONArray())
        plainExport.put("groups",exportGroups())
        // Replaces the empty array stored under this key above, since a JSONObject key holds one
        // value.
        plainExport.put("right_top_button_list",exportRightTopButtons())
        return plainExport
    }

    private fun exportGroups(): JSONArray {
        val g = JSONArray()
        g.put(exportFirstGroup())
        return g
    }

    private fun exportRightTopButtons(): JSONArray {
        val r = JSONArray()
        for(b in rightTopButtons) {
            r.put(b)
        }
        return r
    }

    private fun exportFirstGroup(): JSONObject {
        val group = JSONObject()
        group.put("name","")
        group.put("header_type","none")
        // Constant, so every export reports the same group hash.
        group.put("hash","8a169564b96c440e08e299b993f3db88")
        val ws = JSONArray()
        for(w in widgets) {
            ws.put(w)
        }
        group.put("widgets",ws)
        return group
    }
}
