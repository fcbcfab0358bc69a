package nl.brileto.designtest

import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Async

import org.json.JSONObject

/**  * This class is specifically designed for the get method. It has one purpose which is to fetch from the caching system in case the request fails and a cache version is allowed
* @param callback the originalcallback
* @param allowCacheVersion if we allow a cache version
* @param link the link whose cached content is used
* */


class RestClientGetCallback(private val callback: RestClient.ResponseCallback, private val allowCacheVersion : Boolean, val link: Link) : RestClient.ResponseCallback
{
    override fun success(response: JSONObject)
    {
        callback.success(response)
    }

    override fun fail(error: Exception)
    {
        if (allowCacheVersion)
        {
            val localContentContainer = Async.getContent(link)
            if (localContentContainer != null)
            {
                try
                {
                    callback.success(JSONObject(localContentContainer.jsonObject))
                }
                catch (e: Exception)
                {
                    AlmaLog.e(e)
                }
            }
            else
            {
                callback.fail(error)
            }
        }
        else
        {
            callback.fail(error)
        }
    }
}
