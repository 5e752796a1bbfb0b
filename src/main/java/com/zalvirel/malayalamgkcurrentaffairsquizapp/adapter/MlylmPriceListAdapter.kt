/*
 * Shows a numbered ladder of prize strings, one row per entry in priceList. The row whose position
 * equals currentQuestionPrice is highlighted. Rows at positions 3 and 8 otherwise get amber text,
 * and all other rows get white text. setCurrentQuestionPrice stores the index and redraws every
 * row, which moves the highlight.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvirel.malayalamgkcurrentaffairsquizapp.R

class MlylmPriceListAdapter(private val priceList: Array<String>?) : RecyclerView.Adapter<MlylmPriceListAdapter.viewHolder>() {

    /**
     * Zero-based index of the row to highlight; it starts at 0, so the first row is highlighted
     * until this is set.
     */
    private var currentQuestionPrice = 0

    fun setCurrentQuestionPrice(currentQuestionPrice: Int) {
        this.currentQuestionPrice = currentQuestionPrice
        // Redraws every row because both the previously highlighted row and the new one must
        // change style.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): viewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.mlylmrcv_price_list, viewGroup, false)
        return viewHolder(view)
    }

    override fun onBindViewHolder(holder: viewHolder, position: Int) {
        // Row numbers are one-based, so position 0 shows "1".
        holder.tvNum.text = "" + (position + 1)
        // priceList is non-null whenever this runs, since a null list gives a count of 0 and no
        // rows are bound.
        holder.tvPrice.text = priceList!![position]
        // The highlight check comes first, so when currentQuestionPrice is 3 or 8 that row gets
        // the highlight instead of the amber style.
        if (position == currentQuestionPrice) {
            holder.llContainer.setBackgroundResource(R.drawable.gk21step_wise_color)
            holder.tvNum.setTextColor(Color.BLACK)
            holder.tvPrice.setTextColor(Color.BLACK)
        } else if (position == 3 || position == 8) {
            holder.llContainer.setBackgroundResource(R.drawable.gk21step_amount_bg)
            holder.tvPrice.setTextColor(Color.parseColor("#ffad08"))
            holder.tvNum.setTextColor(Color.parseColor("#ffad08"))
        } else {
            // Every branch sets both text colours and the background, since a recycled row keeps
            // whatever a previous bind set.
            holder.tvNum.setTextColor(Color.WHITE)
            holder.tvPrice.setTextColor(Color.WHITE)
            holder.llContainer.setBackgroundResource(R.drawable.gk21step_amount_bg)
        }
    }

    override fun getItemCount(): Int {
        return priceList?.size ?: 0
    }

    inner class viewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var llContainer: LinearLayout
        lateinit var tvNum: TextView
        lateinit var tvPrice: TextView

        init {
            llContainer = itemView.findViewById(R.id.llContainer)
            tvNum = itemView.findViewById(R.id.tvNum)
            tvPrice = itemView.findViewById(R.id.tvPrice)
        }
    }
}
