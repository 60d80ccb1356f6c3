/*
 * The reader's endpoints of the backend stand-in (BackendServer): book packages, bookmarks and
 * last-read locations, blog articles and course items, from seed_reader.json. A book package is
 * served to a user whose library holds the book, as the app stores it: a zip of package.json (the book's title and documents, one per
 * PDF page) and book.pdf, base64-encoded in the JSON answer.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ReaderRoutes {
    private final BackendServer s;

    private ReaderRoutes(BackendServer s) {
        this.s = s;
    }

    static void register(BackendServer s) {
        ReaderRoutes r = new ReaderRoutes(s);
        s.route("GET", "books/([^/]+)/package", r::bookPackage);
        s.route("POST", "users/([^/]+)/books/([^/]+)/lastreadlocation/update", r::lastRead);
        s.route("POST", "activities/?", r::addActivity);
        s.route("GET", "activities/bookmarks/([^/]+)", r::bookmarks);
        s.route("POST", "activities/([^/]+)/delete", r::deleteActivity);
        s.route("GET", "blogs/description/get", r::blog);
        s.route("GET", "blogs/get", r::blogs);
        s.route("GET", "courses", r::courses);
        s.route("GET", "courses/([^/]+)", r::course);
        s.route("GET", "courses/([^/]+)/items/([^/]+)", r::courseItem);
    }

    private BackendServer.Reply bookPackage(BackendServer.Request request) throws JSONException {
        JSONObject user = s.caller(request);
        if (user == null) {
            return BackendServer.error(401, "Sign in to read this book");
        }
        JSONArray library = s.data.getJSONObject("libraries").optJSONArray(user.getString("userId"));
        if (BackendServer.indexOf(library, request.groups.get(0)) < 0) {
            return BackendServer.error(403, "Buy this book to read it");
        }
        JSONObject book = s.data.getJSONObject("readerBooks").optJSONObject(request.groups.get(0));
        if (book == null) {
            return BackendServer.error(404, "No such book");
        }
        JSONObject packageJson = new JSONObject().put("galridex:resource", new JSONObject()
                .put("galridex:title", book.getString("title"))
                .put("galridex:documents", new JSONObject().put("galridex:document", book.getJSONArray("documents"))));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("package.json"));
            out.write(packageJson.toString().getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("book.pdf"));
            out.write(Base64.getDecoder().decode(book.getString("pdf")));
        } catch (IOException e) {
            return BackendServer.error(500, e.toString());
        }
        return new BackendServer.Reply(200, new JSONObject().put("package", Base64.getEncoder().encodeToString(zip.toByteArray())));
    }

    private BackendServer.Reply lastRead(BackendServer.Request request) throws JSONException {
        JSONObject user = s.caller(request);
        if (user == null || !user.getString("userId").equals(request.groups.get(0))) {
            return BackendServer.error(401, "Not signed in as this user");
        }
        JSONObject books = s.data.getJSONObject("readerLastRead").optJSONObject(request.groups.get(0));
        if (books == null) {
            books = new JSONObject();
            s.data.getJSONObject("readerLastRead").put(request.groups.get(0), books);
        }
        books.put(request.groups.get(1), request.param("sectionId"));
        return new BackendServer.Reply(200, new JSONObject().put("response", true));
    }

    /** Keeps an activity (a bookmark) of the caller; the answer is the new activity's id alone. */
    private BackendServer.Reply addActivity(BackendServer.Request request) throws JSONException {
        JSONObject user = s.caller(request);
        if (user == null) {
            return BackendServer.error(401, "Sign in first");
        }
        JSONObject activity = new JSONObject(request.param("activityData"));
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String id = UUID.randomUUID().toString();
        activity.put("_id", id)
                .put("userId", user.getString("userId"))
                .put("createdDate", new JSONObject().put("$date", iso.format(new Date())));
        s.data.getJSONArray("readerActivities").put(activity);
        return new BackendServer.Reply(200, id);
    }

    private BackendServer.Reply bookmarks(BackendServer.Request request) throws JSONException {
        JSONObject user = s.caller(request);
        if (user == null) {
            return BackendServer.error(401, "Sign in first");
        }
        int skip = Integer.parseInt(request.param("skip").isEmpty() ? "0" : request.param("skip"));
        int limit = Integer.parseInt(request.param("limit").isEmpty() ? "50" : request.param("limit"));
        JSONArray all = s.data.getJSONArray("readerActivities");
        JSONArray page = new JSONArray();
        int matched = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getString("userId").equals(user.getString("userId")) && "bookmark".equals(a.optString("activity-type"))
                    && request.groups.get(0).equals(a.optString("bookId")) && matched++ >= skip && page.length() < limit) {
                page.put(a);
            }
        }
        return new BackendServer.Reply(200, new JSONObject().put("data", page));
    }

    private BackendServer.Reply deleteActivity(BackendServer.Request request) throws JSONException {
        JSONObject user = s.caller(request);
        JSONArray all = s.data.getJSONArray("readerActivities");
        for (int i = 0; user != null && i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getString("_id").equals(request.groups.get(0)) && a.getString("userId").equals(user.getString("userId"))) {
                all.remove(i);
                return new BackendServer.Reply(200, new JSONObject().put("response", true));
            }
        }
        return BackendServer.error(404, "No such activity");
    }

    private BackendServer.Reply blog(BackendServer.Request request) throws JSONException {
        JSONArray blogs = s.data.getJSONArray("readerBlogs");
        for (int i = 0; i < blogs.length(); i++) {
            JSONObject blog = blogs.getJSONObject(i);
            if (blog.getString("url").equals(request.param("url")) || blog.getString("_id").equals(request.param("url"))) {
                return new BackendServer.Reply(200, new JSONObject().put("blogs", new JSONObject().put("data", new JSONArray().put(blog))));
            }
        }
        return BackendServer.error(404, "No such article");
    }

    private BackendServer.Reply blogs(BackendServer.Request request) throws JSONException {
        return new BackendServer.Reply(200, new JSONObject().put("blogs", new JSONObject().put("data", s.data.getJSONArray("readerBlogs"))));
    }

    /** The courses, each with its id, title and items. */
    private BackendServer.Reply courses(BackendServer.Request request) throws JSONException {
        JSONObject courses = s.data.getJSONObject("readerCourses");
        JSONArray data = new JSONArray();
        for (Iterator<String> ids = courses.keys(); ids.hasNext(); ) {
            String id = ids.next();
            data.put(new JSONObject(courses.getJSONObject(id).toString()).put("_id", id));
        }
        return new BackendServer.Reply(200, new JSONObject().put("data", data));
    }

    private BackendServer.Reply course(BackendServer.Request request) throws JSONException {
        JSONObject course = s.data.getJSONObject("readerCourses").optJSONObject(request.groups.get(0));
        return course == null ? BackendServer.error(404, "No such course") : new BackendServer.Reply(200, course);
    }

    private BackendServer.Reply courseItem(BackendServer.Request request) throws JSONException {
        JSONObject course = s.data.getJSONObject("readerCourses").optJSONObject(request.groups.get(0));
        JSONArray items = course == null ? new JSONArray() : course.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(request.groups.get(1))) {
                return new BackendServer.Reply(200, new JSONObject(items.getJSONObject(i).toString()).put("courseId", request.groups.get(0)));
            }
        }
        return BackendServer.error(404, "No such item in this course");
    }
}
