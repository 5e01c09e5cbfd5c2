/*
 * Holds an order's id, flow and status, with amount and currency optional.
 */
package co.daltevio.app

data class RampOrder(
    val orderId: String,
    val flow: String,
    val status: String,
    val amount: String?,
    val currency: String?,
)
