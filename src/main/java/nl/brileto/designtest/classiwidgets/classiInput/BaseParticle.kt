/*
 * Common base for form input particles, each tied to a parent ClassiInputWidget and its own data
 * record. Subclasses supply click handling, value rendering and their form output, while drawTitle
 * fills the shared title and subtitle views from data. onDestroy and onReload are hooks that do
 * nothing unless overridden.
 */
package nl.brileto.designtest.classiwidgets.classiInput

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiInputWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputParticle
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.support.FormData

abstract class BaseParticle<T: DataStructureClassiInputParticle>(val parent: ClassiInputWidget, val data: T) {
    abstract fun onClick(view: View)
    abstract fun drawValue(view: View)
    /**
     * Implementations add their entries to the given FormData and return that same object.
     */
    abstract fun formData(formData: FormData): FormData

    open fun onDestroy(view: View) {}
    open fun onReload(view: View) {}

    fun drawTitle(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(parent))
        view.findViewById<TextView>(R.id.title).maxLines = 2

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(parent))
        // The subtitle view is hidden when the subtitle text is empty, so no blank line takes up
        // space.
        view.findViewById<TextView>(R.id.subtitle).setIsVisibleBool(data.subtitle.length > 0)
    }
}
