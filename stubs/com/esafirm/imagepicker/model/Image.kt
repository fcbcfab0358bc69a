// Stands in for esafirm ImagePicker's Image (com.esafirm.imagepicker.model.Image): a picked image file.
package com.esafirm.imagepicker.model

import java.io.Serializable

class Image(val id: Long, val name: String, val path: String) : Serializable {
    override fun toString(): String = "Image(name=$name, path=$path)"
}
