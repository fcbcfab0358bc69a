package nl.brileto.designtest.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.google.zxing.Result
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import java.net.URLDecoder

import me.dm7.barcodescanner.zxing.ZXingScannerView

import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.extensions.safeDismiss
import nl.brileto.designtest.extensions.setCustomSettings
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Translations

import org.json.JSONObject

/**
 * Full screen QR scanner; the scanned text goes back to the caller as "return_data"
 */
class EIQRScanner : BaseActivity(), ZXingScannerView.ResultHandler {

    private var scannerView: ZXingScannerView? = null
    private var hasCamera = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.eiqr_scanner)
        scannerView = findViewById<ZXingScannerView>(R.id.qr_scanner_view).apply { setCustomSettings() }

        Dexter.checkPermission(object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                hasCamera = true
                startCamera()
            }

            override fun onPermissionDenied(response: PermissionDeniedResponse) {
                AlmaLog.d("No permission camera")
                Toast.makeText(this@EIQRScanner, R.string.app_camera_permission, Toast.LENGTH_LONG).show()
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken?) {
                token?.continuePermissionRequest()
            }
        }, Manifest.permission.CAMERA)
    }

    private fun startCamera() {
        scannerView?.setResultHandler(this)
        scannerView?.startCamera()
    }

    override fun onResume() {
        super.onResume()
        if (hasCamera) startCamera()
    }

    override fun onPause() {
        super.onPause()
        scannerView?.stopCamera()
    }

    override fun handleResult(result: Result?) {
        val text = result?.text
        if (text == null) {
            scannerView?.resumeCameraPreview(this)
            return
        }
        setResult(Activity.RESULT_OK, Intent().putExtra("return_data", text))
        finish()
    }

    companion object {
        const val QR_SCAN_CODE = 4801
        const val QR_BROADCAST_SCAN_CODE = 4802

        // Receives the scanned text of the running QR_BROADCAST_SCAN_CODE scan
        private var callback: (String) -> Unit = {}

        fun startQRScanner(activity: Activity, code: Int, callback: (String) -> Unit = {}) {
            this.callback = callback
            activity.startActivityForResult(Intent(activity, EIQRScanner::class.java), code)
        }

        /**
         * Handles the results of the scanners. A QR_SCAN_CODE scan logs in with the code (returns true);
         * a QR_BROADCAST_SCAN_CODE scan is handed to the callback and left to the caller (returns false);
         * a scan of the QR popup opens its scan link (returns true)
         */
        fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity): Boolean {
            val scanned = if (resultCode == Activity.RESULT_OK) data?.getStringExtra("return_data") else null
            return when (requestCode) {
                EIQRPopupActivity.QR_SCAN_CODE -> EIQRPopupActivity.handleOnActivityResult(requestCode, resultCode, data)
                QR_SCAN_CODE -> {
                    if (scanned != null) handleQrRequest(scanned, activity)
                    true
                }
                QR_BROADCAST_SCAN_CODE -> {
                    val cb = callback
                    callback = {}
                    if (scanned != null) cb(scanned)
                    false
                }
                else -> false
            }
        }

        /**
         * Logs in with a QR code: either the code itself or a link carrying it as "?qr=".
         * The code's login replaces a stored session, so the login screen's auto-login does not log in again
         */
        fun handleQrRequest(qr: String, activity: Activity) {
            val code = Regex("[?&]qr=([^&]*)").find(qr)?.groupValues?.get(1)?.let { URLDecoder.decode(it, "UTF-8") } ?: qr
            AlmaLog.d("QR login $code")
            SessionManager.getInstance().forgetSession()
            val dialog = ProgressDialog.show(activity, null, Translations.getString(activity, R.string.app_login_busy_normal))
            RestClient.defaultConnection.loginQr(code, object : RestClient.ResponseCallback {
                override fun success(response: JSONObject) {
                    dialog.safeDismiss()
                    MainActivity.startNewMainActivity(activity, AuthenticationResult(response, null))
                    activity.finish()
                }

                override fun fail(error: Exception) {
                    dialog.safeDismiss()
                    AlertDialog.Builder(activity).apply {
                        setTitle(Translations.getString(activity, R.string.app_login_error_title))
                        setMessage(Translations.errorTranslations(activity, error))
                        setPositiveButton(Translations.getString(activity, R.string.app_back_text), null)
                        setIcon(android.R.drawable.ic_dialog_alert)
                        show()
                    }
                }
            })
        }
    }
}
