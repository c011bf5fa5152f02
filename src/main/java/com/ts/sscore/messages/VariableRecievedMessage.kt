/*
 * Message wrapping one received string value in its single field.
 */
package com.ts.sscore.messages

class VariableRecievedMessage(
    val android_TrustPilotReview : String)
