// Stand-in for Reown AppKit's request models (see AppKit.kt).
package com.reown.appkit.client.models.request

import com.reown.appkit.engine.coinbase.CoinbaseResult

data class Request(val method: String, val params: String, val chainId: String)

sealed class SentRequestResult {
    data class WalletConnect(val requestId: Long) : SentRequestResult()

    data class Coinbase(val results: List<CoinbaseResult>) : SentRequestResult()
}
