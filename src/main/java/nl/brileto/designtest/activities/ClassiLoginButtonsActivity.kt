package nl.brileto.designtest.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.LoginFunctions
import nl.brileto.designtest.utilities.Translations

/**
 * Login choices of the Classi app: Facebook, or username and password
 */
class ClassiLoginButtonsActivity : BaseActivity() {

    private val callbackManager = CallbackManager.Factory.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.classi_login_buttons)

        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                LoginFunctions.performFacebookLogin(this@ClassiLoginButtonsActivity, result.accessToken.userId, result.accessToken.token)
            }

            override fun onCancel() {}

            override fun onError(error: FacebookException) {
                AlmaLog.e(error)
                LoginFunctions.handleFailure(this@ClassiLoginButtonsActivity, Translations.errorTranslations(this@ClassiLoginButtonsActivity, error))
            }
        })

        findViewById<Button>(R.id.facebook_login_button).setOnClickListener {
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
        }
        findViewById<Button>(R.id.email_login_button).setOnClickListener {
            startActivity(Intent(this, EventInsightiLoginFormActivity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
