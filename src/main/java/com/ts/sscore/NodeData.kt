/*
 * Describes a server node's addresses, names and location; its getters derive typed values from
 * the paid flag and the latLong text.
 */
package com.ts.sscore

class NodeData(
    val ip: String,
    val openvpnIp: String,
    val ikevIp: String,
    val stealthIp: String,
    val hostname: String,
    val name: String,
    val latLong: String,
    val paid: Int,
) {

    val isPaid: Boolean
        get() {
            // Only 1 counts as paid, so 0 or 2 both yield false.
            return paid == 1
        }

    val latitude: Double
        get() {
            val latLongData = latLong.asLatLong()
            // A null parse result gives 0.0, the same fallback longitude uses.
            return if (latLongData != null) {
                latLongData!![0]
            } else {
                0.0
            }
        }

    val longitude: Double
        get() {
            val latLongData = latLong.asLatLong()
            return if (latLongData != null) {
                latLongData!![1]
            } else {
                0.0
            }
        }
}
