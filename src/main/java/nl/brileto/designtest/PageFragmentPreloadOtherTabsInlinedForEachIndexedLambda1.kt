/*
 * Callback for one tab request: success builds a Page from the response's "page" object under the
 * fragment's parentNode and stores it in tabCache at index, and failure is only logged.
 */
package nl.brileto.designtest

import org.json.JSONObject
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.AlmaLog

class PageFragmentPreloadOtherTabsInlinedForEachIndexedLambda1(private val index: Int, private val fragment : PageFragment, private val currentIndex: Int) : RestClient.ResponseCallback {
    override fun success(response: JSONObject) {
        val pageJSON = response.getJSONObject("page")
        val parentNode = fragment.parentNode
        val page = Page(pageJSON, parentNode)
        fragment.tabCache = fragment.tabCache.plus(index to page)
    }

    override fun fail(error: Exception) {
        AlmaLog.d("ERRROR")
        AlmaLog.client_error(error)
    }

}
