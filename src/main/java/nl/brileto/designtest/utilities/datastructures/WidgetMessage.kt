/*
 * Open message type carrying a Type, an identifier, an insertion-ordered parameter map and an
 * optional source Widget.
 */
package nl.brileto.designtest.utilities.datastructures

import java.util.LinkedHashMap

import nl.brileto.designtest.structure.Widget

open class WidgetMessage(val type: Type, val identifier: String) {
    enum class Type {
        ONUPLOAD,
        REQUEST_FINALIZED,
        PROGRESS,
        SLIDEOPENS,
        UPDATE_VALUE_FROM_CALLBACK,
        QRCODE,
        VALIDATORUPDATE,
        UPLOAD_ERROR
    }

    val parameters: LinkedHashMap<String, Any> = LinkedHashMap()
    var source_widget: Widget? = null
}
