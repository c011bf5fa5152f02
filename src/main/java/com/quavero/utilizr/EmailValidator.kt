/*
 * Rejects null or blank input and input that does not match the platform email pattern, each with
 * its own translated message, and otherwise reports success.
 */
package com.quavero.utilizr

import androidx.core.util.PatternsCompat
import com.quavero.utilizr.GetText.L

object EmailValidator: Validator {
    override fun validate(input: String?): ValidationResult {
        when {
            input.isNullOrBlank() -> return ValidationResult(
                isSuccess = false,
                errorMessage =  L.t("Please enter an email address")
            )
            !PatternsCompat.EMAIL_ADDRESS.matcher(input).matches() -> return ValidationResult(
                isSuccess = false,
                errorMessage =  L.t("Please enter a valid email address")
            )
        }
        return ValidationResult(
            isSuccess = true
        )
    }
}
