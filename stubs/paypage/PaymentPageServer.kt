// Stand-in for the payment-page backend, which cannot be reached from here. It listens on this
// machine (Environment.USR, port 5049) and answers the checkout library's actions from the data
// file of each PPID (stubs/paypage/<PPID>.json) and the state it keeps per PPID. Its 3-D Secure and
// alternative-method pages record the step as done and send the browser on to the landing URL or
// to the app's callback scheme.
package paypage

import com.dalrotia.amadeuscheckout.Constants
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Calendar
import java.util.Currency
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class PaymentPageServer(private val port: Int = Constants.USR_PORT) {
    private val base = "http://localhost:$port/"
    private val json = Moshi.Builder().build().adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
    private val sessions = ConcurrentHashMap<String, Session>()
    private var server: HttpServer? = null

    private class Session(val ppid: String, val page: Map<String, Any?>) {
        val started = System.currentTimeMillis()
        var step = "selection"
        var token = ""
    }

    fun start(): PaymentPageServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange -> reply(exchange, 200, "application/json", json.toJson(answer(exchange))) }
            createContext("/tds") { exchange -> completeStep(exchange, "tds", "MD", "PaReq", "TermUrl") }
            createContext("/amop") { exchange -> completeStep(exchange, "amop", "ppid", "token", "return") }
            createContext("/land") { exchange -> reply(exchange, 200, "text/html", "<html><body>Payment step done</body></html>") }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange): Map<String, Any?> {
        val request = json.fromJson(exchange.requestBody.reader().readText()) ?: emptyMap()
        val action = request["action"] as? String ?: ""
        val ppid = request["PPID"] as? String ?: ""
        val data = request["data"] as? Map<*, *>
        val session = sessions[ppid] ?: page(ppid)?.let { Session(ppid, it) }?.also { sessions[ppid] = it }
            ?: return error("mop_selection", "label_error_internal")
        val method = methods(session).firstOrNull { it["id"] == data?.get("mopid") }
        val card = data?.get("mopdata") as? Map<*, *>
        return when (action) {
            "load" -> load(session)
            "bin" -> if (method == null || card == null) error("bin", "label_error_bin") else bin(method, card)
            "obfees" -> obFees(session, method, card)
            "add" -> when {
                method == null -> error("redirect", "label_error_payment")
                vendors(method).isEmpty() -> redirectToAmop(session, method, data)
                else -> redirectTo3DS(session, method, card)
            }
            "verify" -> if (session.step == "done") {
                session.step = "paid"
                mapOf("action" to "redirect", "status" to "OK", "data" to mapOf("type" to "success_backtomerchant"))
            } else error("redirect", "label_error_payment")
            "cancel" -> {
                sessions.remove(ppid)
                error("redirect", "label_error_abort")
            }
            else -> error(action, "label_error_internal")
        }
    }

    /**
     * The method selection while the session runs; once a redirection step is done, the answer
     * that makes the library verify; past expires_in, cancel.
     */
    private fun load(session: Session): Map<String, Any?> {
        val page = session.page
        val left = (page["expires_in"] as? Number)?.let { it.toLong() - (System.currentTimeMillis() - session.started) / 1000 }
        return when {
            session.step == "done" -> mapOf("action" to "auto_verify", "status" to "OK")
            session.step == "paid" -> mapOf("action" to "redirect", "status" to "OK", "data" to mapOf("type" to "success_backtomerchant"))
            left != null && left <= 0 -> mapOf("action" to "cancel", "status" to "OK")
            else -> mapOf("action" to "mop_selection", "status" to "OK", "data" to mapOf(
                "init_data" to mapOf(
                    "amount" to page["amount"],
                    "currency" to page["currency"],
                    "calculate_ob_fee" to (page["calculate_ob_fee"] ?: false),
                    "frontend_type" to "CHECKOUT_SDK",
                    "expires_in" to left,
                    "available_mops" to methods(session).map { method ->
                        val vendors = vendors(method)
                        mapOf("id" to method["id"], "name" to method["name"], "config" to if (vendors.isEmpty()) null else mapOf(
                            "billingAddress" to (method["billingAddress"] ?: "false"),
                            "cardVendors" to vendors.map { mapOf("id" to it["id"], "name" to it["name"], "luhn" to (it["luhn"] ?: "true")) }))
                    }),
                "input_data_fields" to page["input_data_fields"],
                "address_config" to page["countries"]?.let {
                    mapOf("DEFAULT_CONFIG" to listOf(mapOf("fieldName" to "country", "selectContent" to it)))
                }))
        }
    }

    /**
     * The vendor whose BIN prefixes start the number; a vendor chosen by the user must be that one.
     */
    private fun bin(method: Map<*, *>, card: Map<*, *>): Map<String, Any?> {
        val vendor = vendorOf(method, card["pan"] as? String ?: "") ?: return error("bin", "label_error_bin")
        val chosen = card["vendor"] as? String
        if (!chosen.isNullOrEmpty() && chosen != vendor["id"]) return error("bin", "label_error_bin_vendor")
        return mapOf("action" to "bin", "status" to "OK", "vendor_bin" to vendor["id"])
    }

    /**
     * The fee is the vendor's fee_percent of the amount, rounded to the currency's digits.
     */
    private fun obFees(session: Session, method: Map<*, *>?, card: Map<*, *>?): Map<String, Any?> {
        val vendor = method?.let { vendors(it) }?.firstOrNull { it["id"] == card?.get("vendor") }
            ?: return error("obfees", "label_error_bin_type")
        val currency = Currency.getInstance(session.page["currency"] as String)
        val fee = BigDecimal(session.page["amount"] as String).multiply(BigDecimal(vendor["fee_percent"] as? String ?: "0"))
            .divide(BigDecimal(100)).setScale(currency.defaultFractionDigits, RoundingMode.HALF_UP)
        return mapOf("action" to "obfees", "status" to "OK", "obfees_amount" to fee.toPlainString())
    }

    private fun redirectTo3DS(session: Session, method: Map<*, *>, card: Map<*, *>?): Map<String, Any?> {
        if (card == null || cardError(session, method, card)) return error("redirect", "label_error_payment")
        session.step = "tds"
        session.token = UUID.randomUUID().toString()
        return mapOf("action" to "redirect", "status" to "OK", "data" to mapOf(
            "type" to "tds", "url" to base + "tds", "method" to "POST",
            "params" to mapOf("airlineorderid" to session.ppid, "PaReq" to session.token, "MD" to session.ppid,
                "TermUrl" to base + "land?ppid=" + session.ppid)))
    }

    private fun redirectToAmop(session: Session, method: Map<*, *>, data: Map<*, *>?): Map<String, Any?> {
        val scheme = (data?.get("sdk") as? Map<*, *>)?.get("app_callback_scheme") ?: return error("redirect", "label_error_payment")
        session.step = "amop"
        session.token = UUID.randomUUID().toString()
        val params = mapOf("ppid" to session.ppid, "mop" to method["id"], "amount" to session.page["amount"],
            "currency" to session.page["currency"], "token" to session.token, "return" to "$scheme://${session.ppid}")
        return mapOf("action" to "redirect", "status" to "OK", "data" to mapOf(
            "type" to "amop", "url" to base + "amop", "method" to "POST",
            "amopParams" to params.map { mapOf("key" to it.key, "value" to it.value) }))
    }

    /**
     * Luhn where the vendor has it, a BIN of the vendor, an expiry not past, the vendor's CVV length,
     * a holder name, and the billing address fields the page requires.
     */
    private fun cardError(session: Session, method: Map<*, *>, card: Map<*, *>): Boolean {
        val pan = card["pan"] as? String ?: ""
        val vendor = vendorOf(method, pan)
        if (vendor == null || vendor["id"] != card["vendor"] || pan.length < 12 || !pan.all { it.isDigit() }) return true
        if (vendor["luhn"] != "false" && !luhn(pan)) return true
        val now = Calendar.getInstance()
        val month = (card["expmonth"] as? String)?.toIntOrNull() ?: 0
        val year = 2000 + ((card["expyear"] as? String)?.toIntOrNull() ?: 0)
        if (month !in 1..12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) return true
        val cvv = card["CVV"] as? String ?: ""
        if (cvv.length != ((vendor["cvv_length"] as? Number)?.toInt() ?: 3) || !cvv.all { it.isDigit() }) return true
        if ((card["holdername"] as? String).isNullOrBlank()) return true
        if (method["billingAddress"] != "true") return false
        val address = card["address"] as? Map<*, *> ?: return true
        val fields = session.page["input_data_fields"] as? Map<*, *> ?: return false
        val keys = mapOf("billAddressLine1" to "address_line1", "billAddressLine2" to "address_line2",
            "zipCode" to "zipcode", "city" to "city", "country" to "country")
        return keys.any { (field, key) ->
            val config = fields[field] as? Map<*, *>
            config?.get("required") == "true" && config["hidden"] != "true" && (address[key] as? String).isNullOrBlank()
        }
    }

    private fun luhn(pan: String) = pan.reversed().mapIndexed { index, c ->
        val digit = c - '0'
        if (index % 2 == 1) (digit * 2).let { it / 10 + it % 10 } else digit
    }.sum() % 10 == 0

    /**
     * The 3-D Secure and alternative-method pages: a POST carrying the session's token completes
     * the step and redirects to the address given in the form.
     */
    private fun completeStep(exchange: HttpExchange, step: String, idKey: String, tokenKey: String, nextKey: String) {
        val form = exchange.requestBody.reader().readText().split("&").filter { "=" in it }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val session = sessions[form[idKey]]
        val next = form[nextKey]
        if (exchange.requestMethod != "POST" || session == null || session.step != step || session.token != form[tokenKey] || next == null) {
            reply(exchange, 403, "text/html", "<html><body>Unknown payment step</body></html>")
            return
        }
        session.step = "done"
        exchange.responseHeaders.add("Location", next)
        reply(exchange, 302, "text/html", "")
    }

    private fun page(ppid: String): Map<String, Any?>? {
        if (!ppid.matches(Regex("[A-Za-z0-9_-]+"))) return null
        val stream = javaClass.getResourceAsStream("/paypage/$ppid.json") ?: return null
        return json.fromJson(stream.reader().readText())
    }

    @Suppress("UNCHECKED_CAST")
    private fun methods(session: Session) = session.page["methods"] as? List<Map<*, *>> ?: emptyList()

    @Suppress("UNCHECKED_CAST")
    private fun vendors(method: Map<*, *>) = method["vendors"] as? List<Map<*, *>> ?: emptyList()

    private fun vendorOf(method: Map<*, *>, pan: String) =
        vendors(method).firstOrNull { vendor -> (vendor["bins"] as? List<*>)?.any { pan.startsWith(it as String) } == true }

    private fun error(action: String, label: String): Map<String, Any?> =
        mapOf("action" to action, "status" to "KO", "messages" to listOf(mapOf("type" to "error", "text" to label)))

    private fun reply(exchange: HttpExchange, status: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }
}
