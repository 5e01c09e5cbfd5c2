package co.daltevio.app

/** An inbound deposit credited to an (asset,chain) position. */
data class TravlsCustodyDeposit(
    val asset: String,
    val chain: String,
    val amount: String,
    val creditedAt: String,
)
