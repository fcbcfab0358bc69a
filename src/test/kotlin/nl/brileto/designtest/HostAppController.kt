package nl.brileto.designtest

import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.facebook.soloader.SoLoader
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
 * device's decoder would (one minute); then the app's own start.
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
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        super.onCreate()
    }
}
