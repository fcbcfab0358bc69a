package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

/** `color wS size`: a WidgetStyle with only a text colour and a font size (used by the data classes of this package). */
infix fun AppColor.wS(fontSize: Int): WidgetStyle = WidgetStyle(this, null, fontSize)
