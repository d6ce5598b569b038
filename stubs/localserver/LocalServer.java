package localserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own servers on this machine: one HTTP server bound to 127.0.0.1 on the
 * given port (0: a free one), with one handler class per server part, each registering its paths.
 * The app's base URLs point at it when the system property piccut.server holds its address
 * ({@link #base}); see com.fenlatra.net.ServerHost. Run: {@code main [port [data dir]]}.
 */
public final class LocalServer implements AutoCloseable {
    /** The config files shipped for /configs/mob and /remoteconfig. */
    public static final String CONFIG_FILE = "stubs/localserver/configs-mob.json";
    public static final String REMOTE_CONFIG_FILE = "stubs/localserver/remote-config.json";

    public final HttpServer server;
    public final String base;
    public final File dir;
    /** The push backend's tokens and status reports. */
    public final PushHandlers push = new PushHandlers();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public LocalServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        new ConfigHandlers(new File(CONFIG_FILE), new File(REMOTE_CONFIG_FILE)).register(server);
        new CatalogueHandlers(base).register(server);
        new StorageHandlers(dir, base).register(server);
        new StatsHandlers(dir).register(server);
        new EditorHandlers(dir).register(server);
        push.register(server);
        server.setExecutor(executor);
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        File dir = new File(args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir") + "/piccut-server");
        LocalServer local = new LocalServer(port, dir);
        System.out.println("local server at " + local.base + " (files in " + dir + ")");
    }
}
