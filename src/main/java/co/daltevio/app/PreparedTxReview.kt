/*
 * Bundles nine required text fields, such as action, amount, network, sender and recipient, for
 * one transaction.
 */
package co.daltevio.app

data class PreparedTxReview(
    val action: String,
    val actionKey: String,
    val asset: String,
    val amount: String,
    val network: String,
    val chainId: String,
    val from: String,
    val to: String,
    val disclosure: String,
)
