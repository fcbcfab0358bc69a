/*
 * Runnable that fetches a page again and decides whether the fragment's cached copy must be
 * replaced. On success it reads page.cache_timeout and compares the cached entry's timeout with
 * the current time. When the cached timeout is -1, it compares the server's hash with hashOfPage
 * instead. When an update is needed, it stores the response through Async.setContent and then
 * hands it to the fragment. Failures are only logged.
 */
package nl.brileto.designtest

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Async

import org.json.JSONObject

internal class PageFragmentServerUpdateCheckClosure(val fragment: PageFragment, val link: Link, val parameters: FormData, val cacheContent: Async.CacheObject, val hashOfPage: String) : Runnable {

    override fun run() {
        AlmaLog.d("loadPageDoRequest: $link")
        RestClient.defaultConnection.get(link, parameters, false, false, object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                val page = if (response.has("page")) response.getJSONObject("page") else null
                val cacheTimout = (page?.optInt("cache_timeout") ?: 0).toLong()
                val nowInSecondsSinceEpoch = System.currentTimeMillis() / 1000
                // Backdates now by the server's cache_timeout: now=1000 and cache_timeout=60 give
                // 940, which is stored as the new entry's time.
                val madeOnTime = nowInSecondsSinceEpoch - cacheTimout
                val cacheTimeoutReached = nowInSecondsSinceEpoch >= cacheContent.timeout
                // The cached timeout must lie more than 5 seconds before madeOnTime: with
                // madeOnTime 940, a cached 934 passes but 935 does not.
                val cacheOld = 5 + cacheContent.timeout < madeOnTime
                if (cacheTimeoutReached && cacheOld) {
                    // A timeout of -1 means the cached content is compared by hash instead of age
                    if (cacheContent.timeout != -1L) {
                        Async.setContent(link, response, madeOnTime)
                        fragment.loadPageHandleSuccess(response, PageFragment.LoadSettings())
                    } else {
                        val hashFromServer = response.getStringWithDefault("hash", "")
                        // The loader is hidden before the hashes are compared, so it goes away
                        // even when nothing changes.
                        fragment.showLoader(false)
                        // An empty local hash always counts as a change, even if the server also
                        // sends an empty hash.
                        if (hashOfPage.isNotEmpty() && hashOfPage == hashFromServer) {
                            AlmaLog.d("Hash match '$hashOfPage'")
                        } else {
                            // Writes -1 rather than madeOnTime, matching the -1 timeout tested
                            // above.
                            Async.setContent(link, response, -1L)
                            AlmaLog.d("Hash diff '$hashOfPage'(or is empty) != '$hashFromServer' ")
                            fragment.loadPageHandleSuccess(response, PageFragment.LoadSettings())
                        }
                    }
                }
            }

            override fun fail(error: Exception) {
                AlmaLog.e(error)
            }
        })
    }
}
