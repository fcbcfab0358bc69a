package nl.brileto.designtest

import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.facebook.soloader.SoLoader
import java.util.concurrent.Executor

/**
 * The app as the Robolectric host starts it (robolectric.properties names it): the host has no native library folder
 * for Fresco's SoLoader and does not run the AAR manifests' content providers, so WorkManager is set up here, with
 * work run at once, and the app's singletons start empty as in a new process; then the app's own start.
 */
class HostAppController : AppController() {
    override fun onCreate() {
        SoLoader.setInTestMode()
        WorkManagerImpl.setDelegate(null) // a fresh one for each test's app
        WorkManager.initialize(this, Configuration.Builder().setExecutor(Executor { it.run() }).build())
        SessionManager.forgetSessionInstance() // each test's app is a new process
        super.onCreate()
    }
}
