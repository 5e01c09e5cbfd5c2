// Replacement for the dalteVio API, which can't be had here: a small working server on the JDK's
// com.sun.net.httpserver, bound to 127.0.0.1, state in memory. The wallet is the
// x-daltevio-wallet-address header; answers are {"ok":true,...} or an HTTP error with
// {"ok":false,"error":"..."}. store(wallet, list) holds each wallet's lists by their JSON names.
package co.daltevio.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

class DaltevioServer {
    private class Refused(val status: Int, message: String) : Exception(message)

    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val challenges = ConcurrentHashMap<String, String>()
    private val sessions = ConcurrentHashMap<String, String>()
    private val stores = ConcurrentHashMap<String, ConcurrentHashMap<String, JSONArray>>()
    private val products = JSONArray(
        """[{"productId":"travls-virtual-usd","name":"Travls Virtual","type":"virtual","currency":"USD","holderModel":"individual",
        "kycRequired":true,"minDeposit":"25","issuanceFee":"0"},{"productId":"travls-metal-eur","name":"Travls Metal",
        "type":"physical","currency":"EUR","holderModel":"individual","kycRequired":true,"issuanceFee":"49"}]"""
    )

    val url: String get() = "http://127.0.0.1:${http.address.port}"

    fun store(wallet: String, list: String): JSONArray =
        stores.getOrPut(wallet.lowercase()) { ConcurrentHashMap() }.getOrPut(list) { JSONArray() }

    fun start(): DaltevioServer {
        route("/api/mobile/wallet/challenge") { _, wallet, _ ->
            val message = "Sign in to dalteVio\nWallet: $wallet\nNonce: ${UUID.randomUUID()}"
            challenges[message] = wallet
            JSONObject().put("message", message)
        }
        route("/api/mobile/wallet/verify") { exchange, wallet, body ->
            val message = body.optString("message")
            if (challenges.remove(message) != wallet) throw Refused(401, "Unknown or expired challenge.")
            val signer = runCatching {
                val sig = Numeric.hexStringToByteArray(body.getString("signature"))
                val data = Sign.SignatureData(sig[64], sig.copyOfRange(0, 32), sig.copyOfRange(32, 64))
                "0x" + Keys.getAddress(Sign.signedPrefixedMessageToKey(message.toByteArray(), data))
            }.getOrNull()
            if (signer != wallet) throw Refused(401, "The signature is not from this wallet.")
            val token = UUID.randomUUID().toString()
            sessions[token] = wallet
            exchange.responseHeaders.add("Set-Cookie", "daltevio_session=$token; Path=/; HttpOnly")
            JSONObject().put("verified", true)
        }
        route("/api/mobile/tx/prepare") { _, wallet, body ->
            val action = body.optString("action")
            val asset = body.optString("asset")
            val amount = body.optString("amount").toBigDecimalOrNull()
            if (action !in listOf("supply", "borrow")) throw Refused(400, "Choose supply or borrow.")
            if (asset !in listOf("BDAG", "USDT", "USDC", "WETH")) throw Refused(400, "Unknown asset $asset.")
            if (amount == null || amount.signum() <= 0) throw Refused(400, "Enter an amount above zero.")
            val value = amount.toPlainString()
            store(wallet, "events").put(JSONObject().put("type", action).put("asset", asset).put("amount", value)
                .put("status", "prepared").put("createdAt", Instant.now().toString()))
            val review = JSONObject().put("action", action.replaceFirstChar(Char::uppercaseChar)).put("actionKey", action)
                .put("asset", asset).put("amount", value).put("network", "BlockDAG").put("chainId", "1404")
                .put("from", wallet).put("to", POOL).put("disclosure", "Nothing moves until you approve it in your wallet.")
            val data = "0x" + Numeric.toHexStringNoPrefix("$action:$asset:$value".toByteArray())
            JSONObject().put("review", review).put("tx", JSONObject().put("from", wallet).put("to", POOL).put("value", "0x0").put("data", data))
        }
        route("/api/mobile/portfolio") { _, wallet, _ ->
            JSONObject().put("events", store(wallet, "events")).put("rampOrders", store(wallet, "rampOrders"))
        }
        route("/api/mobile/cards") { exchange, wallet, _ ->
            val token = exchange.requestHeaders.getFirst("Cookie").orEmpty().substringAfter("daltevio_session=", "").substringBefore(";")
            if (sessions[token] != wallet) throw Refused(401, "Verify your wallet to open the card console.")
            val addresses = store(wallet, "custodyAddresses")
            if (addresses.length() == 0) for ((asset, chain) in listOf("USDT" to "tron", "USDC" to "ethereum")) {
                val address = Numeric.toHexString(ByteArray(20).also(SecureRandom()::nextBytes))
                addresses.put(JSONObject().put("asset", asset).put("chain", chain).put("address", address).put("deployed", false))
            }
            val deposits = store(wallet, "deposits")
            val balances = JSONArray((0 until deposits.length()).map(deposits::getJSONObject)
                .groupBy { it.getString("asset") to it.getString("chain") }
                .map { (key, list) ->
                    val sum = list.sumOf { BigDecimal(it.getString("amount")) }
                    JSONObject().put("asset", key.first).put("chain", key.second).put("amount", sum.toPlainString())
                })
            JSONObject().put("products", products).put("custodyAddresses", addresses).put("balances", balances).apply {
                for (list in listOf("cards", "verificationPrograms", "deposits", "fundingOperations")) put(list, store(wallet, list))
            }
        }
        http.start()
        return this
    }

    private fun route(path: String, answer: (HttpExchange, String, JSONObject) -> JSONObject) = http.createContext(path) { exchange ->
        val (status, json) = try {
            val wallet = exchange.requestHeaders.getFirst("x-daltevio-wallet-address")?.lowercase()
                ?: throw Refused(401, "Connect a wallet first.")
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "{}" }
            200 to answer(exchange, wallet, JSONObject(body)).put("ok", true)
        } catch (e: Exception) {
            (if (e is Refused) e.status else 400) to JSONObject().put("ok", false).put("error", e.message)
        }
        val bytes = json.toString().toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private companion object {
        const val POOL = "0x000000000000000000000000000000000000da17"
    }
}
