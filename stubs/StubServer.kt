// Stand-in for the app's backend, which can't be had here: a small working replacement of the
// HTTP API that ApiService calls, on the JDK's own HTTP server. It listens on loopback and keeps
// its data in memory, loaded from seed.json beside it.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

/**
 * Every request goes through one context handler that holds the server's own lock, the same
 * monitor as reset and table, so handling, reloading and table reads never interleave; handle logs
 * the request, routes it and writes the resulting Reply as JSON, sending no body when the Reply
 * has none. Reply doubles as an exception, so a failed login, an unknown bearer token, an unknown
 * id, an invalid form field or an unmatched route is thrown from deep in the call chain and sent
 * as its status code with a message object. All data lives in one JsonObject of named arrays that
 * reset reloads from the seed file; writes change those array entries in place, while voter,
 * figure and TPS answers are deep copies with ids replaced by looked-up names and TPS references.
 * Successful payloads are wrapped as message, status and data, voter lists come ten to a page, and
 * an empty page or empty figure list gives 204.
 */
class StubServer(private val seedFile: File) {
    private lateinit var db: JsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Each request as "METHOD path", in the order received. */
    val log = mutableListOf<String>()

    init {
        reset()
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
    }

    /** Starts listening and returns the base URL that ApiClient takes. */
    fun start(): String {
        server.start()
        return "http://127.0.0.1:${server.address.port}/"
    }

    fun stop() = server.stop(0)

    @Synchronized
    fun reset() {
        db = seedFile.reader().use { JsonParser().parse(it).asJsonObject }
        log.clear()
    }

    @Synchronized
    fun table(name: String): List<JsonObject> = db.getAsJsonArray(name).map { it.asJsonObject }

    private class Reply(val code: Int, val body: JsonElement? = null) : Exception()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        val method = exchange.requestMethod
        log.add("$method $path")
        val reply = try {
            route(method, path, exchange)
        } catch (r: Reply) {
            r
        }
        val bytes = reply.body?.toString()?.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.code, if (bytes == null) -1 else bytes.size.toLong())
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun route(method: String, path: String, exchange: HttpExchange): Reply {
        val form = if (method == "POST") params(exchange.requestBody.reader().readText()) else emptyMap()
        if (method == "POST" && path == "api/auth/login") return login(form)
        val user = user(exchange.requestHeaders.getFirst("Authorization"))
        val query = params(exchange.requestURI.rawQuery ?: "")
        val parts = path.split('/')
        return when {
            method == "GET" && path == "api/educations" -> ok(db["educations"])
            method == "GET" && path == "api/political-parties" -> ok(db["political_parties"])
            method == "GET" && path == "api/figure-categories" -> ok(db["figure_categories"])
            method == "GET" && parts.size == 3 && parts[1] == "tps" -> ok(tpsJson(find("tps", parts[2])))
            method == "GET" && path == "api/voters" -> listVoters(user, query)
            method == "GET" && parts.size == 3 && parts[1] == "voters" -> ok(voterJson(find("voters", parts[2])))
            method == "POST" && path == "api/voters" -> Reply(201, envelope(voterJson(createVoter(user, form))))
            method == "POST" && parts.size == 4 && parts[1] == "voters" && parts[3] == "update" ->
                Reply(201, envelope(voterJson(updateVoter(find("voters", parts[2]), form, false))))
            parts.size == 4 && parts[1] == "tps" && parts[3] == "figures" -> {
                val tps = find("tps", parts[2])
                if (method == "POST") Reply(201, envelope(figureJson(saveFigure(JsonObject().apply {
                    addProperty("id", nextId("figures")); add("tps_id", tps["id"])
                }, form, true))))
                else listFigures(tps)
            }
            method == "POST" && parts.size == 3 && parts[1] == "figures" ->
                Reply(201, envelope(figureJson(saveFigure(find("figures", parts[2]), form, false))))
            else -> throw Reply(404, message("Not found"))
        }
    }

    private fun login(form: Map<String, String>): Reply {
        val login = form["email_phone"]
        val user = table("users").firstOrNull {
            (it["email"].asString == login || it["phone"].asString == login) && it["password"].asString == form["password"]
        } ?: return Reply(401, message("Email atau password salah"))
        val tps = find("tps", user["tps_id"].asString)
        val data = user.deepCopy().apply { remove("password"); remove("tps_id"); add("tps", tpsRef(tps)) }
        return ok(data)
    }

    private fun user(authorization: String?): JsonObject =
        table("users").firstOrNull { "Bearer " + it["api_token"].asString == authorization }
            ?: throw Reply(401, message("Unauthenticated"))

    private fun listVoters(user: JsonObject, query: Map<String, String>): Reply {
        val status = query["status"]?.toIntOrNull() ?: 0
        val name = query["name"].orEmpty()
        val voters = table("voters").filter {
            it["tps_id"] == user["tps_id"] && (status == 0 || it["status"].asInt == status) &&
                it["name"].asString.contains(name, ignoreCase = true)
        }
        val page = query["page"]?.toIntOrNull() ?: 1
        val rows = if (page < 1) emptyList() else voters.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
        if (rows.isEmpty()) return Reply(204)
        val body = envelope(JsonArray().apply { rows.forEach { add(voterJson(it)) } })
        body.add("pagination", JsonObject().apply {
            addProperty("current_page", page)
            addProperty("last_page", (voters.size + PAGE_SIZE - 1) / PAGE_SIZE)
        })
        return Reply(200, body)
    }

    private fun createVoter(user: JsonObject, form: Map<String, String>): JsonObject {
        val voter = JsonObject().apply {
            addProperty("id", nextId("voters")); add("tps_id", user["tps_id"]); addProperty("issue", "")
        }
        updateVoter(voter, form, true)
        db.getAsJsonArray("voters").add(voter)
        return voter
    }

    /** Checks and writes the fields sent; a new voter must be sent every field but the issue. */
    private fun updateVoter(voter: JsonObject, form: Map<String, String>, new: Boolean): JsonObject {
        val checked = JsonObject()
        for (field in VOTER_FIELDS) {
            val value = form[field] ?: if (new && field != "issue") "" else continue
            val valid = when (field) {
                "name", "issue" -> value.isNotBlank()
                "age", "income" -> value.toIntOrNull()?.let { it >= 0 } ?: false
                "education_id" -> exists("educations", value)
                "political_affiliation" -> exists("political_parties", value)
                "gender" -> value in listOf("L", "P")
                "relationship_status" -> value in listOf("B", "S", "P")
                else -> value in STATUS.keys
            }
            if (!valid) throw Reply(422, message("Isian $field tidak valid"))
            if (value.toIntOrNull() != null && field != "name" && field != "issue") checked.addProperty(field, value.toInt())
            else checked.addProperty(field, value)
        }
        checked.entrySet().forEach { voter.add(it.key, it.value) }
        stamp(voter, new)
        return voter
    }

    private fun listFigures(tps: JsonObject): Reply {
        val figures = table("figures").filter { it["tps_id"] == tps["id"] }
        if (figures.isEmpty()) return Reply(204)
        return ok(JsonArray().apply { figures.forEach { add(figureJson(it)) } })
    }

    private fun saveFigure(figure: JsonObject, form: Map<String, String>, new: Boolean): JsonObject {
        val name = form["name"].orEmpty()
        val phone = form["phone"].orEmpty()
        val category = form["figure_category_id"].orEmpty()
        if (name.isBlank() || phone.isBlank() || !exists("figure_categories", category)) {
            throw Reply(422, message("Nama, nomor HP dan kategori wajib diisi"))
        }
        figure.addProperty("name", name)
        figure.addProperty("phone", phone)
        figure.addProperty("complete_address", form["complete_address"].orEmpty())
        figure.addProperty("figure_category_id", category.toInt())
        stamp(figure, new)
        if (new) db.getAsJsonArray("figures").add(figure)
        return figure
    }

    private fun tpsJson(tps: JsonObject) = tps.deepCopy().apply {
        addProperty("total_voter", table("voters").count { it["tps_id"] == tps["id"] })
    }

    private fun voterJson(voter: JsonObject): JsonObject {
        val tps = find("tps", voter["tps_id"].asString)
        return voter.deepCopy().apply {
            remove("tps_id"); remove("education_id")
            addProperty("education", find("educations", voter["education_id"].asString)["name"].asString)
            addProperty("political_affiliation", find("political_parties", voter["political_affiliation"].asString)["name"].asString)
            addProperty("status", STATUS[voter["status"].asString])
            add("tps", tpsRef(tps))
            for (key in listOf("village", "district", "city")) add(key, tps[key])
        }
    }

    private fun figureJson(figure: JsonObject) = figure.deepCopy().apply {
        remove("tps_id"); remove("figure_category_id")
        add("tps", tpsRef(find("tps", figure["tps_id"].asString)))
        add("figure_category", find("figure_categories", figure["figure_category_id"].asString)["name"])
    }

    private fun tpsRef(tps: JsonObject) = JsonObject().apply { add("tps_id", tps["id"]); add("no_tps", tps["no_tps"]) }

    private fun find(table: String, id: String): JsonObject =
        table(table).firstOrNull { it["id"].asString == id } ?: throw Reply(404, message("Data tidak ditemukan"))

    private fun exists(table: String, id: String) = table(table).any { it["id"].asString == id }

    private fun nextId(table: String) = (table(table).maxOfOrNull { it["id"].asInt } ?: 0) + 1

    private fun stamp(record: JsonObject, new: Boolean) {
        val now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString()
        if (new) record.addProperty("created_at", now)
        record.addProperty("updated_at", now)
    }

    private fun ok(data: JsonElement) = Reply(200, envelope(data))

    private fun envelope(data: JsonElement) = message("success").apply { addProperty("status", "success"); add("data", data) }

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

    private fun params(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        val pair = it.split('=', limit = 2)
        URLDecoder.decode(pair[0], "UTF-8") to URLDecoder.decode(pair.getOrElse(1) { "" }, "UTF-8")
    }

    companion object {
        const val PAGE_SIZE = 10
        val STATUS = mapOf("1" to "Hijau", "2" to "Kuning", "3" to "Merah")
        val VOTER_FIELDS = listOf("name", "age", "education_id", "income", "gender", "relationship_status",
            "political_affiliation", "status", "issue")
    }
}
