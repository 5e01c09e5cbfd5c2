package co.daltevio.app

/**
 * One crypto→card funding operation. Quote and card fields may be absent.
 */
data class TravlsFundingOperation(
    val operationId: String,
    val cardId: String,
    val asset: String,
    val chain: String,
    val cryptoAmount: String,
    val quoteUsd: String?,
    val quoteRate: String?,
    val quoteExpiresAt: String?,
    val cardAmount: String?,
    val cardReference: String?,
    val cardStatus: String?,
    val state: String,
    val lastError: String?,
    val updatedAt: String,
)
