package nl.brileto.designtest.contactpicker

import android.Manifest
import android.app.Activity
import android.os.AsyncTask
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import java.security.MessageDigest
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.extensions.byteToHex
import nl.brileto.designtest.extensions.countryCode
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONArray
import org.json.JSONObject

class SyncObject {

    fun run(activity: Activity, link: Link) {
        Dexter.checkPermission(object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                AsyncTask.execute {
                    AlmaLog.d("Tick: Sync contacts")
                    syncContactsToServer(getContactList(activity.contentResolver), link, activity)
                    AlmaLog.d("Tick: Sync done")
                }
            }

            override fun onPermissionDenied(response: PermissionDeniedResponse) {
                AlmaLog.d(("No permission maps"))
                if (response.isPermanentlyDenied) {
                    Toast.makeText(activity, R.string.app_contact_no_access, Toast.LENGTH_LONG).show()
                }
            }

            override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest,
                    token: PermissionToken?
            ) {
                AlertDialog.Builder(activity)
                        .create().apply {
                            setTitle(R.string.app_contact_request_title)
                            setMessage(activity.getString(R.string.app_contact_request_text))
                            setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.app_contact_request_ok)) { dialog, _ ->
                                dialog.dismiss()

                                token?.continuePermissionRequest()
                            }
                            show()
                        }
            }
        }, Manifest.permission.READ_CONTACTS)
    }


    fun syncContactsToServer(contacts: List<Contact>, link: Link, activity: Activity) {
        val phoneUtil = PhoneNumberUtil.getInstance()
        val digest = MessageDigest.getInstance("MD5")

        val regionCode = activity.countryCode

        val mapped = contacts.map {
            var phone = emptyList<String>()
            var email = emptyList<String>()

            // Hash phone numbers
            it.phone.forEach {
                val phoneNumber: Phonenumber.PhoneNumber
                try {
                    phoneNumber = phoneUtil.parse(it, regionCode)

                    val value = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)

                    digest.reset()
                    digest.update(value.toByteArray()).toString()

                    if (phoneUtil.isValidNumber(phoneNumber)) {
                        phone += digest.digest().byteToHex()
                    }

                } catch (e: NumberParseException) {
                    AlmaLog.d(it)
                    AlmaLog.d(Log.getStackTraceString(e))
                } catch (e: NumberFormatException) {
                    AlmaLog.d(Log.getStackTraceString(e))
                }
            }

            // Hash emails
            it.email.forEach {
                val value = it.toLowerCase().trim()

                digest.reset()
                digest.update(value.toByteArray())
                email += digest.digest().byteToHex()
            }

            Pair(phone.toSet(), email.toSet())
        }

        val serializedJson = mapped.map { pair ->
            JSONObject().also {
                it.put("phone", JSONArray(pair.first))
                it.put("email", JSONArray(pair.second))
            }
        }

        val formData = FormData()

        AlmaLog.d(JSONArray(serializedJson).toString())
        formData.put(link.submit_name, JSONArray(serializedJson).toString())
        RestClient.getDefaultConnection().post(link.url, formData, object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                AlmaLog.d(response.toString(2))
            }

            override fun fail(error: Exception) {
                AlmaLog.e(error)
            }
        })
    }
}
