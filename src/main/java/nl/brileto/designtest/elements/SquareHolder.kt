package nl.brileto.designtest.elements

import android.content.Context
import android.util.AttributeSet

// A square holder view: the same layout as SquareRelativeLayout, under the name the widgets use
class SquareHolder(context: Context, attr: AttributeSet) : SquareRelativeLayout(context, attr)
