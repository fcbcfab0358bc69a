/*
 * A view that, once created, shows the "md-chevron-right" icon in black by passing that name, 20
 * and AppColor.black() to the setIcon method it inherits from ImageHolder.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet
import nl.brileto.designtest.utilities.AppColor

class RightChevron(context: Context, attr: AttributeSet?): ImageHolder(context, attr) {
    init{
        setChevron(this, AppColor.black())
    }

    private fun setChevron(chevron: RightChevron, color: AppColor){
        chevron.setIcon("md-chevron-right", 20, color)
    }

}
