/*
 * Holds one event's type and creation text, with asset, amount and status optional.
 */
package co.daltevio.app

data class MobileEvent(
    val type: String,
    val asset: String?,
    val amount: String?,
    val status: String?,
    val createdAt: String,
)
