/*
 * Provides a single shared click listener that ignores every click it receives.
 */
package nl.brileto.designtest

import android.view.View

object MenuControllerUpdateClosure : View.OnClickListener {
	override fun onClick(view: View?) {
	}
}
