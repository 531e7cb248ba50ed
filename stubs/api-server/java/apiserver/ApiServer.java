/*
 * Stand-in for the app's API server, which is not part of this project: a small HTTP server on loopback
 * plus a UDP echo on port 4000 for the servers it lists. Start: java stubs/api-server/java/apiserver/ApiServer.java
 * [--port 8080] [--need-phone], then point the app at it with -Dgreenvpn.api.host=http://127.0.0.1:8080.
 *
 * GET  /v5/create-user?app_version=V    -> {"error_code":0,"user_id":"u1"}
 * GET  /v5/server-list?user_id=U&tag=T  -> {"error_code":0,"password":P,"method":M,"need_phone":0|1,"free_connect":2,
 *                                           "servers":[{"id":1,"ip":"127.0.0.1","country":C,"city":C,"icon":"us"},...]}
 *                                          {"error_code":1} for an unknown user
 * POST /v5/get_phone_number (user_id, phone)  -> {"error_code":0}, or 1 when either is missing
 * POST /v5/connect-record, /v5/ad-record (user_id, event, ...) -> {"error_code":0}; each record is printed
 * Every listed server echoes UDP on port 4000 except Frankfurt (127.0.0.4), which shows a bad signal.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer {
    static final String[][] SERVERS = {
            {"1", "127.0.0.1", "United States", "New York", "us"},
            {"2", "127.0.0.2", "United States", "Los Angeles", "us"},
            {"3", "127.0.0.3", "United Kingdom", "London", "gb"},
            {"4", "127.0.0.4", "Germany", "Frankfurt", "de"},
            {"5", "127.0.0.5", "Japan", "Tokyo", "jp"},
            {"6", "127.0.0.6", "Singapore", "Singapore", "sg"},
    };
    public static final String SILENT_IP = "127.0.0.4";
    private static boolean echoStarted = false;

    public volatile boolean needPhone;
    public final List<String> records = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> users = Collections.synchronizedSet(new HashSet<>());
    private final HttpServer http;

    private ApiServer(int port, boolean needPhone) throws IOException {
        this.needPhone = needPhone;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/v5/create-user", ex -> {
            String id = "u" + (users.size() + 1) + "-" + System.nanoTime() % 100000;
            users.add(id);
            answer(ex, "{\"error_code\":0,\"user_id\":\"" + id + "\"}");
        });
        http.createContext("/v5/server-list", ex -> {
            if (!users.contains(params(ex.getRequestURI().getRawQuery()).get("user_id"))) {
                answer(ex, "{\"error_code\":1,\"msg\":\"unknown user\"}");
                return;
            }
            StringBuilder list = new StringBuilder();
            for (String[] s : SERVERS) {
                list.append(list.length() == 0 ? "" : ",").append(String.format(
                        "{\"id\":%s,\"ip\":\"%s\",\"country\":\"%s\",\"city\":\"%s\",\"icon\":\"%s\"}",
                        (Object[]) s));
            }
            answer(ex, "{\"error_code\":0,\"password\":\"stub-password\",\"method\":\"aes-256-gcm\",\"need_phone\":"
                    + (this.needPhone ? 1 : 0) + ",\"free_connect\":2,\"servers\":[" + list + "]}");
        });
        http.createContext("/v5/get_phone_number", ex -> {
            Map<String, String> p = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean ok = !p.getOrDefault("user_id", "").isEmpty() && !p.getOrDefault("phone", "").isEmpty();
            System.out.println("phone " + p);
            answer(ex, "{\"error_code\":" + (ok ? 0 : 1) + "}");
        });
        for (String path : new String[]{"/v5/connect-record", "/v5/ad-record"}) {
            http.createContext(path, ex -> {
                String record = path + " " + params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                records.add(record);
                System.out.println("record " + record);
                answer(ex, "{\"error_code\":0}");
            });
        }
        http.start();
    }

    public static synchronized ApiServer start(int port, boolean needPhone) throws IOException {
        ApiServer server = new ApiServer(port, needPhone);
        if (!echoStarted) {
            echoStarted = true;
            for (String[] s : SERVERS) {
                if (!s[1].equals(SILENT_IP)) {
                    startEcho(s[1]);
                }
            }
        }
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static void startEcho(String ip) {
        try {
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ip), 4000));
            Thread thread = new Thread(() -> {
                byte[] buffer = new byte[4096];
                while (true) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        socket.send(packet);
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            System.out.println("no UDP echo on " + ip + ":4000: " + e.getMessage());
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        boolean needPhone = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--need-phone")) {
                needPhone = true;
            }
        }
        System.out.println("API server on " + start(port, needPhone).url());
    }
}
