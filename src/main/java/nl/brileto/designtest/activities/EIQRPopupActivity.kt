package nl.brileto.designtest.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.google.zxing.Result
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import me.dm7.barcodescanner.zxing.ZXingScannerView

import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getParentNode
import nl.brileto.designtest.extensions.putParentNode
import nl.brileto.designtest.extensions.setCustomSettings
import nl.brileto.designtest.link.InternQrPopup
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.events.DirectOpenBroadcast

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Popup of an intern-qr-popup link: a tab that scans a code and a tab that shows the owner's own code.
 * The scanned code goes back as "return_data"; handleOnActivityResult opens the scan link with "q" = code
 */
class EIQRPopupActivity : BaseActivity(), ZXingScannerView.ResultHandler {

    private var scannerView: ZXingScannerView? = null
    private var hasCamera = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.eiqr_popup)
        val json = JSONObject(intent.getStringExtra("json") ?: "{}")
        val node = intent.getParentNode()

        scannerView = findViewById<ZXingScannerView>(R.id.qr_popup_scanner).apply { setCustomSettings() }

        findViewById<TextView>(R.id.qr_popup_owner_name).text = json.optString("owner_name")
        findViewById<TextView>(R.id.qr_popup_owner_explanation).text = json.optString("owner_explanation")
        findViewById<ImageHolder>(R.id.qr_popup_qr_image).setImage(json.optString("owner_qr_image"))
        findViewById<ImageHolder>(R.id.qr_popup_profile_image).setImage(json.optString("owner_profile_image"))
        findViewById<TextView>(R.id.qr_popup_access_text).text = json.optString("request_access_text")
        findViewById<Button>(R.id.qr_popup_access_button).apply {
            text = json.optString("request_access_button_text")
            setOnClickListener { requestCamera() }
        }

        val tabs = findViewById<TabLayout>(R.id.qr_popup_tabs)
        if (node != null) {
            tabs.setBackgroundColor(AppColor.baseColor(node).toInt())
            tabs.setSelectedTabIndicatorColor(AppColor.contrastColor(node).toInt())
        }
        tabs.addTab(tabs.newTab().setText(json.optString("scan_tab_title")))
        tabs.addTab(tabs.newTab().setText(json.optString("show_code_tab_title")))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        showTab(0)
        requestCamera()
    }

    private fun showTab(position: Int) {
        findViewById<View>(R.id.qr_popup_scan_holder).visibility = if (position == 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.qr_popup_code).visibility = if (position == 1) View.VISIBLE else View.GONE
    }

    private fun requestCamera() {
        Dexter.checkPermission(object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                hasCamera = true
                findViewById<LinearLayout>(R.id.qr_popup_access).visibility = View.GONE
                startCamera()
            }

            override fun onPermissionDenied(response: PermissionDeniedResponse) {
                AlmaLog.d("No permission camera")
                findViewById<LinearLayout>(R.id.qr_popup_access).visibility = View.VISIBLE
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

    override fun onDestroy() {
        super.onDestroy()
        InternQrPopup.blocked = false
    }

    override fun handleResult(result: Result?) {
        val text = result?.text
        if (text == null) {
            scannerView?.resumeCameraPreview(this)
            return
        }
        setResult(Activity.RESULT_OK, Intent().putExtra("return_data", text))
        val cb = callback
        callback = {}
        cb(text)
        finish()
    }

    companion object {
        const val QR_SCAN_CODE = 4803

        /** Opens the scan link of the popup with the scanned code, on the page that is shown */
        fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            if (requestCode != QR_SCAN_CODE) return false
            val scanned = data?.getStringExtra("return_data")
            val link = InternQrPopup.lastLink
            if (resultCode == Activity.RESULT_OK && scanned != null && link != null) {
                link.parameters.put("q", scanned)
                EventBus.getDefault().post(DirectOpenBroadcast(link))
            }
            return true
        }

        private var callback: (String) -> Unit = {}

        fun startQRScanner(activity: Activity, node: Node, code: Int, callback: (String) -> Unit, json: JSONObject) {
            this.callback = callback
            val intent = Intent(activity, EIQRPopupActivity::class.java)
            intent.putParentNode(node)
            intent.putExtra("json", json.toString())
            activity.startActivityForResult(intent, code)
        }
    }
}
