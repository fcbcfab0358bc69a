package nl.brileto.designtest

import androidx.appcompat.app.AppCompatActivity

import nl.brileto.designtest.utilities.DialogManager

abstract class BaseActivity : AppCompatActivity() {
    override fun onStop() {
        super.onStop()
        DialogManager.dismissFromActivity(this)
    }
}
