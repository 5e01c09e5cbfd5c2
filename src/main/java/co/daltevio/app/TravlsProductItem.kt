package co.daltevio.app

/**
 * One issuable card product.
 */
data class TravlsProductItem(
    val productId: String,
    val name: String,
    val type: String,
    val currency: String,
    val holderModel: String,
    val kycRequired: Boolean,
    val minDeposit: String?,
    val issuanceFee: String?,
)
