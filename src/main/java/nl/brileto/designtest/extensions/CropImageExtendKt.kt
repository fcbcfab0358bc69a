/*
 * Builds a chooser intent that lets the user pick an image from a camera app or from an app that
 * handles ACTION_GET_CONTENT for images. Each matching activity gets its own explicit intent, and
 * these are all collected into one list. The Android documents activity can then be dropped from
 * that list. One intent becomes the chooser's base, and the rest are attached as
 * EXTRA_INITIAL_INTENTS so they show up as extra choices.
 */
package nl.brileto.designtest.extensions

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Parcelable
import android.provider.MediaStore

import com.theartofdev.edmodo.cropper.CropImage

import nl.brileto.designtest.R

fun getPickImageChooserCustomIntent(context: Context, includeDocuments: Boolean): Intent {
    val title = context.getString(R.string.app_upload_pick_image)
    // When CropImage returns no URI, the camera intents are sent without EXTRA_OUTPUT.
    val outputFileUri = CropImage.getCaptureImageOutputUri(context)

    val allIntents = ArrayList<Intent>()
    val packageManager = context.packageManager

    val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    // Camera apps are only offered up to Marshmallow or when the camera permission is granted
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ||
        context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    ) {
        for (res in packageManager.queryIntentActivities(captureIntent, 0)) {
            val intent = Intent(captureIntent)
            // Setting both the component and the package makes each copy open only that one
            // resolved activity.
            intent.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
            intent.setPackage(res.activityInfo.packageName)
            if (outputFileUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
            }
            allIntents.add(intent)
        }
    }

    val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
    galleryIntent.type = "image/*"
    for (res in packageManager.queryIntentActivities(galleryIntent, 0)) {
        val intent = Intent(galleryIntent)
        intent.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
        intent.setPackage(res.activityInfo.packageName)
        allIntents.add(intent)
    }

    // remove documents intent
    if (!includeDocuments) {
        for (intent in allIntents) {
            // The component is never null here, because every entry in the list got one when it
            // was built. The break comes straight after the removal, since the for-each iterator
            // would throw ConcurrentModificationException if the loop went on after the list
            // changed.
            if (intent.component!!.className == "com.android.documentsui.DocumentsActivity") {
                allIntents.remove(intent)
                break
            }
        }
    }

    // From M on, an empty Intent is the chooser's base and every collected entry is listed as an
    // initial intent. Before M, the last entry becomes the base and is removed from the list so it
    // is not shown twice. That last entry is a gallery activity whenever the gallery query found
    // one.
    val mainIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Intent()
    } else allIntents[allIntents.size - 1].apply { allIntents.removeAt(allIntents.size - 1) }

    // Create a chooser from the main  intent
    val chooserIntent = Intent.createChooser(mainIntent, title)

    // Add all other intents
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toTypedArray<Parcelable>())

    return chooserIntent
}
