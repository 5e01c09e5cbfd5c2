package co.daltevio.app

/** A per-(asset,chain) custody position. */
data class TravlsCustodyBalance(
    val asset: String,
    val chain: String,
    val amount: String,
)
