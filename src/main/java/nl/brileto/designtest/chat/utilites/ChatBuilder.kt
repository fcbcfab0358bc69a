/*
 * Lazily connects to a separately named Firebase app: fetches a custom token from the backend chat
 * endpoint, signs in with it, and caches the resulting database and user for later callers.
 * getDatabase is the entry point. It sets up the app options once, queues concurrent callers while
 * one token request is in flight, and hands them all the outcome through signIn. forget signs out
 * but keeps the cached database instance. getStorage relies on the named app having been
 * initialised by an earlier getDatabase call.
 */
package nl.brileto.designtest.chat.utilites

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage

import org.json.JSONObject

import nl.brileto.designtest.AppController
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.chat.models.ChatAuthUser
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Try

object ChatBuilder {
    private var optionsInitialized: Boolean = false
    /**
     * Callbacks waiting on the single in-flight token request; a non-empty list means a request is
     * already running.
     */
    internal var waitingRequests: List<((Try<Pair<FirebaseDatabase, FirebaseUser>>) -> Unit)> = emptyList()
    /**
     * Set true only after a successful sign-in and reset by forget.
     */
    internal var isActive: Boolean = false
    internal var firebaseDatabase: FirebaseDatabase? = null
    internal var firebaseUser: FirebaseUser? = null

    /**
     * Does nothing until initOptions has registered the named app, since FirebaseApp.getInstance
     * would otherwise throw.
     */
    fun forget() {
        if (this.optionsInitialized) {
            try {
                firebaseDatabase?.purgeOutstandingWrites()
                FirebaseAuth.getInstance(FirebaseApp.getInstance("ei-database")).signOut()
            } catch(e: Exception) { AlmaLog.e(e)
            }
            // firebaseDatabase is deliberately kept, so signIn reuses the same instance and does
            // not enable persistence a second time.
            this.firebaseUser = null
            this.isActive = false
        }
    }

    fun hasAFirebaseConnection() = isActive

    /**
     * Fails immediately when the session has no token; otherwise the callback gets the cached pair
     * or the shared outcome of one backend token request.
     */
    fun getDatabase(result: (Try<Pair<FirebaseDatabase, FirebaseUser>>) -> Unit) {
        val sManager = SessionManager.getInstance()
        if (sManager.hasToken()) {
            val fb = this.firebaseDatabase
            val fu = this.firebaseUser
            // Fast path without locking; both values must be set, so a user cleared by forget
            // forces a new sign-in.
            if (fb != null && fu != null) {
                result(Try.Success(Pair(fb, fu)))
            } else {
                synchronized(this) {
                    // Example: callers A and B arrive with nothing cached. A finds the list empty,
                    // adds itself and posts; B sees one entry and only appends. The response then
                    // reaches A and B in that order, and the list is emptied.
                    if (waitingRequests.isNotEmpty()) {
                        waitingRequests = waitingRequests + result
                    } else {
                        // Must run before signIn, which looks up the named app.
                        this.initOptions()
                        // Hands the outcome to every queued request and clears the queue
                        val resultSolver: (Try<Pair<FirebaseDatabase, FirebaseUser>>) -> Unit = { test ->
                            synchronized(this) {
                                waitingRequests.forEach {
                                    it(test)
                                }
                                waitingRequests = emptyList()
                            }
                        }
                        // Added before posting so that a fast response still finds this callback
                        // in the list.
                        waitingRequests = waitingRequests + result
                        val temp = RestClient.getReliableConnection()
                        temp.post("v3/view/chat/", FormData(), object : RestClient.ResponseCallback {

                            override fun success(response: JSONObject) {
                                val token = response.getStringWithDefault("token", "")
                                // A missing or blank token fails every queued caller instead of
                                // attempting sign-in.
                                if (token.isBlank()) {
                                    resultSolver(Try.Fail(Exception("No token is set for the chat system")))
                                } else {
                                    signIn(token, resultSolver)
                                }
                            }

                            override fun fail(error: java.lang.Exception) {
                                resultSolver(Try.Fail(error))
                            }
                        })
                    }
                }
            }
        } else {
            AlmaLog.d("Settings db " + RestClient.defaultArguments().toMap()) // todo remove
            val e = Exception("No token set while getting requesting access to the firebase db")
            result(Try.Fail(e))
        }
    }

    /**
     * Registers the named app at most once, guarded by the flag; later calls do nothing.
     */
    private fun initOptions() {
        synchronized(optionsInitialized) {
            if (!this.optionsInitialized) {
                val settings = KeyFile.settings
                AlmaLog.d("CHAT ${settings.getStorageBucket()} ${settings.getDatabase()} ")
                val optionsBuilder = FirebaseOptions.Builder()
                        .setApplicationId("FIREBASE_APPLICATION_ID_PLACEHOLDER")
                        .setStorageBucket(settings.getStorageBucket())
                        .setDatabaseUrl(settings.getDatabase())
                        .setApiKey(settings.getApiKey())
                FirebaseApp.initializeApp(AppController.getInstance()!!.applicationContext, optionsBuilder.build(), "ei-database")
                optionsInitialized = true
            }
        }
    }

    /**
     * Completes asynchronously on the task listener and reports through result, which from
     * getDatabase is the queue-draining resultSolver.
     */
    internal fun signIn(token: String, result: (Try<Pair<FirebaseDatabase, FirebaseUser>>) -> Unit) {
        FirebaseAuth.getInstance(FirebaseApp.getInstance("ei-database")).signInWithCustomToken(token)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val user = task.result!!.user
                        firebaseUser = user

                        // Persistence has to be enabled before the instance is otherwise used, so
                        // the instance is created and configured only once.
                        if (firebaseDatabase == null) {
                            val database = FirebaseDatabase.getInstance(FirebaseApp.getInstance("ei-database"))
                            database.setPersistenceEnabled(true)
                            firebaseDatabase = database
                        }
                        isActive = true
                        val fd = firebaseDatabase
                        if (fd != null) {
                            // users/{uid} must exist before a chat can find its user (ChatAuthUser.getAuthUser)
                            ChatAuthUser.createUser(fd, user.uid) { }
                            result(Try.Success(Pair(fd, user)))
                        } else {
                            result(Try.Fail(task.exception ?: Exception("Lost database connection")))
                        }
                    } else {
                        result(Try.Fail(task.exception ?: Exception("No exception but still unsuccessful")))
                    }
                }
    }

    /**
     * Throws if getDatabase has never initialised the named app.
     */
    fun getStorage(): FirebaseStorage {
        return FirebaseStorage.getInstance(FirebaseApp.getInstance("ei-database"))
    }
}
