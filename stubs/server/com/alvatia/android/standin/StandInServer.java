// Stand-in for the app's backend server (JSON API, article and transcript pages, images, video configs and streams).
package com.alvatia.android.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    private static final List<String> LANGS = Arrays.asList("en", "ru", "es", "fr", "de", "zh-H", "it", "pt", "ar", "ja");
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    private static final Pattern PAGE = Pattern.compile("/(articles|transcripts)/(\\d+)\\.html");
    private static final Pattern IMAGE = Pattern.compile("(/api)?/images/[\\w-]+\\.png");
    private static final Pattern VIMEO = Pattern.compile("/vimeo/video/(\\w+)/config");
    private static final Pattern MEDIA = Pattern.compile("/media/(\\w+)-(360p|720p)\\.mp4");

    static class User { int id; String name, email, pass, interface_lang = "en", repeats = "1", premium = "0"; boolean course; int lesson = 1; }
    static class Exercise { int id, user; String title, created; JsonArray words; }
    static class Topic { int id; List<String> names; }
    static class Group { int id; String tab, image; List<String> names; List<Topic> topics; }
    static class TopicWords { String topic; Map<String, List<String>> words; }
    static class Article { int id; String title, subtitle, description, body; }
    static class Course { String description; }
    static class Lesson { int id; String title, description, text, video, song, record; JsonObject dragndrop; }
    static class Data {
        List<User> users; List<Exercise> exercises; JsonArray labels; List<Group> groups; List<TopicWords> topicWords;
        List<Article> articles; Course course; List<Lesson> lessons;
    }

    private final HttpServer server;
    private final Data data;
    private final JsonArray words = new JsonArray();
    private int nextUserId = 1, nextExerciseId = 1;

    private StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("stand_in_data.json")) {
            data = new Gson().fromJson(new InputStreamReader(in, UTF_8), Data.class);
        }
        for (User u : data.users) nextUserId = Math.max(nextUserId, u.id + 1);
        for (Exercise e : data.exercises) nextExerciseId = Math.max(nextExerciseId, e.id + 1);
        for (TopicWords t : data.topicWords) {
            List<String> learn = t.words.get("learn");
            for (int i = 0; i < learn.size(); i++) {
                JsonObject w = new JsonObject();
                w.addProperty("id", words.size() + 1);
                w.addProperty("topic", t.topic);
                w.addProperty("learn", learn.get(i));
                w.addProperty("recognize", learn.get(i));
                for (String lang : LANGS.subList(1, LANGS.size())) w.addProperty(lang, t.words.get(lang).get(i));
                words.add(w);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server on http://127.0.0.1:" + s.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            Map<String, String> p = params(ex);
            JsonObject reply;
            synchronized (this) {
                reply = route(path, p, base);
            }
            if (reply != null) {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
            } else {
                serveFile(ex, path, base);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject route(String path, Map<String, String> p, String base) {
        switch (path) {
            case "/api/interface_lang.php": return ok("Labels", data.labels);
            case "/api/register.php": return register(p);
            case "/api/lang_set.php": return langSet(p);
            case "/api/login.php": return login(p);
            case "/api/settings.php": return settings(p);
            case "/api/premium.php": return premium(p);
            case "/api/get_groups.php": return groups("1");
            case "/api/get_phrases.php": return groups("2");
            case "/api/get_synonyms.php": return groups("3");
            case "/api/get_words.php":
            case "/api/get_words_free.php": return words(p);
            case "/api/articles/get_articles.php": return articles(base);
            case "/api.vocab/get_exercises.php": return exercises(p);
            case "/api/set_exercise.php": return setExercise(p);
            case "/api/update_exercise.php": return updateExercise(p);
            case "/api.vocab/course/get_course.php": return course(base);
            case "/api.vocab/course_status.php": return courseStatus(p);
            case "/api.vocab/course_purch.php": return coursePurchase(p);
            case "/api.vocab/user_lesson.php": return userLesson(p);
            case "/api/complete_lesson.php": return completeLesson(p);
            case "/api/course/get_lessons.php": return lessons(base);
            default: return null;
        }
    }

    private JsonObject register(Map<String, String> p) {
        String name = p.getOrDefault("name", "").trim(), email = p.getOrDefault("email", "").trim(), pass = p.getOrDefault("pass", "");
        if (name.isEmpty() || email.isEmpty() || pass.isEmpty()) return fail("Name, e-mail and password are required.");
        if (byEmail(email) != null) return fail("This e-mail is already registered.");
        User u = new User();
        u.id = nextUserId++;
        u.name = name;
        u.email = email;
        u.pass = pass;
        data.users.add(u);
        return ok("User", userJson(u));
    }

    private JsonObject langSet(Map<String, String> p) {
        User u = user(p.get("id"));
        if (u == null) return fail("Unknown user.");
        if (!LANGS.contains(p.get("native"))) return fail("Unknown language.");
        u.interface_lang = p.get("native");
        return ok();
    }

    private JsonObject login(Map<String, String> p) {
        User u = byEmail(p.getOrDefault("email", "").trim());
        if (u == null || !u.pass.equals(p.get("pass"))) return fail("Wrong e-mail or password.");
        return ok("User", userJson(u));
    }

    private JsonObject settings(Map<String, String> p) {
        User u = user(p.get("user"));
        if (u == null) return fail("Unknown user.");
        if (p.containsKey("passOld")) {
            if (!u.pass.equals(p.get("passOld"))) return fail("The old password is wrong.");
            if (p.getOrDefault("pass", "").isEmpty()) return fail("The new password must not be empty.");
            u.pass = p.get("pass");
            return ok();
        }
        String name = p.getOrDefault("name", u.name).trim(), lang = p.getOrDefault("lang", u.interface_lang);
        int repeats = num(p.getOrDefault("repeats", u.repeats));
        if (name.isEmpty()) return fail("The name must not be empty.");
        if (!LANGS.contains(lang)) return fail("Unknown language.");
        if (repeats < 1 || repeats > 5) return fail("Repetitions must be between 1 and 5.");
        u.name = name;
        u.interface_lang = lang;
        u.repeats = String.valueOf(repeats);
        return ok("User", userJson(u));
    }

    private JsonObject premium(Map<String, String> p) {
        User u = user(p.get("user"));
        if (u == null) return fail("Unknown user.");
        if (!"1".equals(p.get("premium"))) return fail("Nothing to change.");
        u.premium = "1";
        JsonObject o = ok();
        o.addProperty("Message", "You are premium now.");
        return o;
    }

    private JsonObject groups(String tab) {
        JsonArray out = new JsonArray();
        for (Group g : data.groups) {
            if (!g.tab.equals(tab)) continue;
            JsonObject go = named(g.id, g.names);
            go.addProperty("image", g.image);
            go.addProperty("tab", g.tab);
            JsonArray topics = new JsonArray();
            for (Topic t : g.topics) {
                JsonObject to = named(t.id, t.names);
                to.addProperty("group", String.valueOf(g.id));
                topics.add(to);
            }
            go.add("Topics", topics);
            out.add(go);
        }
        return ok("Groups", out);
    }

    private JsonObject words(Map<String, String> p) {
        String topic = p.getOrDefault("topic", "");
        JsonArray out = new JsonArray();
        for (JsonElement w : words) {
            if (topic.isEmpty() || num(topic) == num(w.getAsJsonObject().get("topic").getAsString())) out.add(w);
        }
        return ok("Words", out);
    }

    private JsonObject articles(String base) {
        JsonArray out = new JsonArray();
        for (Article a : data.articles) {
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.addProperty("title", a.title);
            o.addProperty("subtitle", a.subtitle);
            o.addProperty("description", a.description);
            o.addProperty("image", base + "/images/blog" + a.id + ".png");
            o.addProperty("data_url", base + "/articles/" + a.id + ".html");
            out.add(o);
        }
        return ok("Blogs", out);
    }

    private JsonObject exercises(Map<String, String> p) {
        User u = user(p.get("user"));
        if (u == null) return fail("Unknown user.");
        JsonArray out = new JsonArray();
        for (Exercise e : data.exercises) {
            if (e.user != u.id) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", e.id);
            o.addProperty("title", e.title);
            o.addProperty("created", e.created);
            o.add("words", e.words);
            out.add(o);
        }
        return ok("Exercises", out);
    }

    private JsonObject setExercise(Map<String, String> p) {
        User u = user(p.get("user"));
        if (u == null) return fail("Unknown user.");
        String title = p.getOrDefault("title", "").trim();
        JsonArray ws = exerciseWords(p.get("words"));
        if (title.isEmpty() || ws == null) return fail("An exercise needs a title and a list of words.");
        Exercise e = new Exercise();
        e.id = nextExerciseId++;
        e.user = u.id;
        e.title = title;
        e.created = LocalDate.now().toString();
        e.words = ws;
        data.exercises.add(e);
        return ok();
    }

    private JsonObject updateExercise(Map<String, String> p) {
        User u = user(p.get("user"));
        Exercise e = null;
        for (Exercise x : data.exercises) if (u != null && x.user == u.id && x.id == num(p.get("id_ex"))) e = x;
        if (e == null) return fail("Unknown exercise.");
        if ("1".equals(p.get("remove"))) {
            data.exercises.remove(e);
            return ok();
        }
        String title = p.getOrDefault("title", "").trim();
        JsonArray ws = exerciseWords(p.get("words"));
        if (title.isEmpty() || ws == null) return fail("An exercise needs a title and a list of words.");
        e.title = title;
        e.words = ws;
        return ok();
    }

    private JsonObject course(String base) {
        JsonObject c = new JsonObject();
        c.addProperty("lessons", data.lessons.size());
        c.addProperty("description", data.course.description);
        c.addProperty("image", base + "/images/course.png");
        return ok("course", c);
    }

    private JsonObject courseStatus(Map<String, String> p) {
        User u = user(p.get("user"));
        if (u == null) return fail("Unknown user.");
        JsonObject o = ok();
        o.addProperty("Return", u.course ? "TRUE" : "FALSE");
        return o;
    }

    private JsonObject coursePurchase(Map<String, String> p) {
        User u = user(p.get("user"));
        if (u == null) return fail("Unknown user.");
        if (!"1".equals(p.get("course_purchase"))) return fail("Nothing to change.");
        u.course = true;
        return ok();
    }

    private JsonObject userLesson(Map<String, String> p) {
        User u = user(p.get("id"));
        if (u == null) return fail("Unknown user.");
        JsonObject o = ok();
        o.addProperty("Lesson", String.valueOf(u.lesson));
        return o;
    }

    private JsonObject completeLesson(Map<String, String> p) {
        User u = user(p.get("id"));
        if (u == null) return fail("Unknown user.");
        int lesson = num(p.get("lesson"));
        if (lesson < 1 || lesson > data.lessons.size() + 1) return fail("Unknown lesson.");
        u.lesson = lesson;
        return ok();
    }

    private JsonObject lessons(String base) {
        JsonArray out = new JsonArray();
        for (Lesson l : data.lessons) {
            JsonObject o = new JsonObject();
            o.addProperty("id", l.id);
            o.addProperty("title", l.title);
            o.addProperty("description", l.description);
            o.addProperty("transcript", base + "/transcripts/" + l.id + ".html");
            o.addProperty("image", base + "/images/lesson" + l.id + ".png");
            o.addProperty("song_preview", base + "/images/song" + l.id + ".png");
            o.addProperty("song", l.song);
            o.addProperty("video", l.video);
            o.addProperty("record", l.record);
            o.add("dragndrop", l.dragndrop);
            out.add(o);
        }
        return ok("Lessons", out);
    }

    private void serveFile(HttpExchange ex, String path, String base) throws IOException {
        Matcher page = PAGE.matcher(path), vimeo = VIMEO.matcher(path), media = MEDIA.matcher(path);
        String html = page.matches() ? page(page.group(1), num(page.group(2))) : null;
        String videoId = vimeo.matches() ? vimeo.group(1) : media.matches() ? media.group(1) : "";
        Lesson lesson = lessonOfVideo(videoId);
        if (IMAGE.matcher(path).matches()) {
            send(ex, 200, "image/png", PNG);
        } else if (html != null) {
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
        } else if (lesson != null && vimeo.matches()) {
            JsonObject streams = new JsonObject();
            streams.addProperty("360p", base + "/media/" + videoId + "-360p.mp4");
            streams.addProperty("720p", base + "/media/" + videoId + "-720p.mp4");
            JsonObject o = new JsonObject();
            o.addProperty("id", videoId);
            o.addProperty("title", lesson.title + (videoId.equals(lesson.song) ? " (song)" : " (video)"));
            o.add("streams", streams);
            send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(UTF_8));
        } else if (lesson != null) {
            send(ex, 200, "video/mp4", MP4);
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(UTF_8));
        }
    }

    private String page(String kind, int id) {
        if (kind.equals("articles")) {
            for (Article a : data.articles) if (a.id == id) return html(a.title, "<h3>" + a.subtitle + "</h3><p>" + a.body + "</p>");
        } else {
            for (Lesson l : data.lessons) if (l.id == id) return html(l.title, "<p>" + l.text + "</p>");
        }
        return null;
    }

    private Lesson lessonOfVideo(String id) {
        for (Lesson l : data.lessons) if (id.equals(l.video) || id.equals(l.song)) return l;
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private User user(String id) {
        for (User u : data.users) if (u.id == num(id)) return u;
        return null;
    }

    private User byEmail(String email) {
        for (User u : data.users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("interface_lang", u.interface_lang);
        o.addProperty("repeats", u.repeats);
        o.addProperty("premium", u.premium);
        return o;
    }

    private static JsonObject named(int id, List<String> names) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        for (int i = 0; i < LANGS.size(); i++) o.addProperty(LANGS.get(i), names.get(i));
        return o;
    }

    private static JsonArray exerciseWords(String json) {
        try {
            JsonArray out = new JsonArray();
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject w = e.getAsJsonObject(), o = new JsonObject();
                o.addProperty("id", out.size() + 1);
                o.addProperty("learn", w.get("learn").getAsString());
                o.addProperty("native", w.get("native").getAsString());
                out.add(o);
            }
            return out;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("Status", 200);
        o.addProperty("Message", "Success");
        return o;
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value.deepCopy());
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", 500);
        o.addProperty("Message", message);
        return o;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
        return p;
    }

    private static void parse(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
