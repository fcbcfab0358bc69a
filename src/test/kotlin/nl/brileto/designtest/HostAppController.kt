package nl.brileto.designtest

import androidx.work.Configuration
import androidx.work.WorkManager
import com.facebook.soloader.SoLoader
import java.util.concurrent.Executor

/**
 * The app as the Robolectric host starts it (robolectric.properties names it): the host has no native library folder
 * for Fresco's SoLoader and does not run the AAR manifests' content providers, so WorkManager is set up here, with
 * work run at once; then the app's own start.
 */
class HostAppController : AppController() {
    override fun onCreate() {
        SoLoader.setInTestMode()
        WorkManager.initialize(this, Configuration.Builder().setExecutor(Executor { it.run() }).build())
        super.onCreate()
    }
}
