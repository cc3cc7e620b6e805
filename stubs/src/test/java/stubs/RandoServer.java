/*
 * Stand-in for the Rando web service, which these machines can't reach, and for the static map
 * renderer LocationView downloads from. A small in-memory server on the JDK's own HTTP server:
 * users and tokens, counts, push id, sign out, multipart photo upload, next, received and sent
 * lists a page at a time with ETags, delete, flag and block, the photos it hands out as URLs, and
 * plain PNG maps of the asked size (reached through the JVM's http.proxyHost/http.proxyPort).
 * Start it with start(0) from a test, or with main() from the README's command.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class RandoServer {

    public static final int PAGE_SIZE = 10;

    public static final class User {
        public final String id;
        public final String email;
        final String password;
        public String token;
        public String pushId;
        public final Set<String> blocked = new HashSet<>();

        User(String id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }
    }

    public static final class Rando {
        public final int id;
        public final User sender;
        final byte[] jpeg;
        public final Double sentLongitude;
        public final Double sentLatitude;
        public User recipient;
        Double readLongitude;
        Double readLatitude;
        long updatedAt = System.currentTimeMillis();
        public boolean deletedBySender;
        public boolean deletedByRecipient;
        public boolean flagged;

        Rando(int id, User sender, byte[] jpeg, Double longitude, Double latitude) {
            this.id = id;
            this.sender = sender;
            this.jpeg = jpeg;
            this.sentLongitude = longitude;
            this.sentLatitude = latitude;
        }
    }

    /** Every request seen, as "METHOD /path", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, User> usersByEmail = new LinkedHashMap<>();
    public final List<Rando> randos = new ArrayList<>();
    /** Sizes ("WxH") of the maps asked for. */
    public final List<String> maps = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public static RandoServer start(int port) throws IOException {
        RandoServer stand = new RandoServer();
        stand.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stand.server.createContext("/", stand::handle);
        stand.server.start();
        return stand;
    }

    /** Points the app's API and the static map requests at this server. */
    public void pointAppHere() {
        System.setProperty("rando.api.url", baseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("rando.api.url");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public synchronized User signUp(String email, String password) {
        User user = new User(Integer.toString(usersByEmail.size() + 1), email, password);
        user.token = UUID.randomUUID().toString();
        usersByEmail.put(email, user);
        return user;
    }

    public synchronized Rando upload(User sender, byte[] jpeg, Double longitude, Double latitude) {
        Rando rando = new Rando(randos.size() + 1, sender, jpeg, longitude, latitude);
        randos.add(rando);
        return rando;
    }

    public synchronized User user(String email) {
        return usersByEmail.get(email);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        requests.add(method + " " + path);
        try {
            if (path.equals("/maps/api/staticmap")) {
                map(exchange, query.get("size"));
                return;
            }
            Matcher photo = Pattern.compile("/photos/(\\d+)").matcher(path);
            if (photo.matches()) {
                Rando rando = randos.get(Integer.parseInt(photo.group(1)) - 1);
                send(exchange, 200, "image/jpeg", rando.jpeg);
                return;
            }
            if (method.equals("POST") && path.equals("/users")) {
                signUpRequest(exchange, form(new String(body, StandardCharsets.UTF_8)));
                return;
            }
            if (method.equals("POST") && path.equals("/users/sign_in")) {
                Map<String, String> params = form(new String(body, StandardCharsets.UTF_8));
                User user = usersByEmail.get(params.get("user[email]"));
                if (user == null || !user.password.equals(params.get("user[password]"))) {
                    json(exchange, 401, "{\"error\":\"Invalid email or password.\"}");
                } else {
                    user.token = UUID.randomUUID().toString();
                    json(exchange, 200, login(user));
                }
                return;
            }
            User user = byToken(query.get("auth_token"));
            if (user == null) {
                json(exchange, 401, "{\"error\":\"You need to sign in.\"}");
                return;
            }
            if (method.equals("GET") && path.equals("/users/me")) {
                cached(exchange, details(user));
                return;
            }
            if (method.equals("DELETE") && path.equals("/users/sign_out")) {
                user.token = null;
                send(exchange, 200, "application/json", new byte[0]);
                return;
            }
            Matcher own = Pattern.compile("/users/([^/]+)/(.+)").matcher(path);
            if (!own.matches() || !own.group(1).equals(user.id)) {
                json(exchange, 403, "{\"error\":\"Not yours.\"}");
                return;
            }
            userRequest(exchange, method, own.group(2), user, query, body);
        } catch (RuntimeException e) {
            json(exchange, 500, "{\"error\":" + quote(String.valueOf(e)) + "}");
        }
    }

    private void signUpRequest(HttpExchange exchange, Map<String, String> params) throws IOException {
        String email = params.getOrDefault("user[email]", "");
        String password = params.getOrDefault("user[password]", "");
        List<String> errors = new ArrayList<>();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.add("\"email\":[\"is invalid\"]");
        } else if (usersByEmail.containsKey(email)) {
            errors.add("\"email\":[\"has already been taken\"]");
        }
        if (password.length() < 6) {
            errors.add("\"password\":[\"is too short (minimum is 6 characters)\"]");
        } else if (!password.equals(params.get("user[password_confirmation]"))) {
            errors.add("\"password_confirmation\":[\"doesn't match Password\"]");
        }
        if (!errors.isEmpty()) {
            json(exchange, 422, "{" + String.join(",", errors) + "}");
        } else {
            json(exchange, 200, login(signUp(email, password)));
        }
    }

    private void userRequest(HttpExchange exchange, String method, String rest, User user,
            Map<String, String> query, byte[] body) throws IOException {
        Matcher list = Pattern.compile("(received|sent)").matcher(rest);
        Matcher delivery = Pattern.compile("deliveries/(\\d+)(/flag)?").matcher(rest);
        if (method.equals("GET") && list.matches()) {
            boolean received = list.group(1).equals("received");
            List<Rando> items = new ArrayList<>();
            for (Rando rando : randos) {
                if (received ? rando.recipient == user && !rando.deletedByRecipient
                        : rando.sender == user && !rando.deletedBySender) {
                    items.add(rando);
                }
            }
            Collections.reverse(items);
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            StringBuilder array = new StringBuilder("[");
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(items.size(), page * PAGE_SIZE); i++) {
                array.append(array.length() > 1 ? "," : "").append(randoJson(items.get(i)));
            }
            cached(exchange, array.append("]").toString());
        } else if (method.equals("POST") && rest.equals("push_id")) {
            user.pushId = form(new String(body, StandardCharsets.UTF_8)).get("push_id");
            json(exchange, 201, "{}");
        } else if (method.equals("POST") && rest.equals("deliveries")) {
            Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            byte[] image = parts.get("delivery[photo_attributes][image]");
            if (image == null || image.length == 0) {
                json(exchange, 422, "{\"photo\":[\"can't be blank\"]}");
                return;
            }
            Rando rando = upload(user, image, number(parts.get("delivery[geopoints_attributes][][longitude]")),
                number(parts.get("delivery[geopoints_attributes][][latitude]")));
            json(exchange, 201, randoJson(rando));
        } else if (method.equals("PUT") && rest.equals("next")) {
            Map<String, String> params = form(new String(body, StandardCharsets.UTF_8));
            for (Rando rando : randos) {
                if (rando.recipient == null && rando.sender != user && !user.blocked.contains(rando.sender.id)) {
                    rando.recipient = user;
                    rando.readLongitude = number(params.get("longitude"));
                    rando.readLatitude = number(params.get("latitude"));
                    rando.updatedAt = System.currentTimeMillis();
                    json(exchange, 200, randoJson(rando));
                    return;
                }
            }
            json(exchange, 404, "{\"error\":\"No Rando is waiting.\"}");
        } else if (delivery.matches()) {
            int id = Integer.parseInt(delivery.group(1));
            Rando rando = id >= 1 && id <= randos.size() ? randos.get(id - 1) : null;
            boolean flag = delivery.group(2) != null;
            if (rando == null || (rando.recipient != user && (flag || rando.sender != user))) {
                json(exchange, 404, "{\"error\":\"Not found.\"}");
            } else if (flag && method.equals("PUT")) {
                rando.flagged = true;
                rando.deletedByRecipient = true;
                if ("1".equals(query.get("block"))) {
                    user.blocked.add(rando.sender.id);
                }
                json(exchange, 200, "{}");
            } else if (!flag && method.equals("DELETE")) {
                if (rando.recipient == user) {
                    rando.deletedByRecipient = true;
                } else {
                    rando.deletedBySender = true;
                }
                send(exchange, 200, "application/json", new byte[0]);
            } else {
                json(exchange, 405, "{\"error\":\"Method not allowed.\"}");
            }
        } else {
            json(exchange, 404, "{\"error\":\"Not found.\"}");
        }
    }

    private User byToken(String token) {
        for (User user : usersByEmail.values()) {
            if (token != null && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    private static String login(User user) {
        return "{\"id\":" + quote(user.id) + ",\"authentication_token\":" + quote(user.token) + "}";
    }

    private String details(User user) {
        int sent = 0;
        int received = 0;
        int visibleSent = 0;
        int visibleReceived = 0;
        for (Rando rando : randos) {
            sent += rando.sender == user ? 1 : 0;
            received += rando.recipient == user ? 1 : 0;
            visibleSent += rando.sender == user && !rando.deletedBySender ? 1 : 0;
            visibleReceived += rando.recipient == user && !rando.deletedByRecipient ? 1 : 0;
        }
        return "{\"email\":" + quote(user.email)
            + ",\"number_of_randos_to_receive\":" + Math.max(0, sent - received)
            + ",\"number_of_received_randos\":" + visibleReceived
            + ",\"number_of_randos_to_send\":" + Math.max(0, received - sent)
            + ",\"number_of_sent_randos\":" + visibleSent + "}";
    }

    private String randoJson(Rando rando) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String url = quote(baseUrl() + "photos/" + rando.id);
        StringBuilder points = new StringBuilder();
        if (rando.sentLongitude != null && rando.sentLatitude != null) {
            points.append(geopoint(rando.sentLongitude, rando.sentLatitude, "sent"));
        }
        if (rando.readLongitude != null && rando.readLatitude != null) {
            points.append(points.length() > 0 ? "," : "").append(geopoint(rando.readLongitude, rando.readLatitude, "read"));
        }
        return "{\"id\":" + rando.id + ",\"photo\":{\"urls\":{\"standard\":" + url + ",\"retina\":" + url
            + "}},\"geopoints\":[" + points + "],\"updated_at\":" + quote(format.format(new Date(rando.updatedAt))) + "}";
    }

    private static String geopoint(double longitude, double latitude, String source) {
        return "{\"longitude\":" + longitude + ",\"latitude\":" + latitude + ",\"source\":\"" + source + "\"}";
    }

    /** Answers 304 when the client already holds this body's ETag. */
    private static void cached(HttpExchange exchange, String body) throws IOException {
        String etag = "\"" + Integer.toHexString(body.hashCode()) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
        } else {
            json(exchange, 200, body);
        }
    }

    /**
     * Unlike the static map service, which renders a real map for the requested center, zoom and
     * markers, this fills the whole image with one flat color. It reads only the size parameter,
     * records it in maps and ignores every other query parameter.
     */
    private void map(HttpExchange exchange, String size) throws IOException {
        maps.add(size);
        String[] sides = size.split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(sides[0]), Integer.parseInt(sides[1]),
            BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xA5D6A7));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    /** Splits a multipart/form-data body into its parts by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                parts.put(name.group(1), content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Double number(String text) {
        return text == null || text.isEmpty() ? null : Double.valueOf(text);
    }

    private static Double number(byte[] text) {
        return text == null ? null : number(new String(text, StandardCharsets.UTF_8));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws Exception {
        RandoServer stand = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Rando web service stand-in at " + stand.baseUrl()
            + " (static maps at the same port through http.proxyHost)");
        Thread.currentThread().join();
    }
}
