// Stand-in for Reown AppKit's Coinbase wallet answers (see AppKit.kt).
package com.reown.appkit.engine.coinbase

sealed class CoinbaseResult {
    data class Result(val value: String) : CoinbaseResult()

    data class Error(val code: Int, val message: String) : CoinbaseResult()
}
