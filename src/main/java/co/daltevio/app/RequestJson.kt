/*
 * Sends one JSON request on the IO dispatcher and returns the parsed reply. It adds the active
 * wallet address and the stored session cookie as headers, writes any body with an idempotency
 * key, and passes any Set-Cookie reply to captureWalletSessionCookie. It throws with the server's
 * error text unless the status is 2xx and the reply has ok true.
 */
package co.daltevio.app

import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun MainActivity.requestJson(
  path: String,
  method: String,
  body: JSONObject?,
  idempotencyKey: String? = null
): JSONObject = withContext(Dispatchers.IO) {
  // The path is appended directly to the base taken from a system property, so it must carry its
  // own leading slash.
  val connection = URL(System.getProperty("daltevio.api", "https://app.example") + path).openConnection() as HttpURLConnection
  try {
    connection.requestMethod = method
    connection.connectTimeout = 20000
    connection.readTimeout = 20000
    connection.setRequestProperty("Accept", "application/json")
    connection.setRequestProperty("Origin", "https://app.example")
    activeWallet().takeIf(String::isNotBlank)?.let {
      connection.setRequestProperty("x-daltevio-wallet-address", it)
    }
    walletSessionCookie.takeIf(String::isNotBlank)?.let {
      connection.setRequestProperty("Cookie", it)
    }
    if (body != null) {
      val bytes = body.toString().toByteArray(Charsets.UTF_8)
      connection.doOutput = true
      connection.setRequestProperty("Content-Type", "application/json")
      connection.setRequestProperty("Content-Length", bytes.size.toString())
      // A key passed by the caller lets a retry reuse it; otherwise each call gets a fresh random
      // key such as android: followed by a UUID.
      connection.setRequestProperty("Idempotency-Key", idempotencyKey ?: "android:${UUID.randomUUID()}")
      val stream = connection.outputStream
      stream.write(bytes)
      stream.close()
    }
    val status = connection.responseCode
    // Header names are matched ignoring case; the value list, or null when the header is absent,
    // is handed on.
    captureWalletSessionCookie(connection.headerFields.entries.firstOrNull { it.key.equals("Set-Cookie", true) }?.value)
    val text = readStream(if (status in 200..299) connection.inputStream else connection.errorStream)
    // An empty body becomes {}, so the check below fails with the default message rather than a
    // parse error.
    val json = JSONObject(text.ifBlank { "{}" })
    // A 2xx reply still fails when ok is missing or false: status 200 with
    // {"ok":false,"error":"x"} throws with message x.
    if (status !in 200..299 || !json.optBoolean("ok", false)) {
      throw IllegalStateException(json.optString("error", "dalteVio request failed."))
    }
    json
  } finally {
    connection.disconnect()
  }
}
