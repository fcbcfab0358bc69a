/*
 * Default resize hook: passes the given width and height to the view through layoutParamsSetSize;
 * implementers may override it.
 */
package nl.brileto.designtest.utilities

import android.view.View

import nl.brileto.designtest.extensions.layoutParamsSetSize

interface FullscreenWidget {

    fun onFullscreenResize(width: Int, height: Int, view: View) {
        view.layoutParamsSetSize(width,height)
    }
}
