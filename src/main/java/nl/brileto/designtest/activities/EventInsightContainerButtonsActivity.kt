package nl.brileto.designtest.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.utilities.ContainerAppData
import nl.brileto.designtest.utilities.LoginFunctions

/**
 * Entry of a container app that allows registration: continue as guest, or log in with an account
 */
class EventInsightContainerButtonsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.eventinsight_container_buttons)

        val app = intent.getSerializableExtra("app") as ContainerAppData.App
        findViewById<TextView>(R.id.container_app_title).text = app.name
        findViewById<ImageHolder>(R.id.container_app_image).setImage(app.startScreenImage)

        findViewById<Button>(R.id.container_guest_button).setOnClickListener {
            LoginFunctions.loginContainerRequest(this, app = app)
        }
        findViewById<Button>(R.id.container_login_button).setOnClickListener {
            val intent = Intent(this, EventInsightiLoginFormActivity::class.java)
            intent.putExtra("app", app)
            startActivity(intent)
        }
    }
}
