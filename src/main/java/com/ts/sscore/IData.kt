/*
 * Payload shape: user, optional plan, versions, and nested i18n string maps.
 */
package com.ts.sscore

interface IData {
    val user: GetUserResponse
    val plan: GetPlanResponse?
    val versions: GetVersionResponse
    val i18n: Map<String, Map<String, String>>
}
