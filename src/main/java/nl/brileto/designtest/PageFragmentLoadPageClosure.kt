/*
 * View action that finishes the given activity whatever view triggered it.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View

object PageFragmentLoadPageClosure:
    Function2<Activity, View, Unit> {
    override fun invoke(a: Activity, view: View) {
        a.finish()
    }
}
