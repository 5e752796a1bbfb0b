/*
 * Serves a quiz database that ships as an app asset. On a first run, the single-argument
 * constructor lets the framework create the database file and then overwrites it with the bundled
 * copy. The question getters pick one random row with Viewq 0 from a table named by the language
 * argument. markQuestionRead sets a question's Viewq to 1, and when no unread row remains, a
 * getter resets Viewq to 0 and retries. The userdata table feeds the leaderboard: rows are
 * inserted from ContentValues, read back as MlylmLeaderbordUser objects, and can all be deleted.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp.util

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.zalvirel.malayalamgkcurrentaffairsquizapp.model.MlylmLeaderbordUser
import com.zalvirel.malayalamgkcurrentaffairsquizapp.model.MlylmQuestion

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Only the single-argument constructor does the asset copy; the other two constructors pass
 * straight to SQLiteOpenHelper and leave context and dbFile unset.
 */
class MlylmDBHelper : SQLiteOpenHelper {

    companion object {
        private const val TAG = "DbHelper"
    }

    /**
     * The existence check, the file the framework opens and the asset copy source all use this
     * name, so it must match the name passed to super and the asset under databases/.
     */
    private val dbName = "malayalamquizgame.sqlite"

    lateinit var context: Context
    lateinit var dbFile: File

    /**
     * Version 1 is fixed here, and onUpgrade does no migration, so the schema is whatever the
     * bundled asset holds.
     */
    constructor(context: Context) : super(context, "malayalamquizgame.sqlite", null, 1) {
        Log.e(TAG, "DBHelper: construction")
        this.context = context
        // The first-run check looks where the framework keeps the database, the same file the copy
        // writes.
        dbFile = context.getDatabasePath(dbName)
        if (!dbFile.exists()) {
            // Let the framework create the database file, then overwrite it with the bundled asset
            val db = getReadableDatabase()
            // The handle is closed before the asset bytes replace its file, so later opens read
            // the copied contents instead of the empty file the framework made.
            db.close();
            copyDataBase(db.path)
        }
    }

    constructor(context: Context, name: String, version: Int, openParams: SQLiteDatabase.OpenParams) : super(context, name, version, openParams)
    constructor(context: Context, name: String, factory: SQLiteDatabase.CursorFactory, version: Int, errorHandler: DatabaseErrorHandler) : super(context, name, factory, version, errorHandler)


    /**
     * Returns every userdata row, highest winprice first. The CAST ranks 10000 above 900, while a
     * text sort would put '900' first because '9' > '1'.
     */
    fun getLeaderbordUsersData(): ArrayList<MlylmLeaderbordUser> {
        var userList: ArrayList<MlylmLeaderbordUser> = ArrayList()
        val cursor: Cursor? = readableDatabase.rawQuery("SELECT * FROM userdata ORDER BY CAST(winprice as integer) DESC", null)
        // A null cursor gives an empty list rather than an exception.
        cursor ?: return userList

        // Each lookup throws IllegalArgumentException if the asset's userdata table lacks that
        // column, including the column spelled gameQuite.
        val idIndex = cursor.getColumnIndexOrThrow("id")
        val nameIndex = cursor.getColumnIndexOrThrow("name")
        val audiencePollIndex = cursor.getColumnIndexOrThrow("audiencepoll")
        val fiftyFiftyIndex = cursor.getColumnIndexOrThrow("fiftyfifty")
        val phoneFriendIndex = cursor.getColumnIndexOrThrow("phonefriend")
        val swapIndex = cursor.getColumnIndexOrThrow("swap")
        val winPriceIndex = cursor.getColumnIndexOrThrow("winprice")
        val lanIndex = cursor.getColumnIndexOrThrow("lan")
        val gameQuitIndex = cursor.getColumnIndexOrThrow("gameQuite")
        val createdAtIndex = cursor.getColumnIndexOrThrow("createdAt")

        if (cursor.moveToFirst()){
            do {
                // A flag column counts as true only when it holds exactly 1; 0, 2 or any other
                // value gives false.
                val user = MlylmLeaderbordUser(cursor.getInt(idIndex), cursor.getString(nameIndex),
                        cursor.getString(createdAtIndex), cursor.getInt(audiencePollIndex) == 1,
                        cursor.getInt(fiftyFiftyIndex) == 1, cursor.getInt(phoneFriendIndex) == 1,
                        cursor.getInt(swapIndex) == 1, cursor.getInt(gameQuitIndex) == 1,
                        cursor.getString(lanIndex), cursor.getString(winPriceIndex))

                userList.add(user)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return userList
    }

    /**
     * Returns the row whose winprice equals the largest integer value, or null when userdata is
     * empty; with a tie for the top prize, only the first row the query returns is used.
     */
    fun getMaxPriceUser(): MlylmLeaderbordUser? {
        var user: MlylmLeaderbordUser? = null
        val cursor: Cursor? = readableDatabase.rawQuery("SELECT * FROM userdata WHERE winprice = " +
                "(SELECT MAX(CAST(winprice as integer)) FROM userdata)", null)
        cursor ?: return user

        val idIndex = cursor.getColumnIndexOrThrow("id")
        val nameIndex = cursor.getColumnIndexOrThrow("name")
        val audiencePollIndex = cursor.getColumnIndexOrThrow("audiencepoll")
        val fiftyFiftyIndex = cursor.getColumnIndexOrThrow("fiftyfifty")
        val phoneFriendIndex = cursor.getColumnIndexOrThrow("phonefriend")
        val swapIndex = cursor.getColumnIndexOrThrow("swap")
        val winPriceIndex = cursor.getColumnIndexOrThrow("winprice")
        val lanIndex = cursor.getColumnIndexOrThrow("lan")
        val gameQuitIndex = cursor.getColumnIndexOrThrow("gameQuite")
        val createdAtIndex = cursor.getColumnIndexOrThrow("createdAt")

        if(cursor.moveToFirst()){
            user = MlylmLeaderbordUser(cursor.getInt(idIndex), cursor.getString(nameIndex),
                    cursor.getString(createdAtIndex), cursor.getInt(audiencePollIndex) == 1,
                    cursor.getInt(fiftyFiftyIndex) == 1, cursor.getInt(phoneFriendIndex) == 1,
                    cursor.getInt(swapIndex) == 1, cursor.getInt(gameQuitIndex) == 1,
                    cursor.getString(lanIndex), cursor.getString(winPriceIndex))
        }
        cursor.close()

        return user;
    }

    /**
     * Calls through this helper are serialized on the instance, and the result comes straight from
     * the framework.
     */
    @Synchronized override fun getWritableDatabase(): SQLiteDatabase {
        return super.getWritableDatabase()
    }

    /**
     * Nothing is created here, because the tables arrive with the copied asset.
     */
    override fun onCreate(db: SQLiteDatabase) {
        Log.e(TAG, "onCreate: -----------------")
    }

    /**
     * Only logs, and no migration runs.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.e(TAG, "onUpgrade " + "oldVersion :: " + oldVersion + " newVersion :: " + newVersion)
    }

    /**
     * Streams the asset databases/malayalamquizgame.sqlite over the file at dbPath. Both streams
     * close through use, and an IOException is printed and swallowed, which leaves the
     * framework-created file in place.
     */
    private fun copyDataBase(dbPath: String): Unit {
        try {
            FileOutputStream(dbPath).use { output ->
                context.assets.open("databases/" + dbName).use { input -> input.copyTo(output) }
            }
            Log.e(TAG, "copyDataBase: database copied...");
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Picks one random unread question of the given level. The table name is joined into the SQL
     * text, while the Viewq and Level values go in as bound arguments.
     */
    fun getQuestion(language: String, level: String): MlylmQuestion {
        var question = MlylmQuestion()
        val cursor: Cursor? = readableDatabase.rawQuery("SELECT * " +
                "FROM " + language + " WHERE id IN (select id from " + language + " where Viewq = ? AND Level = ?) " +
                " ORDER BY RANDOM() LIMIT 1", arrayOf("0", level))
        cursor ?: return question
        // LIMIT 1 makes the count 0 or 1, and 0 means every question at this level already has
        // Viewq 1.
        if (cursor.count == 1) {
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val questionIndex = cursor.getColumnIndexOrThrow("question")
            val optionAIndex = cursor.getColumnIndexOrThrow("A")
            val optionBIndex = cursor.getColumnIndexOrThrow("B")
            val optionCIndex = cursor.getColumnIndexOrThrow("C")
            val optionDIndex = cursor.getColumnIndexOrThrow("D")
            val answerIndex = cursor.getColumnIndexOrThrow("Answer")
            if (cursor.moveToFirst()) {
                question.id = cursor.getInt(idIndex)
                question.question = cursor.getString(questionIndex)
                question.ans = cursor.getString(answerIndex)
                question.optionA = cursor.getString(optionAIndex)
                question.optionB = cursor.getString(optionBIndex)
                question.optionC = cursor.getString(optionCIndex)
                question.optionD = cursor.getString(optionDIndex)
            }
            cursor.close()
            readableDatabase.close()
        } else {
            Log.e(TAG, "getQuestion: There is not record present with viewQ == 0 Updating Data");
            cursor.close();
            readableDatabase.close();

            // Only this level's read rows go back to Viewq 0 before the retry. For example, with
            // 30 level-2 questions all read, all 30 become unread and the recursive call picks one
            // of them.
            var updateValues = ContentValues()
            updateValues.put("Viewq", 0)

            var db = writableDatabase
            db.update(language, updateValues, "Viewq = ? AND Level = ?", arrayOf("1", level))
            db.close()

            question = getQuestion(language, level);
            question.prettyPrint()
        }
        return question
    }

    /**
     * Works like the level variant but over the whole table, so a reset here clears Viewq on every
     * read row of that language.
     */
    fun getQuestion(language: String): MlylmQuestion {
        var question = MlylmQuestion()
        val cursor: Cursor? = readableDatabase.rawQuery("SELECT * " +
                "FROM " + language + " WHERE id IN (select id from " + language + " where Viewq = ?) " +
                " ORDER BY RANDOM() LIMIT 1", arrayOf("0"))
        cursor ?: return question
        // The count is 0 only when every row in the table has been marked read.
        if (cursor.count == 1) {
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val questionIndex = cursor.getColumnIndexOrThrow("question")
            val optionAIndex = cursor.getColumnIndexOrThrow("A")
            val optionBIndex = cursor.getColumnIndexOrThrow("B")
            val optionCIndex = cursor.getColumnIndexOrThrow("C")
            val optionDIndex = cursor.getColumnIndexOrThrow("D")
            val answerIndex = cursor.getColumnIndexOrThrow("Answer")
            if (cursor.moveToFirst()) {
                question.id = cursor.getInt(idIndex)
                question.question = cursor.getString(questionIndex)
                question.ans = cursor.getString(answerIndex)
                question.optionA = cursor.getString(optionAIndex)
                question.optionB = cursor.getString(optionBIndex)
                question.optionC = cursor.getString(optionCIndex)
                question.optionD = cursor.getString(optionDIndex)
            }
            cursor.close()
            readableDatabase.close()
        } else {
            Log.e(TAG, "getQuestion: There is not record present with viewQ == 0 Updating Data");
            cursor.close();
            readableDatabase.close();

            var updateValues = ContentValues()
            updateValues.put("Viewq", 0)

            var db = writableDatabase
            // Every row with Viewq 1 in this language table is reset, whatever its level.
            db.update(language, updateValues, "Viewq = ?", arrayOf("1"))
            db.close()

            question = getQuestion(language);
            question.prettyPrint()
        }
        return question
    }

    /**
     * Marks one question as shown, so both getQuestion variants skip it until a reset sets Viewq
     * back to 0.
     */
    fun markQuestionRead(questionId: Int, language: String): Boolean {
        var updateValues = ContentValues()
        updateValues.put("Viewq", 1)

        var db = writableDatabase
        var row = db.update(language, updateValues, "id = ?", arrayOf(questionId.toString()))

        // Returns true only when exactly one row matched the id; an unknown id updates 0 rows and
        // returns false.
        return (row == 1)
    }

    /**
     * Inserts one leaderboard row; the keys in contentValues must be userdata column names, and
     * insertOrThrow raises SQLException when the insert fails.
     */
    fun addUserData(contentValues: ContentValues): Boolean {
        // Gets the data repository in write mode
        val newRowId = writableDatabase.insertOrThrow("userdata", null, contentValues)
        return newRowId != -1L
    }

    /**
     * Returns the row with this id, or null when none matches; the id is an Int, so the joined
     * query text holds only a number.
     */
    fun getUser(id: Int): MlylmLeaderbordUser? {
        var user: MlylmLeaderbordUser? = null
        val cursor: Cursor? = readableDatabase.rawQuery("SELECT * FROM userdata WHERE id = " + id, null)
        cursor ?: return user

        val idIndex = cursor.getColumnIndexOrThrow("id")
        val nameIndex = cursor.getColumnIndexOrThrow("name")
        val audiencePollIndex = cursor.getColumnIndexOrThrow("audiencepoll")
        val fiftyFiftyIndex = cursor.getColumnIndexOrThrow("fiftyfifty")
        val phoneFriendIndex = cursor.getColumnIndexOrThrow("phonefriend")
        val swapIndex = cursor.getColumnIndexOrThrow("swap")
        val winPriceIndex = cursor.getColumnIndexOrThrow("winprice")
        val lanIndex = cursor.getColumnIndexOrThrow("lan")
        val gameQuitIndex = cursor.getColumnIndexOrThrow("gameQuite")
        val createdAtIndex = cursor.getColumnIndexOrThrow("createdAt")

        if(cursor.moveToFirst()){
            user = MlylmLeaderbordUser(cursor.getInt(idIndex), cursor.getString(nameIndex),
                    cursor.getString(createdAtIndex), cursor.getInt(audiencePollIndex) == 1,
                    cursor.getInt(fiftyFiftyIndex) == 1, cursor.getInt(phoneFriendIndex) == 1,
                    cursor.getInt(swapIndex) == 1, cursor.getInt(gameQuitIndex) == 1,
                    cursor.getString(lanIndex), cursor.getString(winPriceIndex))
        }
        cursor.close()

        return user;
    }

    /**
     * A null where clause makes delete remove every userdata row, which empties the leaderboard.
     */
    fun deleteUserData() {
        val db = this.writableDatabase
        db.delete("userdata", null, null)
    }
}
