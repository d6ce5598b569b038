package localserver

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.file.Files

/** Starts the local server's storage handlers on a free port of this machine. */
class TestServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val base = "http://127.0.0.1:${server.address.port}"
    val dir = Files.createTempDirectory("server").toFile()

    init {
        StorageHandlers(dir, base).register(server)
        server.start()
    }

    override fun close() = server.stop(0)
}
