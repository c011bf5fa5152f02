/*
 * Shows a dialog that asks for an email address and sends it back to the parent through the
 * fragment result API under the key "requestKey" with the entry "emailAddress". onCreateDialog
 * builds the view and adds a text watcher that turns the Send button on or off depending on
 * MiscellaneousHelpers.isEmailValid. onResume clears the field and resets both buttons each time
 * the dialog comes back to the foreground. It needs onCreateDialog to run before onResume, because
 * that is where emailEditText is assigned.
 */
package com.av.adblocker.ui.desktop

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.av.adblocker.R
import com.av.adblocker.utils.MiscellaneousHelpers
import com.quavero.utilizr.GetText.L

class DesktopAskUserEmailDialogFragment : DialogFragment() {

    /**
     * Set only in onCreateDialog; onResume and the Send handler read it afterwards.
     */
    private lateinit var emailEditText: EditText

    override fun onResume() {
        super.onResume()
        emailEditText.setText("")
        // Buttons are looked up here rather than in onCreateDialog because an AlertDialog creates
        // them only once it is shown, which DialogFragment does in onStart.
        val alertDialog = dialog as AlertDialog
        val positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // An empty field never counts as a valid address, so Send starts disabled with the grey
        // text color.
        positiveButton.isEnabled = false
        positiveButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.disabledButtonTextColor))
        val negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.enabledButtonTextColor))
        // Together with SOFT_INPUT_STATE_VISIBLE set on the window, this brings up the keyboard on
        // the field.
        emailEditText.requestFocus()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // If the fragment has no activity, a plain Dialog with no layout or buttons is returned
        // instead.
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater
            val rootViewLayout = inflater.inflate(R.layout.fragment_desktop_ask_user_email_dialog, null)
            emailEditText = rootViewLayout.findViewById(R.id.userEmailAddressEditText) as EditText

            emailEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val alertDialog = this@DesktopAskUserEmailDialogFragment.dialog as AlertDialog
                    val positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    if (MiscellaneousHelpers.isEmailValid(s.toString())) {
                        positiveButton.isEnabled = true
                        positiveButton.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.enabledButtonTextColor
                            )
                        )
                    } else {
                        positiveButton.isEnabled = false
                        positiveButton.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.disabledButtonTextColor
                            )
                        )
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

            builder.setMessage(L.t("Send the download link to this email:"))
                .setView(rootViewLayout)
                .setPositiveButton(
                    L.t("Send")
                ) { _, _ ->
                    val email = emailEditText.text.toString()
                    // Delivered to the listener that DesktopItemsFragment registers on the manager
                    // this dialog is shown in. Both the key and the entry name must match that
                    // listener.
                    setFragmentResult("requestKey", bundleOf("emailAddress" to email))
                }

                .setNegativeButton(
                    L.t("Cancel")
                ) { _, _ ->
                }

            val dialog = builder.create()
            // Clearing these flags lets the dialog window take focus and keyboard input for the
            // EditText.
            dialog.window?.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            )
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            dialog
        } ?: Dialog(requireContext())
    }

    companion object {
        /**
         * Tag that DesktopItemsFragment passes to show().
         */
        const val TAG = "DESKTOP_EMAIL_DIALOG"
    }
}
