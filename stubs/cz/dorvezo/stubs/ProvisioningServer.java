package cz.dorvezo.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the provisioning server: serves the files of a folder over HTTP on this machine
 * (a provisioning XML per login code, theme zips); an unknown path answers 404.
 */
public class ProvisioningServer implements AutoCloseable {
    private final HttpServer mServer;

    public ProvisioningServer(Path folder) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(folder) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    /**
     * @return the server's address, e.g. http://localhost:PORT/
     */
    public String url() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
