/*
 * Subclasses of this base activity pass themselves to DialogManager.dismissFromActivity whenever
 * they are destroyed, after the superclass teardown runs.
 */
package nl.brileto.designtest

import androidx.appcompat.app.AppCompatActivity

import nl.brileto.designtest.utilities.DialogManager

abstract class BaseActivity : AppCompatActivity() {
    override fun onDestroy() {
        super.onDestroy()
        DialogManager.dismissFromActivity(this)
    }
}
