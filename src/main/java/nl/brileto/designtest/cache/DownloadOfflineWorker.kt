/*
 * Runs as a WorkManager job that syncs the local SQLite cache with a server. It posts the stored
 * keys and their hashes to the URL given in the job's input data, then reads the response line by
 * line as JSON objects and inserts or updates rows in a single transaction. A missing token, a
 * blank URL or any thrown exception ends in failure, while a non-200 response asks WorkManager to
 * retry.
 */
package nl.brileto.designtest.cache

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class DownloadOfflineWorker(val context: Context, val workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {

        try {
            // Checked first, so no request is sent without a session token.
            if (!SessionManager.getInstance().hasToken()) {
                AlmaLog.d(RuntimeException("No token is set on offline work"))
                return Result.failure()
            }

            val url = workerParams.inputData.getString("url")

            if (url.isNullOrBlank()) {
                return Result.failure()
            }

            val additionalData = RestClient.defaultArguments()
            val urlComplete = url + "?" + RestClient.queryStringFromHashmap(additionalData)
            val sqLite = SQLiteDbHelper(context)
            val preData = sqLite.getKeys()
            var keyValuePair = JSONObject()
            // Entries with priority 2 send "PRE" instead of their hash; for example, a key with
            // prio 2 and hash "ab" is posted as {"key":"PRE"}.
            for ((key, value) in preData) {
                if (value.prio == 2L) {
                    keyValuePair.put(key, "PRE")
                } else {
                    keyValuePair.put(key, value.hash)
                }
            }
            val postJSON = keyValuePair.toString()

            AlmaLog.d("Service getting url curl -d  " + urlComplete)
            val connection: HttpURLConnection = URL(urlComplete).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true

            val wr = OutputStreamWriter(connection.outputStream)
            wr.write(postJSON);
            wr.flush();
            wr.close();

            val code = connection.responseCode
            if (code == 200) {
                AlmaLog.d("Service 200")


                val db = sqLite.writableDatabase
                val result = BufferedInputStream(connection.inputStream)
                val reader = BufferedReader(InputStreamReader(result))
                // All row writes share one transaction, and setTransactionSuccessful is reached
                // only if forEachLine finishes; otherwise endTransaction rolls everything back.
                db.beginTransaction()
                var i = 0
                try {
                val InsertSQL = SQLiteDbHelper.InsertSQL(db)
                val UpdateSQL = SQLiteDbHelper.UpdateSQL(db)
                reader.forEachLine {
                    // A malformed line is logged and skipped without aborting the transaction, and
                    // it is not counted in i.
                    try {
                        val item = JSONObject(it)
                        val key = sqLite.fixUrl(item.getString("key"))
                        val content = item.getString("content")
                        val hash = preData[sqLite.fixUrl(key)];
                        val hashValue = item.getString("hash")
                        if (hash != null) {
                            // An existing row is rewritten only when the server hash differs and
                            // its priority is not 2, so entries posted as "PRE" are never
                            // overwritten here.
                            if (hash.hash != hashValue && hash.prio != 2L) {
                                UpdateSQL.execute(key, hashValue, content)
                                AlmaLog.d("Service Update " + key + " " + hash + " == " + hashValue)
                            }
                        } else {
                            // The key was not in the snapshot taken before the request, but if the
                            // insert still hits a constraint, the row is updated instead.
                            try {
                                InsertSQL.execute(key, hashValue, content)
                            } catch (exc: android.database.sqlite.SQLiteConstraintException) {
                                UpdateSQL.execute(key, hashValue, content)
                            }
                            AlmaLog.d("Service Insert " + key)
                        }
                        // i counts every line parsed without error, including rows left unchanged.
                        i++
                    } catch (e: Exception) {
                        AlmaLog.d("Cache Processing error " + it)
                    }
                }
                db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                    db.close()
                    result.close()
                    connection.disconnect()
                }

                AlmaLog.d("Service Done " + i)
                return Result.success()
            } else {
                AlmaLog.d("Service Invalid offline data " + code)
                // Any non-200 status is treated as temporary and the whole job is retried later.
                return Result.retry()
            }
        }
        catch (e : Exception) {
            AlmaLog.d("Service Exception")
            return Result.failure()
        }

    }
}
