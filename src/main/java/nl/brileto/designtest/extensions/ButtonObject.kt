/*
 * Plain value describing a button's look; only the text is required, and the colours default to a
 * grey background with black text and border.
 */
package nl.brileto.designtest.extensions

import nl.brileto.designtest.utilities.AppColor

data class ButtonObject(
    val text: String,
    val leftIcon: String? = null,
    val rightIcon: String? = null,
    val fontSize: Float? = null,
    val backgroundColor: AppColor = AppColor.grey(),
    val textColor: AppColor = AppColor.black(),
    val borderWidth: Int = 0,
    val borderColor: AppColor = AppColor.black(),
    val borderRadius: Int = 0
)
