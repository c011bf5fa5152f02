/*
 * Shows a bottom sheet where the user types a domain to allow. Tapping save sends the typed text
 * as a local broadcast with the ADD_NEW_DOMAIN action and then closes the sheet.
 * WhitelistFragment's receiver picks up that broadcast, stores the domain and lists it. Cancel
 * only closes the sheet. On opening, the entry field takes focus and the soft keyboard is
 * requested.
 */
package com.av.adblocker.ui.whitelist

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.av.adblocker.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quavero.utilizr.GetText.L

class AddWhitelistFragment : BottomSheetDialogFragment() {

    companion object {
        fun newInstance() = AddWhitelistFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, so it is called here rather than in
        // onCreateView.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_add_whitelist, container, false)
        root.findViewById<AppCompatEditText>(R.id.domain_entry).also { domainText ->
            domainText.hint = L.t("e.g example.com")

            root.findViewById<AppCompatButton>(R.id.save_button).also { saveButton ->
                saveButton.setOnClickListener {
                    saveButton.isEnabled = false
                    LocalBroadcastManager.getInstance(requireContext())
                        .sendBroadcast(Intent(WhitelistFragment.ADD_NEW_DOMAIN).apply {
                            // The text is sent exactly as typed; the receiver trims it before
                            // storing and listing it.
                            putExtra(WhitelistFragment.DOMAIN_ARG, domainText.text.toString())
                        })
                    dismiss()
                    saveButton.isEnabled = true
                }
            }

            // The cancel button sends no broadcast, so the stored rules and the list stay
            // untouched.
            root.findViewById<AppCompatButton>(R.id.cancel_button).also { saveButton ->
                saveButton.text = L.t("Cancel")
                saveButton.setOnClickListener {
                    saveButton.isEnabled = false
                    dismiss()
                    saveButton.isEnabled = true
                }
            }

            root.findViewById<AppCompatTextView>(R.id.sheetTitle).also { sheetTitle ->
                sheetTitle.text = L.t("Add a domain")
            }
            domainText.requestFocus()
            // The focus request must come first so the keyboard attaches to the entry field; if
            // the input method service is unavailable, the call is skipped.
            ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)?.showSoftInput(domainText, InputMethodManager.SHOW_IMPLICIT)
        }
        return root
    }

}
