/*
 * Kotlin extension helpers over org.json that read keys leniently: a missing key or a JSON null
 * gives null, an empty list or the caller's default instead of an exception. A present value of
 * the wrong type still reaches the org.json getters, which can throw. Link and color helpers pass
 * the raw value to the Link and AppColor factories. Color parse failures are logged and turned
 * into null, and the overload with a default falls back to it.
 */
package nl.brileto.designtest.extensions

import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONArray
import org.json.JSONObject

//Returns a list of json objects instead of a jsonarray
fun JSONArray.toList(): List<JSONObject> {
    val returnList = ArrayList<JSONObject>()
    // On an empty array the range 0..-1 is empty, so getJSONObject is never called; an element
    // that is not an object makes getJSONObject throw.
    for(i in 0..(this.length()-1)){
        returnList.add(this.getJSONObject(i))
    }
    return returnList
}

fun emptyJSONObject(): JSONObject
{
    // Each call builds a new mutable object, so callers can fill it without sharing state.
    return JSONObject("{}");
}

//Iterates over key value pairs in a JSONObject
fun JSONObject.forEachKeyValue(callback: (key: String, value: String) -> Unit) {
    val keys = this.keys()
    while (keys.hasNext()) {
        val key = keys.next()
        // Every value is read with getString, so the callback always receives a String.
        val value = this.getString(key)
        callback(key,value)
    }
}


fun JSONObject.getJSONObjectArray(key: String): List<JSONObject> {
    // A missing key and an explicit JSON null both give an empty list; any other non-array value
    // makes getJSONArray throw.
    if (this.has(key) && !this.isNull(key)) {
        val jsonArray = this.getJSONArray(key)
        val list: MutableList<JSONObject> = mutableListOf()
        for (i in 0 until jsonArray.length()) {
            list.add(jsonArray.getJSONObject(i))
        }
        return list;
    }

    return emptyList();
}

fun JSONObject.getOptionalInt(key: String): Int? {
    if (this.has(key) && !this.isNull(key)) {
        return this.getInt(key);
    }

    return null;
}

fun JSONObject.getOptionalBoolean(key: String): Boolean? {
    if (this.has(key) && !this.isNull(key)) {
        return this.getBoolean(key);
    }

    return null;
}

fun JSONObject.getStringArray(key: String): List<String> {
    if (this.has(key) && !this.isNull(key)) {
        val jsonArray = this.getJSONArray(key)
        val list: MutableList<String> = mutableListOf()
        for (i in 0 until jsonArray.length()) {
            list.add(jsonArray.getString(i))
        }
        return list;
    }

    return emptyList();
}

fun JSONObject.getDoubleArray(key: String): List<Double> {
    if (this.has(key) && !this.isNull(key)) {
        val jsonArray = this.getJSONArray(key)
        val list: MutableList<Double> = mutableListOf()
        for (i in 0 until jsonArray.length()) {
            list.add(jsonArray.getDouble(i))
        }
        return list;
    }

    return emptyList();
}




fun JSONObject.getTruthy(key: String, default: Boolean): Boolean {
    if (this.has(key) && !this.isNull(key)) {
        val data = this.get(key);
        val truths = listOf("true", "1", "ja", "yes", "t");
        if (data is Boolean) {
            return data;
        }
        else if (data is Int) {
            // Only exactly 1 counts as true, so 2 gives false rather than the default; other
            // types, such as Double or Long, fall through to the default.
            return data == 1;
        }
        else if (data is String) {
            // Matching is case-insensitive: "YES" becomes "yes" and gives true, while "no" gives
            // false rather than the default.
            return truths.contains(data.toLowerCase());
        }
    }

    return default;
}

fun JSONObject.getStringWithDefault(key: String, default: String = "", empty_is_null: Boolean = true) : String
{
    if(this.has(key) && !this.isNull(key)){
        // With empty_is_null set, "" returns the default; when it is cleared, "" is returned as
        // is.
        if(empty_is_null){
            if(this.getString(key).equals("")){
                return default
            }
        }
        return this.getString(key);
    }
    return default;
}

fun JSONObject.optNullableLink(key: String) : Link? {
    // Only absence returns null; a present JSON null or a non-object value is still handed to
    // Link.apply.
    if(!this.has(key)){
        return null;
    }
    return Link.apply(this.optJSONObject(key))
}
/**
 * Return a link object for a string-->string map or url string.
 * If the key doesn't exist it callback to an link with non defined links
 */
fun JSONObject.optLink(key: String) : Link{
    if(!this.has(key)){
        return Link.createNoActionLink();
    }

    // A string value is treated as a single url via applyString, and anything else goes through
    // the object form.
    val link = this[key]
    if(link is String){
        return Link.applyString(this.getString(key))
    }
    return Link.apply(this.optJSONObject(key))
}

fun JSONObject.optJSONObject(key: String) : JSONObject?{
    val result = this.get(key);
    if(result is JSONObject){
        return result;
    }
    return null;
}


//Optional color with default value
fun JSONObject.optColor(key: String, default: AppColor) : AppColor{
    return optColor(key) ?: default;
}
fun JSONObject.optColor(key: String) : AppColor?
{


    // A missing key or a JSON null gives null, which the overload with a default replaces with its
    // default.
    if(!this.has(key) || this.isNull(key)){
        return null;
    }

    val colorJson = this.get(key)
    if (colorJson is String){
        // The literal text "null" counts as no color; values that are neither String nor
        // JSONObject, such as numbers, reach the final null without logging.
        if(colorJson != "null"){
            return try{
                AppColor(colorJson)
            }catch(e: IllegalArgumentException) {
                // A parse failure is logged and swallowed, so callers only ever see null.
                AlmaLog.e(e)
                null
            }
        }
    }else if(colorJson is JSONObject){
        return try{
            AppColor(colorJson);
        }catch(e: IllegalArgumentException) {
            AlmaLog.e(e);
            null
        }
    }
    return null;
}

//Optional icon with default value
fun JSONObject.optIcon(key: String, default:String) : String{
    // A missing key or a JSON null gives the default; otherwise getString reads the value.
    if (!this.has(key) || this.isNull(key)) {
       return default;
    }

    return this.getString(key);
}
