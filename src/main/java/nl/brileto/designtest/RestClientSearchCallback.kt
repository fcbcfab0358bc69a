package nl.brileto.designtest

import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Page

import org.json.JSONException
import org.json.JSONObject

/**  * This class is specifically designed for the search method. It has one purpose which is to recreate the page from the search results
* @param parent the parent node for the recreated page
* @param callback the original page callback
* */


class RestClientSearchCallback(val parent: Node?, val callback: RestClient.ResponsePageCallback) : RestClient.ResponseCallback
{
    override fun success(response: JSONObject)
    {
        try
        {
            val page = Page(response.getJSONObject("page"), parent)
            callback.success(page)
        }
        catch (e: JSONException)
        {
            e.printStackTrace()
            callback.fail(e)
        }
    }

    override fun fail(error: Exception)
    {
        callback.fail(error)
    }
}
