package nl.brileto.designtest

import android.Manifest
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.facebook.soloader.SoLoader
import com.google.firebase.FirebaseApp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.Executor

/**
 * The app as the Robolectric host starts it (robolectric.properties names it): the host has no native library folder
 * for Fresco's SoLoader and does not run the AAR manifests' content providers, so WorkManager is set up here, with
 * work run at once, and the app's singletons start empty as in a new process; the device is online on Wi-Fi (the host's
 * default network infos have no type name, which the app reads); the media player knows every track's length, as a
 * device's decoder would (one minute); the manifest's normal permissions are granted, as a device grants them at install;
 * the manifest's content providers start, as a device starts them and this host does not (FirebaseInitProvider: the
 * default FirebaseApp, anew for each test's app); then the app's own start.
 */
class HostAppController : AppController() {
    override fun onCreate() {
        SoLoader.setInTestMode()
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        WorkManagerImpl.setDelegate(null) // a fresh one for each test's app
        WorkManager.initialize(this, Configuration.Builder().setExecutor(Executor { it.run() }).build())
        SessionManager.forgetSessionInstance() // each test's app is a new process
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
        shadowOf(getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        FirebaseApp.getApps(this).filter { it.isDefaultApp }.forEach { it.delete() }
        @Suppress("UNCHECKED_CAST")
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers
            ?.forEach { Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority) }
        super.onCreate()
    }
}
