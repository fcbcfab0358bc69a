// Stands in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper.CropImageView): only its CropShape.
package com.theartofdev.edmodo.cropper

class CropImageView private constructor() {
    enum class CropShape { RECTANGLE, OVAL }
}
