/*
 * Binds a list of leaderboard users to RecyclerView rows. Each row inflates
 * mlylmrcv_leaderbord_item, and its holder caches five text views once. Binding copies a user's
 * name, prize, date and language into those views. Tapping the row's cheque view opens
 * MlylmAhievementActivity with the user's id under the "id" extra. The adapter reads its list's
 * size and items on every call, so changes to that list appear only after a notify call.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvirel.malayalamgkcurrentaffairsquizapp.MlylmAhievementActivity
import com.zalvirel.malayalamgkcurrentaffairsquizapp.R
import com.zalvirel.malayalamgkcurrentaffairsquizapp.model.MlylmLeaderbordUser

class MlylmLeaderbordUserDataAdapter(
    private val context: Context,
    private var leaderbordUsersData: ArrayList<MlylmLeaderbordUser>
) : RecyclerView.Adapter<MlylmLeaderbordUserDataAdapter.RcvLeaderbordUserHolder>() {

    /**
     * Looks up the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    inner class RcvLeaderbordUserHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvUserName: TextView
        lateinit var tvWinPrice: TextView
        lateinit var tvDate: TextView
        lateinit var tvLanguage: TextView
        lateinit var tvViewCheque: TextView

        init {
            tvUserName = itemView.findViewById(R.id.tvUserName)
            tvWinPrice = itemView.findViewById(R.id.tvWinPrice)
            tvDate = itemView.findViewById(R.id.tvDate)
            tvLanguage = itemView.findViewById(R.id.tvLanguage)
            tvViewCheque = itemView.findViewById(R.id.tvViewCheque)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RcvLeaderbordUserHolder {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.mlylmrcv_leaderbord_item, viewGroup, false)
        return RcvLeaderbordUserHolder(v)
    }

    override fun onBindViewHolder(viewHolder: RcvLeaderbordUserHolder, i: Int) {
        val user = leaderbordUsersData[i]
        viewHolder.tvUserName.text = user.userName
        // The rupee sign is prefixed to the prize, so 500 shows as "₹ 500"; the !! throws
        // NullPointerException when winPrice is null.
        viewHolder.tvWinPrice.text = "\u20B9 " + user.winPrice!!
        viewHolder.tvDate.text = user.createdAt
        viewHolder.tvLanguage.text = user.language
        // Each bind replaces the previous listener, so a recycled row opens the id of the user it
        // currently shows.
        viewHolder.tvViewCheque.setOnClickListener {
            context.startActivity(
                Intent(
                    context,
                    MlylmAhievementActivity::class.java
                ).putExtra("id", user.id)
            )
        }
    }

    override fun getItemCount(): Int {
        return leaderbordUsersData.size
    }
}
