/*
 * Common response shape: optional data payload, required meta, optional message list.
 */
package com.ts.sscore

interface IBaseResponse {
    var idata: IData?
    var meta: Meta
    var messages: List<Message>?
}
