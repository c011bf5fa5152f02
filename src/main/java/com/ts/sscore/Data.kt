/*
 * Bundles user, version, plan and translation data with an optional typed response payload.
 */
package com.ts.sscore

data class Data<T>(
    override val user: GetUserResponse,
    override val versions: GetVersionResponse,
    override val plan: GetPlanResponse?,
    val response: T?,
    override val i18n: Map<String, Map<String, String>>,
) : IData
