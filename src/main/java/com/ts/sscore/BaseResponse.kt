/*
 * A generic envelope whose meta starts as Meta(0, "", null); response unwraps data and yields null
 * whenever data is null.
 */
package com.ts.sscore

open class BaseResponse<T> : IBaseResponse {
    override var meta: Meta = Meta(0, "", null)
    open var data: Data<T>? = null
    var errorMessage: String = ""
    override var messages: List<Message>? = null
    override var idata: IData? = null
    val response: T?
        get() {
            return data?.response
        }
}
