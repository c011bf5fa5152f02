/*
 * Message sent by `VpnLocationList.update`, carrying the epoch milliseconds of the change.
 */
package com.ts.sscore.messages

data class VpnLocationsUpdatedMessage(val time : Long)
