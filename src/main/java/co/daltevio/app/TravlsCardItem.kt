/*
 * Describes one card by id, status and currency; productId, last4, brand and balance may be null.
 */
package co.daltevio.app

data class TravlsCardItem(
    val cardId: String,
    val productId: String?,
    val status: String,
    val last4: String?,
    val brand: String?,
    val currency: String,
    val balance: String?,
)
