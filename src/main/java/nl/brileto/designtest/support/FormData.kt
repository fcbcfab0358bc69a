/*
 * Collects form fields as name/value pairs, keeping one value per plain name but every value for
 * names ending in "[]". Plain names live in one map and array names in a map of lists. toList
 * joins the two with plain entries first, and toString, toMap and putAll all build on it. get,
 * containsKey and isVerbose look only at the plain map.
 */
package nl.brileto.designtest.support

class FormData {
    private var list = mutableMapOf<String, FormItem>()
    private var listList = mutableMapOf<String, MutableList<FormItem>>()

    /**
     * Make sure there are no duplicates (exception for `name[]`)
     *
     */
    public fun put(name: String, value: String): FormData {
        val arrayName = name.endsWith("[]")
        val formitem = FormItem(name, value)

        if (arrayName) {
            if (listList.containsKey(name)) {
                listList[name]?.add(formitem)
            } else {
                listList[name] = mutableListOf(formitem)
            }
        }
        else {
            // remove duplicate entries
            if (list.containsKey(name)) {
                // Removing before putting moves a repeated name to the end of iteration order, so
                // putting a, b, then a again lists b, a.
                list.remove(name)
            }
            list[name] = formitem
        }
        return this
    }

    public fun removeAll() {
        list.clear()
        listList.clear()
    }

    /**
     * Handy overview of the form content
     *
     */
    override fun toString(): String {
        return toList().map { "${it.name}:${it.value}" }.joinToString(", ")
    }

    public fun toList(): List<FormItem> {
        return (list.values.toList() + listList.values.toList().flatten())
    }

    operator fun set(name: String, value: String) {
        put(name, value)
    }

    operator fun plusAssign(other: FormData) {
        putAll(other)
    }

    public fun putAll(other: FormData) {
        other.toList().forEach {
            this.put(it.name, it.value)
        }
    }

    public operator fun get(s: String): String? {
        val t = list[s]
        if (t != null) {
            return t.value
        }
        return null
    }

    public fun isNotEmpty(): Boolean {
        return list.isNotEmpty() || listList.isNotEmpty()
    }

    public fun containsKey(s: String): Boolean {
        return list.containsKey(s)
    }

    public fun toMap(): Map<String, String> {
       // Names become map keys, so only the last value of an array name survives; ids[]=1 then
       // ids[]=2 gives ids[] -> 2.
       return toList().map { it.name to it.value } .toMap()
    }

    /**
     * Yes or no, are APIs verbose
     *
     */
    public fun isVerbose(): Boolean {
        val value = list["verbose"]
        return (value?.value == "true")
    }
}
