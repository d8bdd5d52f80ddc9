// Stand-ins for the three servers the app calls and that can't be had here: the forecast API
// (ForecastApi), the places search (PlacesSearch) and the weather map tiles (MapTiles). One HTTP
// server on 127.0.0.1 serves all three, and start() points the app's URL settings at it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velrabex.simpleweather.Clients.CitySearchClient;
import com.velrabex.simpleweather.Clients.WeatherClient;
import com.velrabex.simpleweather.Misc.TranslucentUrlTileProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class StandIns {

    private static HttpServer server;
    /**
     * Every path asked for, in order, so that a run can tell what the app fetched.
     */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Starts the server once per process and points the app at it; returns its base address.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/forecast/", new Handler(new ForecastApi()));
            server.createContext("/v1/", new Handler(new PlacesSearch()));
            server.createContext("/map/", new Handler(new MapTiles()));
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        WeatherClient.URL = base + "/forecast/KEY/";
        CitySearchClient.YAHOO_GEO_URL = base + "/v1";
        TranslucentUrlTileProvider.TILE_URL = base;
        return base;
    }

    /**
     * What each stand-in answers: a status, a content type and a body.
     */
    interface Service {
        Reply answer(String rawPath, String query);
    }

    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static class Handler implements HttpHandler {
        private final Service service;

        Handler(Service service) {
            this.service = service;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String rawPath = exchange.getRequestURI().getRawPath();
            requests.add(rawPath);
            Reply reply;
            try {
                reply = service.answer(rawPath, exchange.getRequestURI().getRawQuery());
            } catch (RuntimeException e) {
                reply = new Reply(400, "text/plain", String.valueOf(e.getMessage()).getBytes("UTF-8"));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            // The JDK server treats a length of 0 as a body of unknown length and sends it
            // chunked, and -1 as no body at all. Every reply built here has a non-empty body,
            // because even a null message becomes "null".
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        }
    }
}
