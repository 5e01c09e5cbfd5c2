/*
 * Holds one market row's display strings plus the supply APY as a number.
 */
package co.daltevio.app

data class MarketItem(
    val symbol: String,
    val price: String,
    val supplyApy: String,
    val supplyApyValue: Double,
    val borrowApr: String,
    val liquidity: String,
    val note: String
)
