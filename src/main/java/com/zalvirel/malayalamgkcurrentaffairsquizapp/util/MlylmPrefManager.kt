/*
 * Stores the app's settings, score and user name in the private SharedPreferences file "data"
 * through one shared editor. Each setter commits at once, so the value is written before the call
 * returns. getInstance creates the single instance lazily; later calls reuse it and ignore the
 * context they pass.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp.util

import android.content.Context
import android.content.SharedPreferences

class MlylmPrefManager private constructor(context: Context) {
    private val preferences: SharedPreferences
    private val prefEditor: SharedPreferences.Editor
    var sound: Boolean
        get() = preferences.getBoolean("sound", true)
        set(on) {
            // commit writes synchronously on the calling thread and returns only after the write.
            prefEditor.putBoolean("sound", on).commit()
        }
    var language: String
        get() = preferences.getString("language", MlylmLanguage.MALAYALAM)!!
        set(language) {
            prefEditor.putString("language", language).commit()
        }
    val isRatingDoneByUser: Boolean
        get() = preferences.getBoolean("ratting", false)

    /**
     * There is no way to clear the flag here; once stored, isRatingDoneByUser stays true.
     */
    fun setRatingDoneByUser() {
        prefEditor.putBoolean("ratting", true).commit()
    }

    val points: Int
        get() = preferences.getInt("points", 0)
    var userName: String
        get() = preferences.getString("userName", "Kbc Player")!!
        set(userName) {
            prefEditor.putString("userName", userName).commit()
        }

    /**
     * Reads the stored total, adds incrementBy, then saves and returns the sum: a stored 10 plus 5
     * gives 15. A negative increment lowers the total.
     */
    fun addPoint(incrementBy: Int): Int {
        val newPoint = preferences.getInt("points", 0) + incrementBy
        prefEditor.putInt("points", newPoint).commit()
        return newPoint
    }

    companion object {
        private var instance: MlylmPrefManager? = null
        fun getInstance(context: Context): MlylmPrefManager {
            if (instance == null) instance = MlylmPrefManager(context)
            return instance!!
        }
    }

    init {
        preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)
        prefEditor = preferences.edit()
    }
}
