/*
 * Caches JSON content in a single SQLite table, keyed by a path and stored with a hash, a priority
 * and a timeout. saveToDB, remove and readFromDB pass the path through fixUrl first, so "/a//b/"
 * and "a/b" reach the same row. A unique index on the path lets saveToDB's replace overwrite an
 * existing entry instead of adding a second one. Each of those public methods opens the database,
 * does one operation and then closes it. InsertSQL and UpdateSQL compile their statement once
 * against a connection the caller supplies, so it can be run many times.
 */
package nl.brileto.designtest.cache

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteStatement
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Async

class SQLiteDbHelper(val context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * index entry of a cached row: its path, hash and priority
     */
    data class CacheStatus(
            val path: String,
            val hash: String,
            val prio: Long)

    /**
     * prepared insert into the cache table, with offline priority and no timeout
     */
    class InsertSQL(dbConn: SQLiteDatabase) {
        private var insertStmt: SQLiteStatement? = null

        init {
            // Placeholders follow this column list (path, content, hash, priority, timeout), not
            // the table's column order, and execute binds them to match.
            val INSERT = "INSERT INTO $PERSON_TABLE_NAME   (    $PERSON_COLUMN_PATH,     $PERSON_COLUMN_CONTENT,     $PERSON_COLUMN_HASH,     $PERSON_COLUMN_PRIORITY,     $PERSON_COLUMN_TIMEOUT  ) VALUES   (?,?,?,?,?)"
            this.insertStmt = dbConn.compileStatement(INSERT)
        }

        fun execute(path: String, hash: String, content: String) {
            this.insertStmt?.bindString(1, path)
            this.insertStmt?.bindString(2, content)
            this.insertStmt?.bindString(3, hash)
            // Priority 1 equals PRIORITY_OFFLINE, and a timeout of -1 is written as is. The path
            // is not normalized here, and because of the unique index, inserting a path that
            // already exists fails.
            this.insertStmt?.bindLong(4, 1L)
            this.insertStmt?.bindLong(5, -1L)

            this.insertStmt?.execute()
            // The same compiled statement is reused, so bindings are cleared before the next
            // execute binds new values.
            this.insertStmt?.clearBindings()
        }
    }

    class UpdateSQL(dbConn: SQLiteDatabase) {
        private var updateStmt: SQLiteStatement? = null

        init {
            // Priority is left unchanged and the timeout is reset to -1. If no row has this path,
            // nothing changes.
            val UPDATE = "UPDATE $PERSON_TABLE_NAME SET   $PERSON_COLUMN_CONTENT = ?,   $PERSON_COLUMN_HASH = ?,   $PERSON_COLUMN_TIMEOUT = -1 WHERE   $PERSON_COLUMN_PATH = ?"
            this.updateStmt = dbConn.compileStatement(UPDATE)
        }

        fun execute(path: String, hash: String, content: String) {
            this.updateStmt?.bindString(1, content)
            this.updateStmt?.bindString(2, hash)
            this.updateStmt?.bindString(3, path)

            this.updateStmt?.execute()
            this.updateStmt?.clearBindings()
        }
    }

    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        val CREATE_PERSON_TABLE = "CREATE TABLE " + PERSON_TABLE_NAME +
                " (" + PERSON_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                PERSON_COLUMN_TIMEOUT + " INTEGER NOT NULL, " +
                PERSON_COLUMN_PATH + " TEXT NOT NULL, " +
                PERSON_COLUMN_PRIORITY + " INTEGER NOT NULL, " +
                PERSON_COLUMN_HASH + " TEXT NOT NULL, " +
                PERSON_COLUMN_CONTENT + " TEXT NOT NULL)"
        sqLiteDatabase.execSQL(CREATE_PERSON_TABLE)
        // The unique index on the path is what makes db.replace in saveToDB swap out an existing
        // row for the same key.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX idx_cache_key ON $PERSON_TABLE_NAME ($PERSON_COLUMN_PATH);")
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops the whole table, so every cached row is lost on upgrade.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS $PERSON_TABLE_NAME")
        onCreate(sqLiteDatabase)
    }

    /**
     * strips leading and trailing slashes and collapses repeated slashes
     */
    fun fixUrl(input: String): String {
        // Trimming runs before collapsing: "/a//b/" becomes "a//b" and then "a/b".
        return input.trim('/').replace("/+".toRegex(), "/")
    }

    /**
     * replace into the database
     */
    fun saveToDB(input: Async.CacheObject) {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(PERSON_COLUMN_PATH, fixUrl(input.path))
        values.put(PERSON_COLUMN_CONTENT, input.jsonObject)
        values.put(PERSON_COLUMN_HASH, input.hash)
        // The stored priority is always PRIORITY_PRELOAD, whatever the input holds.
        values.put(PERSON_COLUMN_PRIORITY, PRIORITY_PRELOAD)
        values.put(PERSON_COLUMN_TIMEOUT, input.timeout)
        // When the path already exists, replace removes the old row and inserts a new one, which
        // gets a new _id.
        db.replace(PERSON_TABLE_NAME, null, values)
        db.close()
    }

    fun evictAll() {
        val db = this.writableDatabase
        // The literal "cache" is the same name as PERSON_TABLE_NAME.
        db.execSQL("DELETE FROM cache")
        db.close()
    }

    /**
     * remove a specific key from the database
     */
    fun remove(outsideQuery: String) {
        val key = fixUrl(outsideQuery)
        val db = this.writableDatabase
        db.delete(PERSON_TABLE_NAME, "$PERSON_COLUMN_PATH = ?", arrayOf<String>(key))
        db.close()
    }

    fun readFromDB(outsideQuery: String): Async.CacheObject? {
        val key = fixUrl(outsideQuery)

        val db = this.readableDatabase

        val cursor = db.query(PERSON_TABLE_NAME, arrayOf(PERSON_COLUMN_PATH, PERSON_COLUMN_HASH, PERSON_COLUMN_TIMEOUT, PERSON_COLUMN_CONTENT, PERSON_COLUMN_PRIORITY), "$PERSON_COLUMN_PATH = ?", arrayOf<String>(key), null, null, null)
        var so: Async.CacheObject? = null
        // The unique path index allows at most one match, so reading only the first row loses
        // nothing.
        if (cursor.moveToFirst()) {
            // Columns are looked up by name, so the order of the projection does not matter here.
            so = Async.CacheObject(cursor.getString(cursor.getColumnIndex(PERSON_COLUMN_PATH)), cursor.getString(cursor.getColumnIndex(PERSON_COLUMN_HASH)), cursor.getString(cursor.getColumnIndex(PERSON_COLUMN_CONTENT)), cursor.getLong(cursor.getColumnIndex(PERSON_COLUMN_TIMEOUT)), cursor.getLong(cursor.getColumnIndex(PERSON_COLUMN_PRIORITY)))
        }
        cursor.close()
        db.close()
        return so
    }

    /**
     * fetch the database index
     */
    fun getKeys(): Map<String, CacheStatus> {

        val db = this.readableDatabase

        // An empty selection with no arguments returns every row. Indices 0, 1 and 2 below follow
        // this projection: path, hash, priority.
        val cursor = db.query(PERSON_TABLE_NAME, arrayOf(PERSON_COLUMN_PATH, PERSON_COLUMN_HASH, PERSON_COLUMN_PRIORITY), "", arrayOf(), null, null, null)

        AlmaLog.d("The total cursor count is " + cursor.count)

        // Entries are keyed by the stored path. Since paths are unique, no two entries share a
        // key.
        val output = mapOf<String, CacheStatus>(*cursor.moveToNext2 { CacheStatus(it.getString(0), it.getString(1), it.getLong(2)) }.mapNotNull { Pair(it.second.path, it.second) }.toTypedArray())

        cursor.close()
        db.close()
        return output
    }

    companion object {
        /**
         * Raising this number triggers onUpgrade, which wipes the cache.
         */
        private val DATABASE_VERSION = 10
        private val DATABASE_NAME = "cache_db"
        private val PERSON_TABLE_NAME = "cache"
        private val PERSON_COLUMN_ID = "_id"
        private val PERSON_COLUMN_PATH = "key"
        private val PERSON_COLUMN_HASH = "hash"
        private val PERSON_COLUMN_TIMEOUT = "timeout"
        private val PERSON_COLUMN_PRIORITY = "priority"
        /**
         * saveToDB writes PRIORITY_PRELOAD, while InsertSQL writes the literal 1, which is the
         * value of PRIORITY_OFFLINE.
         */
        const val PRIORITY_PRELOAD = 2L
        const val PRIORITY_OFFLINE = 1L
        private val PERSON_COLUMN_CONTENT = "content"
    }
}
