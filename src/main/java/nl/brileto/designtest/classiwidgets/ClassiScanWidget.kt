/*
 * Shows a title and an optional icon, then embeds a live camera barcode scanner once the camera
 * permission is held or has been granted through a Dexter request. A decoded result is posted to
 * the camera holder's queue. There it is stored as the last result, added to the link's parameters
 * under the submit name, and the link is opened. The camera is then stopped and the holder is
 * emptied. formData returns the same stored value, and onDetach stops the camera if it was ever
 * started.
 */
package nl.brileto.designtest.classiwidgets

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.zxing.Result
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import me.dm7.barcodescanner.zxing.ZXingScannerView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiScanWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.extensions.setCustomSettings
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiScanWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

    /**
     * Starts at zero and goes up by one for each handled scan.
     */
    override var contentHash = 0
    val data = DataStructureClassiScanWidget(obj)

    /**
     * Stays empty until a scan is handled, so a widget with no scan submits an empty string from
     * formData.
     */
    var lastResult: String = ""

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_scan_widget
    }

    @SuppressLint("SetTextI18n")
    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        data.icon?.apply {
           // Draws the icon at size 40, and uses the app text color for this widget when the icon
           // has no color of its own.
           view.findViewById<ImageHolder>(R.id.icon).setIcon(icon,40, color ?: AppColor.textColor(this@ClassiScanWidget))
        }

        getQRscanner(view)
    }


    //region Scanner



    private fun getQRscanner(view: View) {

        // Clearing the holder first stops a second scanner view from being stacked when
        // configureView runs again on the same view.
        view.findViewById<FrameLayout>(R.id.camera_view_holder).removeAllViews()

        if (ContextCompat.checkSelfPermission(view.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera(view)
        } else if (!Dexter.isRequestOngoing()) {
            // Requesting permissions.
            Dexter.checkPermission(object : PermissionListener {
                // Checks the permission again before starting the camera; if that check fails, it
                // only logs an error.
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    if (ContextCompat.checkSelfPermission(
                            view.context,
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        startCamera(view)
                    } else {
                        AlmaLog.e(Exception("Trying to open QR scanner without rights"))
                    }
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                    AlmaLog.d("No permission maps")

                    // Only a permanent denial shows the long toast with the camera permission
                    // message; an ordinary denial is just logged.
                    if (response.isPermanentlyDenied) {
                        AlmaLog.e(Exception("QR code scanner is denied"))
                        Toast.makeText(activity, R.string.app_camera_permission, Toast.LENGTH_LONG)
                            .show()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest, token: PermissionToken?
                ) {
                    AlmaLog.d("Camera: show rationale permission popup")
                    // Continues the request without showing a rationale, so the system dialog can
                    // appear; if the token is null, nothing happens.
                    token?.continuePermissionRequest()
                }
            }, Manifest.permission.CAMERA)
        }

    }

    /**
     * Only startCamera sets this, so onDetach must check isInitialized before using it.
     */
    lateinit var mScannerView: ZXingScannerView

    private fun startCamera(view: View) {

        // A new scanner view is created on each start, and the field points to the newest one.
        mScannerView = ZXingScannerView(view.context)

        view.findViewById<FrameLayout>(R.id.camera_view_holder).addView(mScannerView)
        mScannerView.startCamera()

        mScannerView.setResultHandler(object : ZXingScannerView.ResultHandler {
            override fun handleResult(result: Result?) {
                // A null result is ignored, and the camera keeps running.
                result?.let {
                    handleResult(it, view)
                }

            }
        })

        mScannerView.setCustomSettings()
    }

    private fun handleResult(result: Result, view: View) {
        // Posting runs the handling on the holder's message queue instead of inside the scanner
        // callback.
        view.findViewById<FrameLayout>(R.id.camera_view_holder).post {
            lastResult = result.text
            contentHash += 1

            // The scanned text is put into the link parameters before openLinkAction, so the
            // opened link carries it.
            data.link.parameters.put(data.submit_name, result.text)

            openLinkAction(data.link)

            // After a scan, the camera stops and the view is removed, so another scan needs
            // getQRscanner to run again.
            mScannerView.stopCamera()

            view.findViewById<FrameLayout>(R.id.camera_view_holder).removeAllViews()
        }
    }

    override fun onDetach(view: View) {
        // The scanner only exists once the camera has been started
        if (::mScannerView.isInitialized) {
            mScannerView.stopCamera()
        }
    }

    //endregion

    override fun formData(): FormData {

        // Starts from the base widget's form data and adds the last scanned text under
        // submit_name.
        val result = super.formData()


        result.put(data.submit_name, lastResult)

        return result
    }


}
