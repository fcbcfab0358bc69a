/*
 * Lets a link take a Context in one method; InternQrPopup implements it empty.
 */
package nl.brileto.designtest.link

import android.content.Context

interface PreloadInterface {

    fun runAsync(context: Context)
}
