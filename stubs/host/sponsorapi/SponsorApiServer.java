// Stand-in for the sponsor API server (POST /api/sponsor_app.php with a form field pname): a
// small HTTP server on this machine's loopback address that answers from its own data file, a
// JSON object that maps each package name to its config, and {"Success":"False"} for a package
// it doesn't hold. The splash's ApiClient.apiUrl and ActivityMoreApps.appsUrl are pointed at url().
package sponsorapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SponsorApiServer {

    public static final String PATH = "/api/sponsor_app.php";

    private final File dataFile;
    private final HttpServer server;

    /** Binds a free port; connections wait in the backlog until start(). */
    public SponsorApiServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::answer);
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + PATH;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String packageName = "";
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (field.startsWith("pname=")) {
                packageName = URLDecoder.decode(field.substring(6), StandardCharsets.UTF_8);
            }
        }
        JSONObject config;
        try {
            config = new JSONObject(Files.readString(dataFile.toPath())).optJSONObject(packageName);
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile, e);
        }
        byte[] body = (config != null ? config.toString() : "{\"Success\":\"False\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
