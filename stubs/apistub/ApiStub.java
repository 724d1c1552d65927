// Stand-in for the course API server, which can't be had here: an in-memory HTTP server on 127.0.0.1,
// seeded by its caller, answering what UdemyAPI.UdemyAPIClient asks from that data.
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;

public class ApiStub {

    private record User(long id, String email, String token, boolean fraud, Set<Long> courseIds,
                        Set<Long> completedLectureIds) {
        Map<String, Object> json() {
            return Map.of("id", id, "email", email);
        }
    }

    private final Map<Long, User> users = new HashMap<>();
    private final Map<Long, Object> courses = new HashMap<>();
    private HttpServer server;

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addUser(long id, String email, String token, boolean fraud) {
        users.put(id, new User(id, email, token, fraud, new LinkedHashSet<>(), new LinkedHashSet<>()));
    }

    public synchronized void addCourse(long id, String json) {
        courses.put(id, new JsonParser().parse(json));
    }

    public synchronized void enrol(long userId, long courseId) {
        users.get(userId).courseIds.add(courseId);
    }

    public synchronized boolean isCompleted(long userId, long lectureId) {
        return users.get(userId).completedLectureIds.contains(lectureId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        User user = users.values().stream().filter(u -> ("Bearer " + u.token).equals(auth)).findAny().orElse(null);
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String[] parts = path.split("/");
        Object body = null;
        if (user == null) {
            body = 405;
        } else if (path.equals("/users/me")) {
            body = user.json();
        } else if (path.equals("/users/me/uservoice-sso")) {
            body = Integer.toHexString((user.id + user.email).hashCode());
        } else if (path.equals("/users/me/courses")) {
            List<Object> list = user.courseIds.stream().map(courses::get).toList();
            body = query == null ? Map.of("courses", list) : Map.of("pagination", Map.of("total", list.size()),
                    "courses", list.subList(0, Math.min(list.size(), Integer.parseInt(query.substring(10)))));
        } else if (parts[1].equals("fraud-users")) {
            User asked = users.get(Long.valueOf(parts[2]));
            body = asked != null && asked.fraud ? asked.json() : null;
        } else if (parts[1].equals("courses")) {
            body = courses.get(Long.valueOf(parts[2]));
        } else if (parts[1].equals("lectures")) {
            if (new String(exchange.getRequestBody().readAllBytes()).equals("completed=true")) {
                body = user.completedLectureIds.add(Long.valueOf(parts[2]));
            }
        }
        byte[] bytes = new Gson().toJson(body).getBytes();
        exchange.sendResponseHeaders(user == null ? 405 : body == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
