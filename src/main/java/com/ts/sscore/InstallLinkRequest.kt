package com.ts.sscore

/**
 * Represents a request for installation link.
 *
 * @param email The email address associated with the installation link request.
 * @param brand The brand associated with the installation link request. Options: [totalav, totaladblock, totalwebshield, totalpassword]
 */
class InstallLinkRequest(val email: String, val brand: InstallLinkBrand? = null) :
    IProtectedRequest<InstallLinkResponse> {
    /**
     * The path is the same for every email and brand, and only the body differs.
     */
    override val endpoint: String
        get() = "email/install-link"
    override val method: Int = 1
}
