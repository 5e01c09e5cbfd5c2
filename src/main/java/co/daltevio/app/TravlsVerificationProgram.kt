package co.daltevio.app

/** A verification program and this user's standing on it. */
data class TravlsVerificationProgram(
    val productId: String?,
    val productName: String?,
    val status: String,
    val reason: String?,
)
