package com.quavero.utilizr

interface Validator {
    fun validate(input: String?): ValidationResult
}

/** errorMessage is set, already translated, when isSuccess is false. */
data class ValidationResult(val isSuccess: Boolean, val errorMessage: String? = null)
