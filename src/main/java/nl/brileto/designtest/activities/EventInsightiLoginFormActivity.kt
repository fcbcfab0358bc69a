package nl.brileto.designtest.activities

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.utilities.ContainerAppData
import nl.brileto.designtest.utilities.LoginFunctions

/**
 * Username / password login; with the extra "app" (ContainerAppData.App) it logs in to that container app
 */
class EventInsightiLoginFormActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.eventinsight_login_form)

        val app = intent.getSerializableExtra("app") as? ContainerAppData.App
        if (app != null) findViewById<TextView>(R.id.login_form_title).text = app.name

        val prefs = getSharedPreferences("UsernameStorage", Context.MODE_PRIVATE)
        val username = findViewById<EditText>(R.id.username)
        val password = findViewById<EditText>(R.id.password)
        username.setText(prefs.getString("username", ""))

        findViewById<Button>(R.id.login_form_button).setOnClickListener {
            prefs.edit().putString("username", username.text.toString()).apply()
            if (app != null) {
                LoginFunctions.performContainerLogin(this, username.text.toString(), password.text.toString(), app)
            } else {
                LoginFunctions.performLogin(this, username.text.toString(), password.text.toString())
            }
        }
    }
}
