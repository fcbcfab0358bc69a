/*
 * Hosts the login screen. onCreate styles the status bar from the base color, draws a greyed
 * background image and passes any "qr" extra to EIQRScanner. It then either shows the
 * ConfigOverrideLogin popup or places a login fragment. getDefaultFragmentType picks the fragment
 * kind from a debug extra or from string resources, and applyLoginFragment builds that fragment,
 * swaps it into login_holder and remembers it in currentFragment. onActivityResult turns a scanned
 * query-string payload into a saved preset and logs in with it. generateBackground runs again on
 * resume and on focus change, and records the image view that setBottomMargin later adjusts.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Build
import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.facebook.FacebookSdk

import java.net.URLDecoder

import nl.brileto.designtest.activities.EIQRScanner
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.loginfragments.BaseLoginFragment
import nl.brileto.designtest.loginfragments.ClassiLoginFragment
import nl.brileto.designtest.loginfragments.DefaultLoginFragment
import nl.brileto.designtest.loginfragments.EventInsightContainerFragment
import nl.brileto.designtest.loginfragments.EventInsightLoginFragment
import nl.brileto.designtest.loginfragments.GuestLoginFragment
import nl.brileto.designtest.loginfragments.MunicipalityLoginFragment
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.ConfigOverrideLogin
import nl.brileto.designtest.utilities.LocaleOverrule

import org.json.JSONObject

class LoginActivity : BaseActivity() {
	/**
	 * Last fragment placed by applyLoginFragment; onResume hands this activity back to it.
	 */
	private var currentFragment: BaseLoginFragment? = null;

	/**
	 * Each kind maps to one fragment class in applyLoginFragment. The "debug_logintype" extra must
	 * spell a constant name exactly, because valueOf throws for any other text.
	 */
	enum class FragmentTypes {
		GUEST,
		CLASSI,
		MUNICIPALITY,
		NORMAL,
		EVENTINSIGHT,
		EICONTAINER
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
			val color = AppColor(getString(R.string.style_base))
			window.statusBarColor = color.toInt()

			// Dark status bar icons unless the inverse of the base color is white
			val decorView = window.decorView
			when (color.inverseColor().toInt()) {
				Color.WHITE -> decorView.systemUiVisibility = 0
				else -> decorView.systemUiVisibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
			}
		}
		LocaleOverrule.setLocale(this)
		FirebaseReceiver.removePushMessages(applicationContext)
		FacebookSdk.sdkInitialize(applicationContext)
		super.onCreate(savedInstanceState)

		val view = this.inflate(R.layout.login_container).apply { setContentView(this) }

		val manager = view.findViewById<TextureView>(R.id.backgroundView)
		val image = view.findViewById<ImageView>(R.id.backgroundViewImage)
		generateBackground(image, manager)

		val qrCode = (intent?.extras?.get("qr") as? String)
		if (qrCode != null)
			EIQRScanner.handleQrRequest(qrCode, this)


		//Start the correct login fragment based on the xml setting
		// en krijg de config via overrides!
		val configOverride = ConfigOverrideLogin(this)

		// The popup takes priority over any fragment. When the activity is recreated with saved
		// state, no fragment is placed here, because the fragment manager restores the earlier
		// one.
		if (configOverride.popupEnabled()) {
			configOverride.showPopup()
		} else if (savedInstanceState == null)
			applyLoginFragment(getDefaultFragmentType(), intent)
	}

	/**
	 * Checks its sources in a fixed order: the debug extra wins, then hide_login_screen equal to
	 * "true" forces GUEST, then login_screen is mapped. Any unlisted value, such as "default",
	 * gives NORMAL.
	 */
	fun getDefaultFragmentType(): FragmentTypes {

		return if (intent.hasExtra("debug_logintype")) {
			FragmentTypes.valueOf(intent.getStringExtra("debug_logintype"))
		} else if (getString(R.string.hide_login_screen) == "true") {
			FragmentTypes.GUEST
		} else {
			val value = when (getString(R.string.login_screen)) {
				"facebook" -> FragmentTypes.CLASSI
				"gemeente" -> FragmentTypes.MUNICIPALITY
				"eventinsight" -> FragmentTypes.EVENTINSIGHT
				"container" -> FragmentTypes.EICONTAINER
				else -> FragmentTypes.NORMAL
			}
			value
		}
	}

	/**
	 * A null intentOverride falls back to the activity's own intent. The fragment receives this
	 * activity, the intent and its type before the transaction runs, so they are set before it is
	 * attached.
	 */
	fun applyLoginFragment(logintype: FragmentTypes, intentOverride: Intent?) {
		val used_intent = intentOverride ?: intent
		val fragment = when (logintype) {
			LoginActivity.FragmentTypes.GUEST -> GuestLoginFragment()
			LoginActivity.FragmentTypes.CLASSI -> ClassiLoginFragment()
			LoginActivity.FragmentTypes.MUNICIPALITY -> MunicipalityLoginFragment()
			LoginActivity.FragmentTypes.NORMAL -> DefaultLoginFragment()
			LoginActivity.FragmentTypes.EVENTINSIGHT -> EventInsightLoginFragment()
			LoginActivity.FragmentTypes.EICONTAINER -> EventInsightContainerFragment()
		}

		fragment.loginActivity = this
		fragment.intent = used_intent
		fragment.fragmentType = logintype

		// Skips the swap when the activity is finishing. commitAllowingStateLoss lets the replace
		// run even after state has been saved, but that change is then lost if the state is later
		// restored.
		if (!isFinishing) {
			val transaction = fragmentManager.beginTransaction()
			transaction.replace(R.id.login_holder, fragment)
			currentFragment = fragment
			transaction.commitAllowingStateLoss()
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Only codes that EIQRScanner does not consume are handled here; super is still called in
		// every case.
		if (!EIQRScanner.handleOnActivityResult(requestCode, resultCode, data, this))
			if (requestCode == EIQRScanner.QR_BROADCAST_SCAN_CODE) {
				if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("return_data")) {
					val string = data.getStringExtra("return_data")
					SessionManager.getInstance().forgetSession()

					// Query-string style "key=value&key=value" payload from the QR code
					val map = string.split("&").map {
						// The limit of 2 keeps any later '=' in the value: "a=b=c" gives key "a"
						// and value "b=c". A pair with no '=' yields one part, so that text
						// becomes both key and value. For duplicate keys, toMap keeps the last
						// value.
						val parts = Regex("=").split(it, 2)
						parts.first() to URLDecoder.decode(parts.last(), "UTF-8")
					}.toMap()

					AlmaLog.d("QR LOGIN "+map)
					// When no preset is stored, an empty JSON object builds the starting one.
					val preset = ConfigOverrideLogin.loadPreset(this)
							?: ConfigOverrideLogin.Preset.fromJSON(JSONObject())

					// Keys missing from the QR payload get fixed fallbacks here. For example, no
					// "usertype" gives "trainer" and no "login_screen" gives the default type;
					// "session" fills the token.
					val editted_preset = preset.copy(
							base_url = map["base_url"] ?: "",
							debug_mode = map["debug_mode"] ?: "false",
							usertype = map["usertype"] ?: "trainer",
							login_screen = ConfigOverrideLogin.Preset.textToFragment(map["login_screen"] ?: "default"),
							token = map["session"] ?: "",
							username = map["username"] ?: "",
							password = map["password"] ?: ""
					)

					// The edited preset is stored before the login with it starts.
					ConfigOverrideLogin.savePreset(editted_preset, this);

					ConfigOverrideLogin.loginWithPreset(this, editted_preset);
				} else {
					// A cancelled or empty scan reopens the popup, but only if the popup is
					// enabled.
					val configOverride = ConfigOverrideLogin(this)
					if (configOverride.popupEnabled())
						configOverride.showPopup()
				}
			}

		super.onActivityResult(requestCode, resultCode, data)
	}

	private var bottomMarginView: View? = null;

	/**
	 * Has no effect until generateBackground has set bottomMarginView, or when that view's params
	 * are not RelativeLayout params. Reassigning layoutParams makes the new margin take effect.
	 */
	fun setBottomMargin(h: Int) {
		val l: ViewGroup.LayoutParams? = bottomMarginView?.layoutParams
		if (l is RelativeLayout.LayoutParams) {
			l.bottomMargin = h
			bottomMarginView?.layoutParams = l
		}
	}

	private fun generateBackground(image: ImageView?, manager: TextureView?) {
		// An opacity of "0" leaves the image in colour at full alpha. Any other value greyscales
		// the image and is read as a darkening percent: "30" gives alpha (100-30)/100 = 0.7, and a
		// non-number counts as 0, which gives 1.0.
		if (getString(R.string.login_opacity) != "0") {
			val filter = ColorMatrix().apply {
				setSaturation(0F)
			}
			image?.colorFilter = ColorMatrixColorFilter(filter)
			val darken = try {
				getString(R.string.login_opacity).toInt()
			} catch (e: NumberFormatException) {
				0
			}
			image?.alpha = (100 - darken) / 100.0F
		}

		image?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.background))
		image?.visibility = View.VISIBLE
		// The texture view is always hidden, so only the static image shows.
		manager?.visibility = View.GONE
		bottomMarginView = image
	}

	override fun onWindowFocusChanged(hasFocus: Boolean) {
		super.onWindowFocusChanged(hasFocus)
		val view = window?.decorView?.rootView
		val manager = view?.findViewById<TextureView>(R.id.backgroundView)
		val image = view?.findViewById<ImageView>(R.id.backgroundViewImage)
		val dotsView = view?.findViewById<RelativeLayout>(R.id.dots_view)
		// Redraws only when all three views, dots_view included, are in the layout.
		if (manager != null && image != null && dotsView != null)
			generateBackground(image, manager)
	}

	override fun onResume() {
		super.onResume()
		val view = window?.decorView?.rootView
		val manager = view?.findViewById<TextureView>(R.id.backgroundView)
		val image = view?.findViewById<ImageView>(R.id.backgroundViewImage)
		val dotsView = view?.findViewById<RelativeLayout>(R.id.dots_view)
		if (manager != null && image != null && dotsView != null)
			generateBackground(image, manager)

		currentFragment?.loginActivity = this;
	}
}
