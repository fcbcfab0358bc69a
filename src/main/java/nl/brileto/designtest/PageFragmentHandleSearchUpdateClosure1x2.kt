package nl.brileto.designtest

import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.AlmaLog

/**
 * Fetches and applies the search results when the search query changes.
 */
class PageFragmentHandleSearchUpdateClosure1x2(private val searchHandler: PageFragmentHandleSearchClosure, private val pageFragment: PageFragment) :
        AlmanCallback<String> {
    override fun onAction(query: String?) {
        // Shows the loader and fetches the search result page for the query.
        pageFragment.showLoader(true, true)
        RestClient.defaultConnection.searchWithQuery(searchHandler.link.url, query!!,
                pageFragment.parentNode, object : RestClient.ResponsePageCallback {
            override fun success(response: Page) {
                pageFragment.basePage = response
                pageFragment.applyPage(response)
                pageFragment.showLoader(false)
                searchHandler.pageFragment.setBackground(response)
            }

            override fun fail(error: Exception) {
                AlmaLog.d(error)
                error.printStackTrace()
                pageFragment.showLoader(false)
            }
        })
    }
}
