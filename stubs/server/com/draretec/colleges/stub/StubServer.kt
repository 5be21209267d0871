// Stand-in for the college backend that the app calls (the real server can't be had here).
// An in-process HTTP server on 127.0.0.1 at a free port: it routes each request by its
// `Api-Route` header (ApiService calls all go to the base URL), keeps its state in memory,
// seeded from stubs/server/stub-seed.json, and computes every answer from that state.
package com.draretec.colleges.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Headers.Companion.headersOf
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.net.URLDecoder
import java.util.UUID

/** One uploaded multipart part. */
class Part(val name: String, val fileName: String?, val bytes: ByteArray)

/** A request as the routes see it. */
class StubRequest(
    val route: String,
    val method: String,
    val path: String,
    val query: Map<String, List<String>>,
    val form: Map<String, List<String>>,
    val json: JsonElement?,
    val parts: Map<String, Part>,
    val raw: RecordedRequest,
    /** The signed-in user (from the session cookie), or null. */
    val user: JsonObject?
) {
    /** A value from the query or the form (the query wins), like PHP's $_REQUEST. */
    fun param(name: String): String? = query[name]?.firstOrNull() ?: form[name]?.firstOrNull()
    fun params(name: String): List<String> = (query[name] ?: emptyList()) + (form[name] ?: emptyList())
    val action: String? get() = param("action")
    fun header(name: String): String? = raw.getHeader(name)
}

class StubResponse(val code: Int, val body: ByteArray, val contentType: String, val headers: Map<String, String> = emptyMap())

typealias Route = (StubRequest) -> StubResponse

class StubServer(private val seed: String = defaultSeed()) {
    val gson: Gson = GsonBuilder().serializeNulls().create()
    /** The whole server state: the seed file's JSON, changed in place by the routes. */
    var state: JsonObject = JsonParser.parseString(seed).asJsonObject
        private set
    /** session id -> username */
    val sessions = mutableMapOf<String, String>()
    private val routes = mutableMapOf<String, Route>()
    /** Paths (not "/") with no Api-Route header: uploads, downloads, pages. */
    private val pathRoutes = mutableListOf<Pair<(String) -> Boolean, Route>>()
    private val server = MockWebServer()

    init {
        ROUTE_SETS.forEach { it(this) }
    }

    fun route(name: String, handler: Route) { routes[name] = handler }
    fun pathRoute(matches: (String) -> Boolean, handler: Route) { pathRoutes += matches to handler }

    val baseUrl: String get() = server.url("/").toString()

    fun start(): StubServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@StubServer) { handle(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    fun shutdown() = server.shutdown()

    /** Back to the seed state, with no sessions (each test starts from it). */
    fun reset() = synchronized(this) {
        state = JsonParser.parseString(seed).asJsonObject
        sessions.clear()
        seen.clear()
    }

    /** Requests seen so far, newest last (for tests). */
    val seen: MutableList<StubRequest> = java.util.concurrent.CopyOnWriteArrayList()

    private fun handle(raw: RecordedRequest): MockResponse {
        val url = raw.requestUrl!!
        val query = url.queryParameterNames.associateWith { url.queryParameterValues(it).filterNotNull() }
        val contentType = raw.getHeader("Content-Type") ?: ""
        val bytes = raw.body.readByteArray()
        val form = mutableMapOf<String, MutableList<String>>()
        var json: JsonElement? = null
        val parts = mutableMapOf<String, Part>()
        when {
            contentType.startsWith("application/x-www-form-urlencoded") ->
                String(bytes).split('&').filter { it.isNotEmpty() }.forEach {
                    val (k, v) = (it.split('=', limit = 2) + "").let { p -> p[0] to p[1] }
                    form.getOrPut(URLDecoder.decode(k, "UTF-8")) { mutableListOf() } += URLDecoder.decode(v, "UTF-8")
                }
            contentType.startsWith("application/json") && bytes.isNotEmpty() -> json = JsonParser.parseString(String(bytes))
            contentType.startsWith("multipart/") -> {
                val boundary = contentType.substringAfter("boundary=").trim('"')
                MultipartReader(Buffer().write(bytes), boundary).use { reader ->
                    while (true) {
                        val part = reader.nextPart() ?: break
                        val disposition = part.headers["Content-Disposition"] ?: ""
                        val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                        val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                        val data = part.body.readByteArray()
                        if (fileName == null) form.getOrPut(name) { mutableListOf() } += String(data)
                        else parts[name] = Part(name, fileName, data)
                    }
                }
            }
        }
        val sessionId = raw.getHeader("Cookie")?.split(';')?.map { it.trim() }
            ?.firstOrNull { it.startsWith("PHPSESSID=") }?.substringAfter('=')
        val user = sessionId?.let { sessions[it] }?.let { findUser(it) }
        val route = raw.getHeader("Api-Route") ?: ""
        val request = StubRequest(route, raw.method ?: "GET", url.encodedPath, query, form, json, parts, raw, user)
        seen += request
        val handler = routes[route] ?: pathRoutes.firstOrNull { it.first(url.encodedPath) }?.second
        val response = try {
            handler?.invoke(request) ?: json(404, mapOf("success" to false, "message" to "Unknown route: $route ${url.encodedPath}"))
        } catch (e: Exception) {
            json(500, mapOf("success" to false, "message" to "Server error: ${e.message}"))
        }
        return MockResponse().setResponseCode(response.code).setHeader("Content-Type", response.contentType)
            .apply { response.headers.forEach { (k, v) -> addHeader(k, v) } }
            .setBody(Buffer().write(response.body))
    }

    // ---- helpers for the routes ----
    fun json(code: Int, body: Any?): StubResponse =
        StubResponse(code, gson.toJson(body).toByteArray(), "application/json; charset=utf-8")
    fun ok(body: Any?) = json(200, body)
    fun fail(message: String, code: Int = 200) = json(code, mapOf("success" to false, "message" to message))
    fun unauthorized() = fail("غير مصرح: يرجى تسجيل الدخول", 401)
    fun bytes(data: ByteArray, contentType: String, fileName: String? = null) = StubResponse(200, data, contentType,
        fileName?.let { mapOf("Content-Disposition" to "attachment; filename=\"$it\"") } ?: emptyMap())

    fun arr(name: String): JsonArray = state.getAsJsonArray(name) ?: JsonArray().also { state.add(name, it) }
    fun obj(name: String): JsonObject = state.getAsJsonObject(name) ?: JsonObject().also { state.add(name, it) }
    fun findUser(username: String): JsonObject? =
        arr("users").map { it.asJsonObject }.firstOrNull { it["username"].asString == username || it.str("email") == username }
    fun newSession(username: String): String = UUID.randomUUID().toString().replace("-", "").also { sessions[it] = username }
    fun nextId(name: String): Int = (obj("counters")[name]?.asInt ?: 1000).plus(1).also { obj("counters").addProperty(name, it) }
    /** A URL on this server, for files and images named in answers. */
    fun url(path: String) = baseUrl + path.removePrefix("/")

    companion object {
        /** Every area's routes; each function registers its routes on the server. */
        val ROUTE_SETS: List<(StubServer) -> Unit> = listOf(
            ::authRoutes,
            ::sessionsRoutes,
            ::scheduleRoutes,
            ::uploadRoutes,
            ::attendanceRoutes,
            ::profileRoutes,
            ::studentRoutes,
            ::examRoutes,
            ::dashboardRoutes,
            ::leavesRoutes,
            ::libraryRoutes,
            ::exportRoutes,
        )

        fun defaultSeed(): String =
            StubServer::class.java.getResourceAsStream("/stub-seed.json")?.bufferedReader()?.readText()
                ?: java.io.File("stubs/server/stub-seed.json").readText()

        /** System property the app reads (ApiUrlObfuscator) to send every request to this server. */
        const val SERVER_PROPERTY = "colleges.server.url"
    }
}

fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
fun JsonObject.int(name: String): Int? = get(name)?.takeIf { !it.isJsonNull }?.asInt
