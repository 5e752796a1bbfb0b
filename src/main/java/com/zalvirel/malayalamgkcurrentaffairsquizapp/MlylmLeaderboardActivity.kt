/*
 * Shows the leaderboard by reading player rows from MlylmDBHelper once in onCreate and handing
 * them to MlylmLeaderbordUserDataAdapter in a vertical RecyclerView. The list is not reloaded
 * while the activity is alive, so new results appear only when the screen is opened again.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvirel.malayalamgkcurrentaffairsquizapp.adapter.MlylmLeaderbordUserDataAdapter
import com.zalvirel.malayalamgkcurrentaffairsquizapp.util.MlylmDBHelper

class MlylmLeaderboardActivity : AppCompatActivity() {

    private lateinit var rcvLeaderBordUserData: RecyclerView
    private lateinit var tvNoData: TextView
    private lateinit var leaderbordUserDataAdapter: MlylmLeaderbordUserDataAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.mlylmactivity_leaderbord)

        tvNoData = findViewById(R.id.tvNoData)

        // The database read runs synchronously on the main thread before the list is attached.
        val leaderBordUserData = MlylmDBHelper(this).getLeaderbordUsersData()
        leaderbordUserDataAdapter = MlylmLeaderbordUserDataAdapter(this, leaderBordUserData)

        rcvLeaderBordUserData = findViewById(R.id.rcvLeaderBordUserData)
        rcvLeaderBordUserData.layoutManager = LinearLayoutManager(this)
        rcvLeaderBordUserData.adapter = leaderbordUserDataAdapter

        // The no-data view is only ever hidden here; with an empty list it keeps whatever
        // visibility the layout gives it.
        if (leaderBordUserData.size > 0)
            tvNoData.visibility = View.INVISIBLE
    }
}
