package org.pelrolix.music.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONObject

/**
 * Stand-in for every outside server the app talks to (the app's cloud, Yandex Music, YouTube Music,
 * SoundCloud, VK, Last.fm, lyrics, the update feed, audio streams): one JDK HTTP server on the
 * loopback address, each service under its own path prefix, state in memory.
 * The app reaches it when the system property `nyao.server` holds [start]'s address.
 */
object StubServer {
    private var server: HttpServer? = null

    /** Starts the server (once) on [port] (0: any free port) and returns its base address. */
    @Synchronized
    fun start(port: Int = 0): String {
        val s = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).also {
            it.createContext("/cloud", CloudStub)
            it.createContext("/ya", YandexStub)
            it.createContext("/yt", YtMusicStub)
            it.createContext("/sc", ScStub)
            it.createContext("/vk", VkStub)
            it.createContext("/lastfm", LastFmStub)
            it.createContext("/lyrics", LyricsStub)
            it.createContext("/audio", AudioStub)
            it.executor = java.util.concurrent.Executors.newCachedThreadPool()
            it.start()
            server = it
        }
        return "http://127.0.0.1:${s.address.port}"
    }

    @Synchronized
    fun stop() { server?.stop(0); server = null }

    /** Runs the server alone until killed: `mvn test-compile exec:exec@stubs`. */
    @JvmStatic
    fun main(args: Array<String>) {
        println("stand-in server at " + start(args.firstOrNull()?.toInt() ?: 8765))
    }
}

/** A route handler: the path below the service's prefix, the query and form parameters, the body. */
abstract class Stub : HttpHandler {
    class Call(val ex: HttpExchange, val path: String, val params: Map<String, String>, val body: String) {
        val method: String get() = ex.requestMethod
        fun header(name: String): String? = ex.requestHeaders.getFirst(name)
        fun json(): JSONObject = if (body.isBlank()) JSONObject() else JSONObject(body)
    }

    /** Answers the call: status and body bytes (text is sent as UTF-8), and the content type. */
    class Reply(val status: Int, val bytes: ByteArray, val type: String = "application/json; charset=utf-8")

    abstract fun handle(c: Call): Reply

    override fun handle(ex: HttpExchange) {
        val reply = try {
            val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val params = parse(ex.requestURI.rawQuery) +
                (if (ex.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) parse(raw) else emptyMap())
            handle(Call(ex, ex.requestURI.path.removePrefix(ex.httpContext.path), params, raw))
        } catch (e: Exception) {
            text(500, e.toString())
        }
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        ex.responseBody.use { it.write(reply.bytes) }
    }

    companion object {
        fun parse(q: String?): Map<String, String> = q.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            val k = if (i < 0) it else it.substring(0, i)
            URLDecoder.decode(k, "UTF-8") to (if (i < 0) "" else URLDecoder.decode(it.substring(i + 1), "UTF-8"))
        }
        fun json(o: Any, status: Int = 200) = Reply(status, o.toString().toByteArray())
        fun text(status: Int, s: String, type: String = "text/plain; charset=utf-8") = Reply(status, s.toByteArray(), type)
        fun notFound(c: Call) = text(404, "no route ${c.method} ${c.path}")
    }
}
