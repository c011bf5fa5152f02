package com.ts.sscore

/**
 * Told by ApiRequests each time a response carrying a plan has updated UserAccount.
 */
interface IAccountUpdatedListener {
    fun onAccountUpdated()
}
