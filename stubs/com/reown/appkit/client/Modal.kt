// Stand-in for the models of Reown AppKit's delegate (see AppKit.kt): only what dalteVio reads.
package com.reown.appkit.client

object Modal {
    object Model {
        data class SessionRequestResponse(val result: JsonRpcResponse)

        sealed class JsonRpcResponse {
            abstract val id: Long

            data class JsonRpcResult(override val id: Long, val result: String) : JsonRpcResponse()

            data class JsonRpcError(override val id: Long, val message: String) : JsonRpcResponse()
        }
    }
}
