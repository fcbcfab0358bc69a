// Stands in for Crashlytics Answers' CustomEvent (com.crashlytics.android.answers.CustomEvent): a named event with attributes.
package com.crashlytics.android.answers

class CustomEvent(val eventName: String) {
    val customAttributes: MutableMap<String, String> = linkedMapOf()

    fun putCustomAttribute(key: String, value: String): CustomEvent {
        customAttributes[key] = value
        return this
    }

    override fun toString(): String = "CustomEvent(eventName=$eventName, customAttributes=$customAttributes)"
}
