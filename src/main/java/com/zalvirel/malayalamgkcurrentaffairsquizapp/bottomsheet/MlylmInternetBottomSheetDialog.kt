package com.zalvirel.malayalamgkcurrentaffairsquizapp.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import com.zalvirel.malayalamgkcurrentaffairsquizapp.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Tells the user there is no internet. Callers make it non-cancelable, so its "ok" card is the
 * way out: it closes the sheet and finishes the host activity.
 */
class MlylmInternetBottomSheetDialog : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.mlylmdialog_internet,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<CardView>(R.id.ok).setOnClickListener(View.OnClickListener {
            dismiss()
            activity!!.finish()
        })
    }

    companion object {
        /**
         * Returns a new dialog on every call.
         */
        fun getInstance(): MlylmInternetBottomSheetDialog {
            return MlylmInternetBottomSheetDialog()
        }
    }
}
