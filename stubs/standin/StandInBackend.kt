// Stands in for the app's backend (the "v3/view" server behind R.string.server_url, which cannot be had here): a small HTTP server on localhost that serves the content of content.json and keeps sessions and posted values.
package standin

import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A backend for the app, started inside the test JVM.
 *
 * Content (users, startup config, environments, qr codes, chat users, pages, submit actions, searches) comes from a JSON
 * file and the files in `content/` beside it. Every issued token is a session; the values a session posts are stored with it and substituted into the pages
 * it gets (`{{name}}` or `{{name|default}}` in any string of the page JSON; `{{user.name}}` etc. for the logged-in user).
 * A widget the session deletes (its link `intern-widget-delete:<path>`, answer `delete`) is gone from the pages it gets.
 * Paths under `env/<id>/` are served by the same server for the environment `<id>` (container apps).
 * The transport is a plain HTTP/1.1 socket server (one request per connection): the JDK's com.sun.net.httpserver answers
 * 400 by itself to the request line `GET //v3/view/startup/` that RestClient.statupRequest really sends.
 */
class StandInBackend(val port: Int = 8765, val contentFile: String = "stubs/standin/content.json") {

    /** One request as the server saw it: path without leading slash and without the `env/<id>/` prefix. */
    data class Request(val method: String, val path: String, val params: Map<String, String>, val env: String?)

    /** A session: one issued token. `user` is null for guests and citizens. */
    class Session(val token: String, val kind: String, val user: JSONObject?, val env: String?) {
        val values: MutableMap<String, String> = ConcurrentHashMap()
        val uid: String get() = user?.optString("id")?.takeIf { it.isNotEmpty() } ?: "$kind-${token.take(8)}"
    }

    private var serverSocket: ServerSocket? = null
    private var executor: ExecutorService? = null
    private var acceptThread: Thread? = null
    private val log = CopyOnWriteArrayList<Request>()
    private val sessionsByToken = ConcurrentHashMap<String, Session>()
    private val issued = CopyOnWriteArrayList<String>()
    private val envTokens = ConcurrentHashMap<String, String>()
    private val gcm = CopyOnWriteArrayList<Map<String, String>>()
    private val anonymousValues: MutableMap<String, String> = ConcurrentHashMap()

    /** The loaded content; (re)read by start(). */
    var content: JSONObject = JSONObject()
        private set

    val baseUrl: String get() = "http://localhost:$port/"

    /** Every request, in order. */
    val requests: List<Request> get() = log.toList()

    /** Every POST as (path, all fields incl. default args). */
    val posted: List<Pair<String, Map<String, String>>> get() = log.filter { it.method == "POST" }.map { it.path to it.params }

    /** Fields of the last POST to `path` (leading/trailing slashes ignored), or null. */
    fun lastPost(path: String): Map<String, String>? = log.lastOrNull { it.method == "POST" && same(it.path, path) }?.params

    /** The last request (any method) to `path`, or null. */
    fun lastRequest(path: String): Request? = log.lastOrNull { same(it.path, path) }

    /** Tokens issued so far, oldest first. */
    val tokensIssued: List<String> get() = issued.toList()

    /** Parameters of every GCM_STORE call (regid, package, ...). */
    val gcmRegistrations: List<Map<String, String>> get() = gcm.toList()

    /** The session of a token this server issued, or null. */
    fun session(token: String): Session? = sessionsByToken[token]

    /** Values stored with the session of `token` (empty if unknown). */
    fun valuesOf(token: String): Map<String, String> = sessionsByToken[token]?.values?.toMap() ?: emptyMap()

    /** Issues a session token for a content user (or a guest when null), e.g. to seed the app's stored token. */
    fun issueToken(username: String? = null, env: String? = null): String {
        val user = username?.let { findUser("username", it) ?: throw IllegalArgumentException("No user $it in content") }
        return newSession(if (user != null) "user" else "guest", user, env).token
    }

    fun start(): StandInBackend {
        content = JSONObject(File(contentFile).readText())
        // More content beside it (content/*.json): its objects' keys and its arrays' items are added to the main file's
        File(File(contentFile).parentFile, "content").listFiles { f -> f.name.endsWith(".json") }?.sortedBy { it.name }?.forEach { f ->
            val more = JSONObject(f.readText())
            more.keys().forEach { k ->
                val mine = content.opt(k)
                val theirs = more.get(k)
                when {
                    mine is JSONObject && theirs is JSONObject -> theirs.keys().forEach { mine.put(it, theirs.get(it)) }
                    mine is JSONArray && theirs is JSONArray -> for (i in 0 until theirs.length()) mine.put(theirs.get(i))
                    else -> content.put(k, theirs)
                }
            }
        }
        val ss = ServerSocket()
        ss.reuseAddress = true
        ss.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50)
        val ex = Executors.newCachedThreadPool { r -> Thread(r, "standin-backend").apply { isDaemon = true } }
        serverSocket = ss
        executor = ex
        val t = Thread({
            while (!ss.isClosed) {
                val socket = try { ss.accept() } catch (e: IOException) { break }
                try { ex.execute { serve(socket) } } catch (e: Exception) { socket.close() }
            }
        }, "standin-backend-accept")
        t.isDaemon = true
        t.start()
        acceptThread = t
        return this
    }

    fun stop() {
        serverSocket?.close()
        // The socket is really released once the accepting thread has left accept()
        acceptThread?.join(5000)
        executor?.shutdownNow()
        acceptThread = null
        serverSocket = null
        executor = null
    }

    // ---------------------------------------------------------------- HTTP

    private fun serve(socket: Socket) {
        socket.use { s ->
            try {
                s.soTimeout = 30000
                val input = BufferedInputStream(s.getInputStream())
                val requestLine = readLine(input) ?: return
                val parts = requestLine.split(" ")
                if (parts.size < 2) return
                val headers = HashMap<String, String>()
                while (true) {
                    val line = readLine(input) ?: break
                    if (line.isEmpty()) break
                    val i = line.indexOf(':')
                    if (i > 0) headers[line.substring(0, i).trim().lowercase()] = line.substring(i + 1).trim()
                }
                val body = when {
                    headers["transfer-encoding"]?.contains("chunked", true) == true -> readChunked(input)
                    headers["content-length"] != null -> readBytes(input, headers["content-length"]!!.toInt())
                    else -> ByteArray(0)
                }
                val target = parts[1]
                val q = target.indexOf('?')
                val type = headers["content-type"] ?: ""
                val (code, answer) = if (type.startsWith("multipart/form-data")) upload(target, type.substringAfter("boundary=").substringBefore(';').trim().trim('"'), body) else handle(parts[0].uppercase(), if (q < 0) target else target.substring(0, q),
                    if (q < 0) null else target.substring(q + 1), body.toString(Charsets.UTF_8))
                val bytes = answer.toString().toByteArray(Charsets.UTF_8)
                val reason = when (code) { 200 -> "OK"; 404 -> "Not Found"; else -> "Error" }
                val out = s.getOutputStream()
                out.write(("HTTP/1.1 $code $reason\r\nContent-Type: application/json; charset=utf-8\r\n" +
                    "Content-Length: ${bytes.size}\r\nConnection: close\r\n\r\n").toByteArray(Charsets.ISO_8859_1))
                out.write(bytes)
                out.flush()
            } catch (e: IOException) {
                // The client went away
            }
        }
    }

    private fun readLine(input: InputStream): String? {
        val buf = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b < 0) return if (buf.size() == 0) null else buf.toString("ISO-8859-1")
            if (b == '\n'.code) return buf.toString("ISO-8859-1").trimEnd('\r')
            buf.write(b)
        }
    }

    private fun readBytes(input: InputStream, n: Int): ByteArray {
        val out = ByteArray(n)
        var read = 0
        while (read < n) {
            val r = input.read(out, read, n - read)
            if (r < 0) break
            read += r
        }
        return if (read == n) out else out.copyOf(read)
    }

    private fun readChunked(input: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        while (true) {
            val size = (readLine(input) ?: break).substringBefore(';').trim().toInt(16)
            if (size == 0) { while (readLine(input)?.isNotEmpty() == true) { }; break }
            out.write(readBytes(input, size))
            readLine(input)
        }
        return out.toByteArray()
    }

    private fun handle(method: String, rawPath: String, rawQuery: String?, body: String): Pair<Int, Any> = try {
        val params = LinkedHashMap<String, String>()
        parseForm(rawQuery, params)
        if (method == "POST" || method == "PUT") parseForm(body, params)
        var path = URLDecoder.decode(rawPath.split("/").filter { it.isNotEmpty() }.joinToString("/"), "UTF-8")
        var env: String? = null
        val m = Regex("^env/([^/]+)(?:/(.*))?$").find(path)
        if (m != null) {
            env = m.groupValues[1]
            path = m.groupValues[2]
        }
        log.add(Request(method, path, params.toMap(), env))
        when (path) {
            "v3/view/offline" -> 200 to offlineLines(params, JSONObject(body.ifBlank { "{}" }))
            "v3/view/offline/images" -> 200 to offlineImages()
            else -> route(method, path, params, env)
        }
    } catch (e: Exception) {
        500 to JSONObject().put("status", 2).put("message", "Stand-in backend error: ${e.message}")
    }

    private fun parseForm(raw: String?, into: MutableMap<String, String>) {
        if (raw.isNullOrEmpty()) return
        for (pair in raw.split("&")) {
            if (pair.isEmpty()) continue
            val i = pair.indexOf('=')
            val name = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
            val value = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
            // Array fields (`name[]`) are kept as one comma-joined value
            into[name] = if (name.endsWith("[]") && into.containsKey(name)) into[name] + "," + value else value
        }
    }

    private fun route(method: String, path: String, p: Map<String, String>, env: String?): Pair<Int, Any> {
        if (env != null && findEnvironment(env) == null) return notFound()
        return when (path) {
            "v3/view/authenticate" -> ok(authenticate(p, env))
            "v3/view/startup" -> ok(startup(env))
            "GCM_STORE" -> { gcm.add(p.toMap()); ok(JSONObject().put("status", 1)) }
            "v3/view/environments" -> ok(environments(p, null))
            "v3/view/environments/search" -> ok(environments(p, p["q"] ?: ""))
            "v3/view/chat" -> ok(chatToken(p))
            "v3/view/chat/user" -> ok(chatUser(p))
            "checksystem/ios-qr-api" -> 200 to presets()
            else -> servePath(method, path, p)
        }
    }

    private fun ok(json: JSONObject) = 200 to json
    private fun notFound() = 404 to JSONObject().put("status", 2).put("message", message("page_not_found", "Page not found"))
    private fun fail(status: Int, key: String, default: String) = JSONObject().put("status", status).put("message", message(key, default))

    // ---------------------------------------------------------------- uploads

    /** Files uploaded so far (multipart POSTs), stored on disk, oldest first. */
    val uploads = CopyOnWriteArrayList<File>()
    private val uploadDir: File by lazy { java.nio.file.Files.createTempDirectory("standin-uploads").toFile() }

    /** A multipart POST: its file part is stored on disk and answered with its `upload` URL and `image_id`. */
    private fun upload(target: String, boundary: String, body: ByteArray): Pair<Int, JSONObject> {
        val params = LinkedHashMap<String, String>()
        parseForm(target.substringAfter('?', ""), params)
        val path = target.substringBefore('?').trim('/')
        val text = String(body, Charsets.ISO_8859_1)
        var stored: File? = null
        for (part in text.split("--$boundary").drop(1).dropLast(1)) {
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName == null) { params[name] = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8); continue }
            stored = File(uploadDir, "${uploads.size + 1}-${fileName.substringAfterLast('/')}").also { it.writeBytes(content.toByteArray(Charsets.ISO_8859_1)) }
            uploads.add(stored)
            params[name] = stored.name
        }
        log.add(Request("POST", path, params.toMap(), null))
        if (sessionsByToken[params["token"] ?: ""] == null) return ok(fail(3, "session_expired", "Your session has expired, please log in again"))
        val file = stored ?: return ok(JSONObject().put("status", 2).put("message", "No file uploaded"))
        return ok(JSONObject().put("status", 1).put("upload", "${baseUrl}uploads/${file.name}").put("image_id", uploads.size))
    }

    // ---------------------------------------------------------------- login

    private fun authenticate(p: Map<String, String>, env: String?): JSONObject {
        var appEnv = env
        p["app_id"]?.takeIf { it.isNotBlank() }?.let { appId ->
            if (findEnvironment(appId) == null) return fail(2, "unknown_app", "Unknown app")
            appEnv = appId
        }
        val session: Session = when (p["logintype"]) {
            "user" -> {
                val user = findUser("username", p["username"] ?: "")
                if (user == null || user.optString("password") != (p["password"] ?: ""))
                    return fail(2, "wrong_credentials", "Wrong username or password")
                newSession("user", user, appEnv)
            }
            "guest" -> newSession("guest", null, appEnv)
            "facebook" -> {
                val user = findUser("facebook_id", p["userid"] ?: "")
                    ?: return fail(2, "facebook_unknown", "No account is linked to this Facebook user")
                if (user.optString("facebook_token") != (p["authtoken"] ?: ""))
                    return fail(2, "facebook_failed", "Facebook login failed")
                newSession("user", user, appEnv)
            }
            "citizen" -> {
                val code = (p["username"] ?: "").replace(" ", "").uppercase()
                if (!Regex("^[1-9][0-9]{3}[A-Z]{2}$").matches(code))
                    return fail(2, "bad_postal_code", "Enter a valid postal code (4 digits and 2 letters)")
                newSession("citizen", null, appEnv).also { it.values["postal_code"] = code }
            }
            "qr" -> {
                val qr = content.optJSONArray("qr_codes").objects().firstOrNull { it.optString("code") == (p["qr"] ?: "") }
                    ?: return fail(2, "unknown_qr", "Unknown QR code")
                val user = qr.optString("username").takeIf { it.isNotEmpty() }?.let { findUser("username", it) }
                val qrEnv = qr.optString("app_id").takeIf { it.isNotEmpty() } ?: appEnv
                newSession(if (user != null) "user" else "guest", user, qrEnv)
            }
            null, "" -> {
                val s = sessionsByToken[p["token"] ?: ""] ?: return fail(3, "session_expired", "Your session has expired, please log in again")
                s
            }
            else -> return fail(2, "unknown_logintype", "Unknown login type")
        }
        // Translations of the app's texts for the language the app asks in (`lang`), if the content has them
        return authenticationAnswer(session, env).also { answer ->
            content.optJSONObject("translations")?.optJSONObject(p["lang"] ?: "")?.let { answer.put("translations", it) }
        }
    }

    private fun authenticationAnswer(session: Session, requestEnv: String?): JSONObject {
        val auth = content.optJSONObject("authenticate") ?: JSONObject()
        val environment = session.env?.let { findEnvironment(it) }
        val sessionJson = JSONObject().put("token", session.token)
        if (requestEnv == null && session.env == null && session.user != null && content.optBoolean("container", false)) {
            sessionJson.put("container_token", session.token)
        }
        if (session.env != null && session.env != requestEnv) {
            sessionJson.put("environment_url", environmentUrl(session.env))
        }
        val values = valuesFor(session, emptyMap())
        val home = environment?.optString("home")?.takeIf { it.isNotEmpty() }
            ?: session.user?.optString("home")?.takeIf { it.isNotEmpty() }
            ?: auth.optString("home")
        val answer = JSONObject().put("status", 1).put("session", sessionJson)
        answer.put("page", pageJson(home, values) ?: JSONObject().put("title", home))
        answer.put("tabs", substitute(auth.optJSONArray("tabs") ?: JSONArray(), values))
        // The first tab shows the home page: for a user with a home of its own, its link points at that home
        session.user?.optString("home")?.takeIf { it.isNotEmpty() && environment == null }?.let { own ->
            answer.getJSONArray("tabs").optJSONObject(0)?.optJSONObject("link")?.put("url", "intern-link:$own") }
        auth.optString("navigation").takeIf { it.isNotEmpty() }?.let { nav -> pageJson(nav, values)?.let { answer.put("navigation", it) } }
        auth.optJSONObject("translations")?.let { answer.put("translations", it) }
        auth.optString("theme").takeIf { it.isNotEmpty() }?.let { answer.put("theme", it) }
        // A user may have the menu at the top left (drawer button, drawer links replace the stack)
        (session.user?.opt("top_left_menu") ?: auth.opt("top_left_menu"))?.let { answer.put("top_left_menu", it) }
        // Users marked `offline` get the offline cache locations (pages and images) of their server
        if (session.user?.optBoolean("offline") == true) {
            val base = session.env?.let { environmentUrl(it) } ?: baseUrl
            answer.put("offline_cache_location", base + "v3/view/offline").put("offline_image_cache_location", base + "v3/view/offline/images")
        }
        return answer
    }

    private fun newSession(kind: String, user: JSONObject?, env: String?): Session {
        val s = Session(UUID.randomUUID().toString(), kind, user, env)
        sessionsByToken[s.token] = s
        issued.add(s.token)
        return s
    }

    private fun startup(env: String?): JSONObject {
        val json = JSONObject((content.optJSONObject("startup") ?: JSONObject()).toString())
        env?.let { findEnvironment(it) }?.optJSONObject("startup")?.let { o -> o.keys().forEach { json.put(it, o.get(it)) } }
        return json.put("status", 1)
    }

    // ---------------------------------------------------------------- environments (container app)

    private fun environmentUrl(id: String) = "${baseUrl}env/$id/"

    private fun environments(p: Map<String, String>, query: String?): JSONObject {
        val containerToken = p["container_token"] ?: p["token"]
        val owner = containerToken?.let { sessionsByToken[it] }
        if (containerToken != null && owner == null) return fail(3, "session_expired", "Your session has expired, please log in again")
        val results = JSONArray()
        for (e in content.optJSONArray("environments").objects()) {
            val id = e.optString("id")
            if (query != null && query.isNotBlank()) {
                val text = e.optString("title") + " " + e.optString("subtitle")
                if (!text.contains(query.trim(), ignoreCase = true)) continue
            }
            // A logged-in container user gets a session token for each environment
            val token = if (owner?.user != null) {
                envTokens.getOrPut(owner.token + "|" + id) { newSession("user", owner.user, id).token }
            } else ""
            results.put(JSONObject()
                .put("id", e.optInt("id"))
                .put("title", e.optString("title"))
                .put("subtitle", e.optString("subtitle"))
                .put("image", e.optString("image"))
                .put("start_screen_image", e.optString("start_screen_image"))
                .put("environment_url", environmentUrl(id))
                .put("token", token))
        }
        val answer = JSONObject().put("status", 1).put("results", results)
        owner?.user?.let { answer.put("user", JSONObject().put("full_name", it.optString("name")).put("image", it.optString("image"))) }
        return answer
    }

    // ---------------------------------------------------------------- config presets (the developer popup's list)

    /** The content's presets, each with its `base_url`: the environment's URL when it names one, else this server's. */
    private fun presets(): JSONArray {
        val out = JSONArray()
        for (p in content.optJSONArray("presets").objects()) {
            val preset = JSONObject(p.toString())
            val env = preset.remove("environment")?.toString()
            preset.put("base_url", if (env != null) environmentUrl(env) else baseUrl)
            out.put(preset)
        }
        return out
    }

    // ---------------------------------------------------------------- offline cache

    /** The offline cache: a line `{key,content,hash}` per page whose hash differs from the one the app posted (`{key: hash|"PRE"}`). */
    private fun offlineLines(p: Map<String, String>, known: JSONObject): String {
        val values = valuesFor(sessionsByToken[p["token"] ?: ""], p)
        return content.optJSONObject("pages")?.keys()?.asSequence()?.mapNotNull { key ->
            val answer = pageAnswer(key, values)
            if (known.optString(norm(key)) == answer.getString("hash")) null
            else JSONObject().put("key", norm(key)).put("content", answer.toString()).put("hash", answer.getString("hash")).toString()
        }?.joinToString("\n") ?: ""
    }

    /** The images of the offline cache: every `image` of the pages, as a JSON list of URLs. */
    private fun offlineImages(): JSONArray {
        val found = Regex("\"image\":\"(http[^\"]+)\"").findAll((content.optJSONObject("pages") ?: JSONObject()).toString().replace("\\/", "/"))
        return JSONArray(found.map { it.groupValues[1] }.toList())
    }

    // ---------------------------------------------------------------- chat

    private fun chatToken(p: Map<String, String>): JSONObject {
        val s = sessionsByToken[p["token"] ?: ""] ?: return fail(3, "session_expired", "Your session has expired, please log in again")
        val enc = Base64.getUrlEncoder().withoutPadding()
        val header = enc.encodeToString(JSONObject().put("alg", "none").put("typ", "JWT").toString().toByteArray())
        val payload = enc.encodeToString(JSONObject().put("uid", s.uid).toString().toByteArray())
        return JSONObject().put("status", 1).put("token", "$header.$payload.unsigned")
    }

    private fun chatUser(p: Map<String, String>): JSONObject {
        val id = p["user_id"] ?: ""
        val chat = content.optJSONArray("chat_users").objects().firstOrNull { it.optString("id") == id }
        val user = findUser("id", id)
        if (chat == null && user == null) return fail(2, "unknown_user", "User not found")
        val answer = JSONObject().put("status", 1)
            .put("username", chat?.optString("username")?.takeIf { it.isNotEmpty() } ?: user?.optString("name") ?: "")
            .put("image", chat?.optString("image")?.takeIf { it.isNotEmpty() } ?: user?.optString("image") ?: "")
        chat?.optJSONObject("profile_link")?.let { answer.put("profile_link", it) }
        return answer
    }

    // ---------------------------------------------------------------- pages, actions, searches

    private fun servePath(method: String, path: String, p: Map<String, String>): Pair<Int, JSONObject> {
        val session = sessionsByToken[p["token"] ?: ""]
        val action = lookup(content.optJSONObject("actions"), path)
        val search = lookup(content.optJSONObject("searches"), path)
        val isPage = lookup(content.optJSONObject("pages"), path) != null

        if (method == "GET" && search != null) return ok(searchAnswer(search, p["q"] ?: "", valuesFor(session, p)))
        if (method == "GET" && isPage) return ok(pageAnswer(path, valuesFor(session, p)))
        // An intern-load link gets the groups of the action's page, each marked to replace the page's group of the same identifier
        if (method == "GET" && action?.optString("answer") == "groups") {
            val groups = pageJson(action.optString("page"), valuesFor(session, p))?.optJSONArray("groups") ?: return notFound()
            groups.objects().forEach { g -> if (!g.has("replace_identifier")) g.put("replace_identifier", g.optString("identifier")) }
            return ok(JSONObject().put("status", 1).put("groups", groups))
        }
        if ((method == "POST" || method == "DELETE") && (action != null || isPage)) {
            val spec = action ?: JSONObject().put("answer", "page")
            val fields = p.filterKeys { it !in DEFAULT_ARGS }
            for (name in spec.optJSONArray("required")?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList()) {
                if (fields[name].isNullOrBlank()) {
                    return ok(JSONObject().put("status", 2).put("message",
                        spec.optString("required_message").ifEmpty { "Please fill in $name" }))
                }
            }
            val store = session?.values ?: anonymousValues
            store.putAll(fields)
            val values = valuesFor(session, p)
            val answer = actionAnswer(spec, path, fields, values)
            if (spec.optString("answer") == "delete") answer.put("result", deleteWidget(path, store, values))
            // `new_session`: the post starts a new session for the same user (the app stores it and restarts its shell)
            if (spec.optBoolean("new_session", false)) {
                answer.put("session", JSONObject().put("token", newSession(session?.kind ?: "guest", session?.user, session?.env).token))
            }
            return ok(answer)
        }
        // A GET of an action (a dating like, a batch of persons without the `excluded` ones) is answered like its post
        if (method == "GET" && action != null) {
            val answer = actionAnswer(action, path, p.filterKeys { it !in DEFAULT_ARGS }, valuesFor(session, p))
            val excluded = (p["excluded"] ?: "").split(",")
            answer.optJSONArray("persons")?.let { all -> answer.put("persons", JSONArray(all.objects().filter { it.optString("player_id") !in excluded })) }
            return ok(answer)
        }
        return notFound()
    }

    private fun actionAnswer(spec: JSONObject, path: String, fields: Map<String, String>, values: Map<String, String>): JSONObject {
        val answer = JSONObject().put("status", 1)
        when (spec.optString("answer", "page")) {
            "page" -> {
                val target = spec.optString("page").ifEmpty { path }
                val page = pageJson(target, values) ?: return notFoundJson()
                answer.put("hash", page.getString("hash")).put("page", page)
                if (spec.optBoolean("is_new_page", false)) answer.put("is_new_page", true)
            }
            "result" -> {
                val result = JSONObject()
                fields.forEach { (k, v) -> result.put(k, v) }
                answer.put("result", result)
            }
            "widget" -> answer.put("widget", substitute(spec.optJSONObject("widget") ?: JSONObject(), values))
            // A week of a calendar: the particles the content lists for the requested `week` (none for other weeks)
            "calendar" -> answer.put("calendar_particles", spec.optJSONObject("weeks")?.optJSONArray(fields["week"] ?: "") ?: JSONArray())
            // An Adyen payment check: OK only when the posted payload says the payment went through
            "adyen_verify" -> {
                val paid = JSONObject(String(Base64.getDecoder().decode(fields["payload"] ?: ""))).optString("status")
                if (paid != "AUTHORISED" && paid != "RECEIVED") return JSONObject().put("status", 2).put("message", "Payment $paid")
                answer.put("message", "OK")
            }
            "message" -> {}
        }
        // Extra keys (message, title, succes, icon, actions, ...) are answered as written, with values substituted
        spec.keys().forEach { k ->
            if (k !in setOf("answer", "page", "widget", "is_new_page", "required", "required_message", "new_session", "weeks")) {
                answer.put(k, substitute(spec.get(k), values))
            }
        }
        return answer
    }

    /** Takes the widget whose link is `intern-widget-delete:<path>` out of the pages of the session of [store]; false if none of them has it (any more). */
    private fun deleteWidget(path: String, store: MutableMap<String, String>, values: Map<String, String>): Boolean {
        val link = "intern-widget-delete:${norm(path)}"
        val found = content.optJSONObject("pages")?.keys()?.asSequence()?.any { key ->
            pageJson(key, values)!!.optJSONArray("groups").objects().any { g -> g.optJSONArray("widgets").objects().any { it.optJSONObject("link")?.optString("url") == link } }
        } ?: false
        if (found) store[DELETED] = (store[DELETED]?.let { "$it\n" } ?: "") + link
        return found
    }

    private fun notFoundJson() = JSONObject().put("status", 2).put("message", message("page_not_found", "Page not found"))

    private fun pageAnswer(path: String, values: Map<String, String>): JSONObject {
        val page = pageJson(path, values)!!
        return JSONObject().put("status", 1).put("hash", page.getString("hash")).put("page", page)
    }

    /** The page at `path` with the values substituted, its `url` and its content `hash` set; null if absent. */
    private fun pageJson(path: String, values: Map<String, String>): JSONObject? {
        val raw = lookup(content.optJSONObject("pages"), path) ?: return null
        val page = substitute(raw, values) as JSONObject
        // Without the widgets the session deleted
        val deleted = values[DELETED]?.split("\n") ?: emptyList()
        page.optJSONArray("groups").objects().forEach { g ->
            g.optJSONArray("widgets")?.let { w -> g.put("widgets", JSONArray(w.objects().filter { it.optJSONObject("link")?.optString("url") !in deleted })) }
        }
        if (!page.has("url")) page.put("url", norm(path))
        // The app's colours (the authenticate style) come with each page, under its own
        content.optJSONObject("authenticate")?.optJSONObject("style")?.let { app ->
            val style = page.optJSONObject("style") ?: JSONObject().also { page.put("style", it) }
            app.keys().forEach { if (!style.has(it)) style.put(it, app.get(it)) }
        }
        page.remove("hash")
        page.put("hash", sha1(page.toString()))
        return page
    }

    private fun searchAnswer(spec: JSONObject, q: String, values: Map<String, String>): JSONObject {
        val widgets = JSONArray()
        for (item in spec.optJSONArray("items").objects()) {
            val text = listOf("search_string", "name", "title", "text").joinToString(" ") { item.optString(it) }
            if (q.isBlank() || text.contains(q.trim(), ignoreCase = true)) {
                val w = JSONObject(item.toString())
                if (!w.has("widget-type")) w.put("widget-type", spec.optString("widget-type", "navigation_widget"))
                widgets.put(substitute(w, values))
            }
        }
        if (widgets.length() == 0) {
            val empty = spec.optString("empty_text").ifEmpty { "No results for '{{q}}'" }
            widgets.put(JSONObject().put("widget-type", "text_field_widget").put("text", substitute(empty, values)))
        }
        val page = JSONObject()
            .put("title", spec.optString("title", "Search"))
            .put("url", "search")
            .put("groups", JSONArray().put(JSONObject().put("identifier", "results").put("header_type", "none").put("widgets", widgets)))
        page.put("hash", sha1(page.toString()))
        return JSONObject().put("status", 1).put("hash", page.getString("hash")).put("page", page)
    }

    // ---------------------------------------------------------------- substitution

    private fun valuesFor(session: Session?, request: Map<String, String>): Map<String, String> {
        val v = HashMap<String, String>()
        request["q"]?.let { v["q"] = it }
        v.putAll(session?.values ?: anonymousValues)
        session?.user?.let { u -> u.keys().forEach { k -> if (k != "password" && k != "facebook_token") v["user.$k"] = u.optString(k) } }
        session?.let { v["session.kind"] = it.kind; v["session.uid"] = it.uid }
        return v
    }

    private val placeholder = Regex("\\{\\{\\s*([A-Za-z0-9_.\\-\\[\\]]+)\\s*(?:\\|([^}]*))?\\}\\}")

    private fun substitute(node: Any, values: Map<String, String>): Any = when (node) {
        is JSONObject -> JSONObject().also { out -> node.keys().forEach { k -> out.put(k, substitute(node.get(k), values)) } }
        is JSONArray -> JSONArray().also { out -> for (i in 0 until node.length()) out.put(substitute(node.get(i), values)) }
        is String -> placeholder.replace(node) { m -> values[m.groupValues[1]]?.takeIf { it.isNotEmpty() } ?: m.groupValues[2] }
        else -> node
    }

    // ---------------------------------------------------------------- helpers

    private fun lookup(map: JSONObject?, path: String): JSONObject? {
        if (map == null) return null
        val key = norm(path)
        return map.keys().asSequence().firstOrNull { norm(it) == key }?.let { map.getJSONObject(it) }
    }

    private fun same(a: String, b: String) = norm(a) == norm(b)
    private fun norm(path: String) = path.trim('/')

    private fun findUser(key: String, value: String): JSONObject? =
        if (value.isEmpty()) null else content.optJSONArray("users").objects().firstOrNull { it.optString(key) == value }

    private fun findEnvironment(id: String): JSONObject? =
        content.optJSONArray("environments").objects().firstOrNull { it.optString("id") == id }

    private fun message(key: String, default: String) = content.optJSONObject("messages")?.optString(key)?.takeIf { it.isNotEmpty() } ?: default

    private fun JSONArray?.objects(): List<JSONObject> =
        if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it) }

    private fun sha1(text: String): String =
        MessageDigest.getInstance("SHA-1").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    companion object {
        /** The session value that lists the links of the widgets it deleted, one a line. */
        private const val DELETED = "deleted_widgets"

        /** The default arguments the app adds to every request; they are not stored as posted values. */
        val DEFAULT_ARGS = setOf("version", "os-version", "lang", "usertype", "uuid", "h", "timezone", "token", "container_token", "refresh")
    }
}
