/*
 * Checks for internet access by resolving a fixed host name on a background AsyncTask and hands
 * the answer to onComplete on the main thread. Creating the object starts the inner Task, which
 * runs the lookup as soon as it is built, so there is no separate start call.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp.util

import android.os.AsyncTask
import java.net.InetAddress

/**
 * Subclass by instantiating: construction starts the lookup at once, and onComplete later receives
 * the result.
 */
abstract class MlylmInternetConnection {
    protected abstract fun onComplete(isNetworkAvailable: Boolean)

    private inner class Task : AsyncTask<Boolean?, Boolean?, Boolean?>() {
        override fun doInBackground(vararg booleans: Boolean?): Boolean? {
            return isInternetAvailable
        }

        override fun onPostExecute(aBoolean: Boolean?) {
            super.onPostExecute(aBoolean)
            onComplete(aBoolean!!)
        }

        init {
            execute()
        }
    }

    private val isInternetAvailable: Boolean
        /**
         * Any failure of the lookup, such as no network or an unknown host, is caught and reported
         * as false.
         */
        private get() = try {
            val ipAddress = InetAddress.getByName("google.com")
            !ipAddress.equals("")
        } catch (e: Exception) {
            false
        }

    init {
        Task()
    }
}
