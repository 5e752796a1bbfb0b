/*
 * Shows a bottom sheet inflated from mlylmdialog_exit_ir with two cards. The card with id cancel
 * dismisses the sheet and opens this app's Play Store listing, first through a market: link and,
 * if nothing handles that, through the web page. The card with id ok dismisses the sheet and
 * finishes the hosting activity. getInstance only creates a new instance with no arguments.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp.bottomsheet

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import com.zalvirel.malayalamgkcurrentaffairsquizapp.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class MlylmBottomSheetDialog : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.mlylmdialog_exit_ir,
            container, false
        )
    }

    /**
     * Listeners are attached here, after onCreateView has returned the inflated layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cardView = view.findViewById<CardView>(R.id.cancel)
        val ok = view.findViewById<CardView>(R.id.ok)
        cardView.setOnClickListener(View.OnClickListener {
            dismiss()
            // The package name comes from the host activity, and the !! throws if the fragment has
            // no activity at that point.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity!!.packageName)
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                // Falls back to the https listing when no installed app handles the market scheme;
                // a second ActivityNotFoundException here is not caught.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id="
                                    + activity!!.packageName
                        )
                    )
                )
            }
        })
        ok.setOnClickListener(View.OnClickListener {
            dismiss()
            // Finishing the host activity closes the screen that showed this sheet.
            activity!!.finish()
        })
    }

    companion object {
        fun getInstance(): MlylmBottomSheetDialog {
            return MlylmBottomSheetDialog()
        }
    }
}
