/*
 * Message reporting whether the account is licensed, with a reflected request type.
 */
package com.ts.sscore.messages

import java.lang.reflect.Type

data class AccountUpdated(
    val requestType : Type,
    val isLicensed  : Boolean
)
