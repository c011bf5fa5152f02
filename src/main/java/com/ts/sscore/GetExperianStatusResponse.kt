/*
 * Reports the user's eligibility, passed to the constructor, plus many per-feature statuses,
 * counters and settings held in body properties. Their setters are private, so outside code can
 * read these values but cannot assign them.
 */
package com.ts.sscore

data class GetExperianStatusResponse(
    val userEligible: Boolean
) : BaseResponse<GetExperianStatusResponse>() {
    var enrollmentComplete: Boolean = false
        private set
    /**
     * Feature statuses start as null, so readers must handle null for each one.
     */
    var creditMonitoring: GenericFeatureStatus? = null
        private set
    var socialSecurityScan: GenericFeatureStatus? = null
        private set
    var facebook: GenericFeatureStatus? = null
        private set
    var twitter: GenericFeatureStatus? = null
        private set
    var instagram: GenericFeatureStatus? = null
        private set
    var linkedin: GenericFeatureStatus? = null
        private set
    var netMonitor: NetMonitorResponse? = null
        private set
    var unreadAlerts: Int = 0
        private set
    var lostWallet: GenericFeatureStatus? = null
        private set
    var updateIntervalInHours: Int = 0
        private set
    /**
     * userCountry is a read-only val with an empty default, unlike the private-set vars around it.
     */
    val userCountry: String = ""
    var childSocialMonitor: GenericFeatureStatus? = null
        private set
    var childWebMonitor: GenericFeatureStatus? = null
        private set
    var childSsnMonitor: GenericFeatureStatus? = null
        private set
    var insurancePolicy: GenericFeatureStatus? = null
        private set
    var courtRecords: GenericFeatureStatus? = null
        private set
}
