package co.daltevio.app

/** A custody deposit address for one (asset,chain). */
data class TravlsCustodyAddressItem(
    val asset: String,
    val chain: String,
    val address: String,
    val deployed: Boolean,
)
