/*
 * Stand-in for the community API and socket (part of the app's backend, which can't be had here):
 * channels, members, messages, thread replies, reactions, uploads, link previews and suggestions,
 * kept in memory and loaded from seed_community.json. Each change is also put on an event stream
 * that the app's socket client (socket.Tracker) reads, so connected clients get new messages,
 * reactions, deletions and link previews as they happen.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommunityRoutes {
    private static final int PAGE = 15;

    private final BackendServer server;
    private final JSONObject data;
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private String lastTime = "";

    private CommunityRoutes(BackendServer server) {
        this.server = server;
        this.data = server.data;
    }

    static void register(BackendServer s) {
        CommunityRoutes c = new CommunityRoutes(s);
        s.route("GET", "community/blocked-users", c::blockedUsers);
        s.route("GET", "community/channels", c::channels);
        s.route("GET", "community/channels/([^/]+)", c::channel);
        s.route("GET", "community/channels/([^/]+)/messages", c::messages);
        s.route("GET", "community/channels/([^/]+)/suggestions", c::suggestions);
        s.route("GET", "community/channels/([^/]+)/members", c::members);
        s.route("GET", "community/channels/([^/]+)/files", c::files);
        s.route("GET", "community/messages/([^/]+)/replies", c::replies);
        s.route("GET", "community/link-previews", c::linkPreviews);
        s.route("POST", "community/messages", c::send);
        s.route("POST", "community/reactions", c::react);
        s.route("POST", "community/reactions/delete", c::unreact);
        s.route("POST", "community/block", r -> c.block(r, true));
        s.route("POST", "community/unblock", r -> c.block(r, false));
        s.route("POST", "community/report", c::report);
        s.route("GET", "community/events", c::events);
        s.context("community/upload", c::upload);
        s.context("community/files/", c::file);
    }

    // ---- data ----

    private JSONArray array(String key) throws JSONException {
        if (!data.has(key)) {
            data.put(key, new JSONArray());
        }
        return data.getJSONArray(key);
    }

    private JSONObject find(String key, String uuid) throws JSONException {
        JSONArray all = array(key);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("uuid").equals(uuid)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The caller's membership of the channel, or null. */
    private JSONObject membership(JSONObject channel, JSONObject user) throws JSONException {
        if (channel == null || user == null) {
            return null;
        }
        JSONArray members = channel.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("userId").equals(user.getString("userId"))) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    /** A time after every time given so far, so that messages keep their order. */
    private String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long time = System.currentTimeMillis();
        String text = format.format(new Date(time));
        while (text.compareTo(lastTime) <= 0) {
            text = format.format(new Date(++time));
        }
        lastTime = text;
        return text;
    }

    private void emit(String type, String channelUuid, JSONObject payload) throws JSONException {
        events.add(new JSONObject().put("seq", events.size()).put("type", type)
                .put("channelUuid", channelUuid).put("data", payload));
    }

    // ---- what the app sees ----

    private JSONObject author(JSONObject channel, String userId) throws JSONException {
        JSONObject user = server.findUser("userId", userId);
        JSONObject author = new JSONObject().put("uuid", userId);
        if (user != null) {
            // Avatar links point at a host under the reserved example domain, so they never load,
            // unlike profile pictures served by the real backend.
            author.put("name", user.optString("fname"))
                    .put("avatarUrl", "https://reader-content.example/readerapi/profile/" + userId + "/thumb?&v=" + user.optString("profilePicVersion"));
        }
        JSONObject member = membership(channel, user);
        if (member != null) {
            author.put("role", member.optInt("role", 2));
        }
        return author;
    }

    private JSONObject memberJson(JSONObject member) throws JSONException {
        JSONObject user = server.findUser("userId", member.getString("userId"));
        String name = user == null ? "" : user.optString("fname");
        return new JSONObject().put("id", member.getString("userId")).put("username", member.getString("username"))
                .put("firstName", name.split(" ")[0]).put("role", member.optInt("role", 2));
    }

    private JSONObject reactionJson(JSONObject channel, JSONObject message, JSONObject reaction) throws JSONException {
        return new JSONObject().put("uuid", reaction.getString("uuid"))
                .put("emojiName", reaction.getString("emojiName"))
                .put("shortCode", reaction.getString("emojiName"))
                .put("unicode", reaction.getString("unicode"))
                .put("messageUuid", message.getString("uuid"))
                .put("author", author(channel, reaction.getString("authorId")));
    }

    private JSONObject messageJson(JSONObject message) throws JSONException {
        JSONObject channel = find("communityChannels", message.getString("channelUuid"));
        JSONObject json = new JSONObject()
                .put("uuid", message.getString("uuid"))
                .put("text", message.optString("text"))
                .put("createdAt", message.getString("createdAt"))
                .put("author", author(channel, message.getString("authorId")))
                .put("channel", new JSONObject().put("uuid", message.getString("channelUuid")))
                .put("isRepliesEnabled", message.optBoolean("isRepliesEnabled", true))
                .put("assets", message.optJSONArray("assets") == null ? new JSONArray() : message.getJSONArray("assets"))
                .put("linkPreviews", message.optJSONArray("linkPreviews") == null ? new JSONArray() : message.getJSONArray("linkPreviews"));
        if (message.has("parentUuid")) {
            json.put("parentUuid", message.getString("parentUuid"));
        }
        JSONArray reactions = new JSONArray();
        JSONArray stored = message.optJSONArray("reactions");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            reactions.put(reactionJson(channel, message, stored.getJSONObject(i)));
        }
        json.put("reactions", reactions);
        int replies = 0;
        JSONArray all = array("communityMessages");
        for (int i = 0; i < all.length(); i++) {
            if (message.getString("uuid").equals(all.getJSONObject(i).optString("parentUuid"))) {
                replies++;
            }
        }
        json.put("replyCount", replies);
        JSONArray mentions = new JSONArray();
        JSONArray ids = message.optJSONArray("mentions");
        for (int i = 0; ids != null && channel != null && i < ids.length(); i++) {
            JSONObject member = membership(channel, server.findUser("userId", ids.getString(i)));
            if (member != null) {
                mentions.put(memberJson(member));
            }
        }
        return json.put("mentions", mentions);
    }

    private JSONObject channelJson(JSONObject channel, JSONObject user) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"uuid", "entityUuid", "name", "emoji", "description", "type", "membersCanMessage"}) {
            if (channel.has(key)) {
                json.put(key, channel.get(key));
            }
        }
        JSONObject lastRead = channel.optJSONObject("lastRead");
        if (lastRead != null && lastRead.has(user.getString("userId"))) {
            json.put("lastReadMessage", new JSONObject().put("uuid", lastRead.getString(user.getString("userId"))));
        }
        return json;
    }

    /** The messages of a channel (parent null) or a thread, newest first, older than before. */
    private List<JSONObject> page(String channelUuid, String parentUuid, String before, int limit) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = array("communityMessages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            boolean inPlace = parentUuid == null
                    ? m.getString("channelUuid").equals(channelUuid) && !m.has("parentUuid")
                    : parentUuid.equals(m.optString("parentUuid"));
            if (inPlace && (before.isEmpty() || m.getString("createdAt").compareTo(before) < 0)) {
                found.add(m);
            }
        }
        found.sort((a, b) -> b.optString("createdAt").compareTo(a.optString("createdAt")));
        return found.subList(0, Math.min(limit, found.size()));
    }

    // ---- routes ----

    private BackendServer.Reply blockedUsers(BackendServer.Request request) throws JSONException {
        JSONObject user = server.caller(request);
        if (user == null) {
            return BackendServer.error(401, "Sign in first");
        }
        JSONObject blocked = data.optJSONObject("communityBlocked");
        JSONArray users = blocked == null ? null : blocked.optJSONArray(user.getString("userId"));
        return new BackendServer.Reply(200, new JSONObject().put("users", users == null ? new JSONArray() : users));
    }

    private BackendServer.Reply channels(BackendServer.Request request) throws JSONException {
        JSONObject user = server.caller(request);
        if (user == null || !user.getString("email").equalsIgnoreCase(request.param("email"))) {
            return BackendServer.error(403, "Not your channels");
        }
        JSONArray list = new JSONArray();
        JSONArray all = array("communityChannels");
        for (int i = 0; i < all.length(); i++) {
            if (membership(all.getJSONObject(i), user) != null) {
                list.put(channelJson(all.getJSONObject(i), user));
            }
        }
        return new BackendServer.Reply(200, new JSONObject().put("channels", list));
    }

    private BackendServer.Reply channel(BackendServer.Request request) throws JSONException {
        JSONObject user = server.caller(request);
        JSONObject channel = find("communityChannels", request.groups.get(0));
        if (membership(channel, user) == null) {
            return BackendServer.error(403, "Not a member of this channel");
        }
        return new BackendServer.Reply(200, channelJson(channel, user));
    }

    /** A page of the channel; reading the newest page marks the channel read up to it. */
    private BackendServer.Reply messages(BackendServer.Request request) throws JSONException {
        JSONObject user = server.caller(request);
        JSONObject channel = find("communityChannels", request.groups.get(0));
        if (membership(channel, user) == null) {
            return BackendServer.error(403, "Not a member of this channel");
        }
        String channelUuid = channel.getString("uuid");
        List<JSONObject> page = page(channelUuid, null, request.param("before"), PAGE);
        JSONArray list = new JSONArray();
        for (JSONObject m : page) {
            list.put(messageJson(m));
        }
        if (request.param("before").isEmpty() && !page.isEmpty()) {
            if (!channel.has("lastRead")) {
                channel.put("lastRead", new JSONObject());
            }
            channel.getJSONObject("lastRead").put(user.getString("userId"), page.get(0).getString("uuid"));
        }
        int total = page(channelUuid, null, "", Integer.MAX_VALUE).size();
        return new BackendServer.Reply(200, new JSONObject().put("messages", list).put("total", total));
    }

    private BackendServer.Reply replies(BackendServer.Request request) throws JSONException {
        JSONObject user = server.caller(request);
        JSONObject parent = find("communityMessages", request.groups.get(0));
        if (parent == null || membership(find("communityChannels", parent.getString("channelUuid")), user) == null) {
            return BackendServer.error(404, "No such thread");
        }
        int limit = request.param("limit").isEmpty() ? PAGE : Integer.parseInt(request.param("limit"));
        JSONArray list = new JSONArray();
        for (JSONObject m : page(parent.getString("channelUuid"), parent.getString("uuid"), request.param("before"), limit)) {
            list.put(messageJson(m));
        }
        return new BackendServer.Reply(200, new JSONObject().put("messages", list).put("parentMessage", messageJson(parent)));
    }

    private BackendServer.Reply suggestions(BackendServer.Request request) throws JSONException {
        JSONObject channel = find("communityChannels", request.groups.get(0));
        if (membership(channel, server.caller(request)) == null) {
            return BackendServer.error(403, "Not a member of this channel");
        }
        JSONArray list = channel.optJSONArray("suggestions");
        return new BackendServer.Reply(200, new JSONObject().put("list", list == null ? new JSONArray() : list));
    }

    /** Members whose user name or first name starts with the query. */
    private BackendServer.Reply members(BackendServer.Request request) throws JSONException {
        JSONObject channel = find("communityChannels", request.groups.get(0));
        if (membership(channel, server.caller(request)) == null) {
            return BackendServer.error(403, "Not a member of this channel");
        }
        String query = request.param("query").toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        JSONArray members = channel.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = memberJson(members.getJSONObject(i));
            if (member.getString("username").toLowerCase(Locale.ROOT).startsWith(query)
                    || member.getString("firstName").toLowerCase(Locale.ROOT).startsWith(query)) {
                list.put(member);
            }
        }
        return new BackendServer.Reply(200, list);
    }

    /** The files of every message in the channel, newest first. */
    private BackendServer.Reply files(BackendServer.Request request) throws JSONException {
        JSONObject channel = find("communityChannels", request.groups.get(0));
        if (membership(channel, server.caller(request)) == null) {
            return BackendServer.error(403, "Not a member of this channel");
        }
        JSONArray files = new JSONArray();
        List<JSONObject> messages = page(channel.getString("uuid"), null, "", Integer.MAX_VALUE);
        for (JSONObject m : messages) {
            JSONArray assets = m.optJSONArray("assets");
            for (int i = 0; assets != null && i < assets.length(); i++) {
                files.put(assets.getJSONObject(i));
            }
        }
        return new BackendServer.Reply(200, new JSONObject().put("files", files));
    }

    private BackendServer.Reply linkPreviews(BackendServer.Request request) throws JSONException {
        JSONArray links = new JSONArray();
        for (String url : request.param("urls").split(" ")) {
            if (!url.isEmpty()) {
                links.put(preview(url));
            }
        }
        return new BackendServer.Reply(200, new JSONObject().put("links", links));
    }

    /** The page's title, description, image and site, from the seed or from the page itself. */
    private JSONObject preview(String url) throws JSONException {
        JSONObject known = data.optJSONObject("communityLinkPreviews");
        if (known != null && known.has(url)) {
            return new JSONObject(known.getJSONObject(url).toString()).put("url", url).put("success", true);
        }
        JSONObject preview = new JSONObject().put("url", url).put("success", false);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            String page = new String(BackendServer.readAll(connection.getInputStream()), StandardCharsets.UTF_8);
            String title = meta(page, "og:title");
            if (title == null) {
                Matcher m = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE).matcher(page);
                title = m.find() ? m.group(1).trim() : null;
            }
            String image = meta(page, "og:image");
            preview.put("title", title).put("description", meta(page, "og:description"))
                    .put("siteName", meta(page, "og:site_name") == null ? new URL(url).getHost() : meta(page, "og:site_name"))
                    .put("images", image == null ? new JSONArray() : new JSONArray().put(image))
                    .put("success", title != null);
        } catch (IOException | RuntimeException e) {
            // an unreachable page has no preview
        }
        return preview;
    }

    private static String meta(String page, String property) {
        Matcher m = Pattern.compile("<meta[^>]+property=\"" + Pattern.quote(property) + "\"[^>]+content=\"([^\"]*)\"",
                Pattern.CASE_INSENSITIVE).matcher(page);
        return m.find() ? m.group(1) : null;
    }

    /** A new message or reply; its bare link previews are filled in after it is out. */
    private BackendServer.Reply send(BackendServer.Request request) throws JSONException {
        JSONObject user = server.caller(request);
        JSONObject channel = find("communityChannels", request.param("channelUuid"));
        JSONObject member = membership(channel, user);
        if (member == null) {
            return BackendServer.error(403, "Not a member of this channel");
        }
        boolean instructor = member.optInt("role", 2) == 1;
        String parentUuid = request.param("parentUuid");
        JSONObject parent = parentUuid.isEmpty() ? null : find("communityMessages", parentUuid);
        if (parent == null && !channel.optBoolean("membersCanMessage", true) && !instructor) {
            return BackendServer.error(403, "Only admins can post in this channel");
        }
        if (parent != null && !parent.optBoolean("isRepliesEnabled", true) && !instructor) {
            return BackendServer.error(403, "Replies are turned off for this thread");
        }
        JSONArray assets = new JSONArray(request.params.getOrDefault("assets", "[]"));
        if (request.param("text").trim().isEmpty() && assets.length() == 0) {
            return BackendServer.error(400, "Empty message");
        }
        JSONObject message = new JSONObject()
                .put("uuid", UUID.randomUUID().toString())
                .put("channelUuid", channel.getString("uuid"))
                .put("text", request.param("text"))
                .put("createdAt", now())
                .put("authorId", user.getString("userId"))
                .put("assets", assets)
                .put("mentions", new JSONArray(request.params.getOrDefault("mentions", "[]")))
                .put("linkPreviews", new JSONArray(request.params.getOrDefault("linkPreviews", "[]")))
                .put("reactions", new JSONArray());
        if (parent != null) {
            message.put("parentUuid", parent.getString("uuid"));
        }
        array("communityMessages").put(message);
        emit("message", channel.getString("uuid"), messageJson(message));
        JSONArray links = message.getJSONArray("linkPreviews");
        boolean filled = false;
        for (int i = 0; i < links.length(); i++) {
            if (links.getJSONObject(i).optString("title").isEmpty()) {
                links.put(i, preview(links.getJSONObject(i).getString("url")));
                filled = true;
            }
        }
        if (filled) {
            emit("link", channel.getString("uuid"),
                    new JSONObject().put("messageUuid", message.getString("uuid")).put("linkPreviews", links));
        }
        return new BackendServer.Reply(200, messageJson(message));
    }

    private BackendServer.Reply react(BackendServer.Request request) throws JSONException {
        JSONObject user = server.caller(request);
        JSONObject message = find("communityMessages", request.param("messageUuid"));
        JSONObject channel = message == null ? null : find("communityChannels", message.getString("channelUuid"));
        if (membership(channel, user) == null) {
            return BackendServer.error(404, "No such message");
        }
        JSONArray reactions = message.getJSONArray("reactions");
        for (int i = 0; i < reactions.length(); i++) {
            JSONObject r = reactions.getJSONObject(i);
            if (r.getString("authorId").equals(user.getString("userId"))
                    && r.getString("emojiName").equals(request.param("emojiName"))) {
                return BackendServer.error(409, "Already reacted");
            }
        }
        JSONObject reaction = new JSONObject().put("uuid", UUID.randomUUID().toString())
                .put("emojiName", request.param("emojiName")).put("unicode", request.param("unicode"))
                .put("authorId", user.getString("userId"));
        reactions.put(reaction);
        JSONObject json = reactionJson(channel, message, reaction);
        emit("reaction", channel.getString("uuid"), json);
        return new BackendServer.Reply(200, json);
    }

    private BackendServer.Reply unreact(BackendServer.Request request) throws JSONException {
        JSONObject user = server.caller(request);
        JSONArray all = array("communityMessages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject message = all.getJSONObject(i);
            JSONArray reactions = message.getJSONArray("reactions");
            for (int j = 0; j < reactions.length(); j++) {
                JSONObject r = reactions.getJSONObject(j);
                if (r.getString("uuid").equals(request.param("uuid"))) {
                    if (user == null || !r.getString("authorId").equals(user.getString("userId"))) {
                        return BackendServer.error(403, "Not your reaction");
                    }
                    JSONObject channel = find("communityChannels", message.getString("channelUuid"));
                    JSONObject json = reactionJson(channel, message, r).put("isRemoved", true);
                    reactions.remove(j);
                    emit("reaction", channel.getString("uuid"), json);
                    return new BackendServer.Reply(200, json);
                }
            }
        }
        return BackendServer.error(404, "No such reaction");
    }

    /** The caller blocks or unblocks a user: their messages in the channel are hidden for the caller alone, or shown again. */
    private BackendServer.Reply block(BackendServer.Request request, boolean block) throws JSONException {
        JSONObject user = server.caller(request);
        JSONObject channel = find("communityChannels", request.param("channelUuid"));
        if (membership(channel, user) == null || server.findUser("userId", request.param("userId")) == null) {
            return BackendServer.error(404, "No such member");
        }
        if (!data.has("communityBlocked")) {
            data.put("communityBlocked", new JSONObject());
        }
        JSONObject blocked = data.getJSONObject("communityBlocked");
        if (!blocked.has(user.getString("userId"))) {
            blocked.put(user.getString("userId"), new JSONArray());
        }
        JSONArray users = blocked.getJSONArray(user.getString("userId"));
        int already = BackendServer.indexOf(users, request.param("userId"));
        if ((already < 0) == block) {
            if (block) {
                users.put(request.param("userId"));
            } else {
                users.remove(already);
            }
            JSONArray all = array("communityMessages");
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (m.getString("authorId").equals(request.param("userId")) && m.getString("channelUuid").equals(channel.getString("uuid"))) {
                    emit("block", channel.getString("uuid"), new JSONObject()
                            .put("message", new JSONObject().put("uuid", m.getString("uuid"))).put("isBlocked", block));
                    events.get(events.size() - 1).put("forUser", user.getString("userId"));
                }
            }
        }
        return new BackendServer.Reply(200, new JSONObject().put("users", users));
    }

    private BackendServer.Reply report(BackendServer.Request request) throws JSONException {
        JSONObject user = server.caller(request);
        JSONObject message = find("communityMessages", request.param("messageUuid"));
        if (message == null || membership(find("communityChannels", message.getString("channelUuid")), user) == null) {
            return BackendServer.error(404, "No such message");
        }
        array("communityReports").put(new JSONObject().put("messageUuid", message.getString("uuid"))
                .put("by", user.getString("userId")).put("at", now()));
        return new BackendServer.Reply(200, new JSONObject().put("reported", true));
    }

    /** The events after the given one, of the caller's channels, with the messages of whom the caller blocked hidden; with no after, only where it ends. */
    private BackendServer.Reply events(BackendServer.Request request) throws JSONException {
        JSONObject user = server.caller(request);
        if (user == null) {
            return BackendServer.error(401, "Sign in first");
        }
        JSONArray list = new JSONArray();
        JSONObject blocked = data.optJSONObject("communityBlocked");
        JSONArray hidden = blocked == null ? null : blocked.optJSONArray(user.getString("userId"));
        int from = request.param("after").isEmpty() ? events.size() : Integer.parseInt(request.param("after")) + 1;
        for (int i = Math.max(from, 0); i < events.size(); i++) {
            JSONObject event = events.get(i);
            boolean forCaller = !event.has("forUser") || event.getString("forUser").equals(user.getString("userId"));
            if (forCaller && membership(find("communityChannels", event.getString("channelUuid")), user) != null) {
                String author = event.getString("type").equals("message") ? event.getJSONObject("data").getJSONObject("author").getString("uuid") : "";
                if (BackendServer.indexOf(hidden, author) >= 0) {
                    event = new JSONObject(event.toString());
                    event.getJSONObject("data").put("isBlocked", true);
                }
                list.put(event);
            }
        }
        return new BackendServer.Reply(200, new JSONObject().put("events", list).put("last", events.size() - 1));
    }

    // ---- uploads: multipart bodies, and the files served back ----

    private void upload(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            byte[] raw = BackendServer.readAll(exchange.getRequestBody());
            synchronized (server) {
                BackendServer.Request request = new BackendServer.Request("POST");
                exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
                if (server.caller(request) == null) {
                    status = 401;
                    body = new JSONObject().put("message", "Sign in first").toString();
                } else {
                    String type = exchange.getRequestHeaders().getFirst("Content-Type");
                    Matcher boundary = Pattern.compile("boundary=([^;]+)").matcher(type == null ? "" : type);
                    JSONArray assets = new JSONArray();
                    if (boundary.find()) {
                        for (Part part : parts(raw, boundary.group(1))) {
                            assets.put(store(part, exchange.getRequestHeaders().getFirst("Host")));
                        }
                    }
                    body = new JSONObject().put("assets", assets).toString();
                }
            }
        } catch (JSONException e) {
            status = 500;
            body = "{\"message\":\"" + e + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject store(Part part, String host) throws JSONException {
        String uuid = UUID.randomUUID().toString();
        files.put(uuid, part.content);
        String name = part.fileName == null ? uuid : part.fileName;
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String type;
        if (extension.matches("jpe?g|png|gif|webp")) {
            type = "image";
        } else if (extension.matches("mp4|3gp|mkv|webm")) {
            type = "video";
        } else if (extension.matches("mp3|m4a|wav|aac|ogg")) {
            type = "audio";
        } else {
            type = extension;
        }
        return new JSONObject().put("uuid", uuid).put("name", name).put("title", name).put("type", type)
                .put("size", String.valueOf(part.content.length))
                .put("url", "http://" + host + BackendServer.PREFIX + "community/files/" + uuid + "/" + name);
    }

    private void file(HttpExchange exchange) throws IOException {
        String rest = exchange.getRequestURI().getPath().substring((BackendServer.PREFIX + "community/files/").length());
        byte[] content;
        synchronized (server) {
            content = files.get(rest.split("/")[0]);
        }
        if (content == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static final class Part {
        String fileName;
        byte[] content;
    }

    /** The parts of a multipart/form-data body. */
    private static List<Part> parts(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart >= body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Part part = new Part();
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            part.fileName = name.find() ? name.group(1) : null;
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2;
            part.content = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
            parts.add(part);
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
}
