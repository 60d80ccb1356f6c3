/*
 * Stand-in for the reader backend's store, library, wishlist and discussion endpoints, which can't
 * be had here. Serves the items of seed_store.json ("storeItems", each with its productType and
 * its category path as filter1, filter2, ... keys), the users' libraries and wishlists (by userId)
 * and the discussions, filtering and paging them as the app's requests ask.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoreRoutes {
    private static final String FILTER = "galridex:resource.galridex:filter";
    private final BackendServer server;

    private StoreRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer s) {
        StoreRoutes store = new StoreRoutes(s);
        s.route("GET", "bs/organizations/[^/]+/subFilters/v3", store::subFilters);
        s.route("GET", "v1/users/circleData/get", store::circleData);
        s.route("GET", "wishlist/get", store::wishlist);
        s.route("GET", "(ebooks|courses|packages|assessments|videos)/description/([^/]+)", store::description);
        s.route("GET", "bs/organizations/[^/]+/content/([^/]+)/related/get", store::related);
        s.route("GET", "discussions/feed", store::feed);
    }

    private List<JSONObject> items() throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray all = server.data.getJSONArray("storeItems");
        for (int i = 0; i < all.length(); i++) {
            items.add(all.getJSONObject(i));
        }
        return items;
    }

    private JSONObject item(String idOrWebUrlId) throws JSONException {
        for (JSONObject item : items()) {
            if (item.getString("id").equals(idOrWebUrlId) || item.optString("webUrlId").equals(idOrWebUrlId)) {
                return item;
            }
        }
        return null;
    }

    /** The items of the type that sit under every filter of queryData and match searchQuery. */
    private List<JSONObject> matching(List<JSONObject> items, BackendServer.Request r) throws JSONException {
        JSONObject query = new JSONObject(r.param("queryData").isEmpty() ? "{}" : r.param("queryData"));
        String search = r.param("searchQuery").toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items) {
            boolean in = item.getString("productType").equalsIgnoreCase(r.param("type"))
                    && item.getString("title").toLowerCase().contains(search);
            for (Iterator<String> keys = query.keys(); keys.hasNext(); ) {
                String key = keys.next();
                in &= item.optString(key).equals(query.getString(key));
            }
            if (in) {
                found.add(item);
            }
        }
        return found;
    }

    /** The sub-categories one level below categoryLevel, with their item counts. */
    private static JSONArray verticalFilters(List<JSONObject> items, BackendServer.Request r) throws JSONException {
        String key = FILTER + (Integer.parseInt(r.param("categoryLevel").isEmpty() ? "0" : r.param("categoryLevel")) + 1);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject item : items) {
            if (!item.optString(key).isEmpty()) {
                counts.merge(item.getString(key), 1, Integer::sum);
            }
        }
        JSONArray filters = new JSONArray();
        for (Map.Entry<String, Integer> c : counts.entrySet()) {
            filters.put(new JSONObject().put("_id", new JSONObject().put(key, c.getKey())).put("count", c.getValue()));
        }
        return filters;
    }

    private static JSONArray page(List<JSONObject> items, BackendServer.Request r) {
        int skip = Math.max(0, Integer.parseInt(r.param("skip").isEmpty() ? "0" : r.param("skip")));
        int limit = Integer.parseInt(r.param("limit").isEmpty() ? "12" : r.param("limit"));
        JSONArray page = new JSONArray();
        for (int i = skip; i < Math.min(items.size(), skip + limit); i++) {
            page.put(items.get(i));
        }
        return page;
    }

    private BackendServer.Reply subFilters(BackendServer.Request r) throws JSONException {
        List<JSONObject> found = matching(items(), r);
        return new BackendServer.Reply(200, new JSONObject()
                .put("verticalFilters", verticalFilters(found, r))
                .put("sub-home", new JSONObject().put("data", page(found, r))));
    }

    /** The signed-in user's items listed under key (libraries, wishlists), or null when signed out. */
    private List<JSONObject> owned(BackendServer.Request r, String key) throws JSONException {
        JSONObject user = server.caller(r);
        if (user == null) {
            return null;
        }
        List<JSONObject> owned = new ArrayList<>();
        JSONArray ids = server.data.getJSONObject(key).optJSONArray(user.getString("userId"));
        for (int i = 0; ids != null && i < ids.length(); i++) {
            owned.add(item(ids.getString(i)));
        }
        return owned;
    }

    private BackendServer.Reply circleData(BackendServer.Request r) throws JSONException {
        List<JSONObject> library = owned(r, "libraries");
        if (library == null) {
            return BackendServer.error(401, "Please sign in");
        }
        List<JSONObject> found = matching(library, r);
        return new BackendServer.Reply(200, new JSONObject()
                .put("verticalFilters", verticalFilters(found, r))
                .put("data", new JSONObject().put("data", page(found, r))));
    }

    private BackendServer.Reply wishlist(BackendServer.Request r) throws JSONException {
        List<JSONObject> wishlist = owned(r, "wishlists");
        if (wishlist == null) {
            return BackendServer.error(401, "Please sign in");
        }
        return new BackendServer.Reply(200, new JSONObject().put("data", page(wishlist, r)));
    }

    /** One item of the type by its webUrlId; a package lists the items it holds in full. */
    private BackendServer.Reply description(BackendServer.Request r) throws JSONException {
        JSONObject item = item(r.groups.get(1));
        if (item == null || !item.getString("productType").equalsIgnoreCase(r.groups.get(0))) {
            return BackendServer.error(404, "No such item");
        }
        item = new JSONObject(item.toString());
        for (String content : new String[]{"galridex:books", "galridex:assessments", "galridex:videos", "galridex:courses"}) {
            JSONArray ids = item.optJSONArray(content);
            if (ids != null) {
                JSONArray held = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    held.put(item(ids.getString(i)));
                }
                item.put(content, held);
            }
        }
        return new BackendServer.Reply(200, new JSONObject().put("data", new JSONArray().put(item)));
    }

    /** Items of the type in the same first-level category as the given one, less itself. */
    private BackendServer.Reply related(BackendServer.Request r) throws JSONException {
        JSONObject item = item(r.groups.get(0));
        if (item == null) {
            return BackendServer.error(404, "No such item");
        }
        List<JSONObject> related = new ArrayList<>();
        for (JSONObject other : matching(items(), r)) {
            if (other != item && other.optString(FILTER + 1).equals(item.optString(FILTER + 1))) {
                related.add(other);
            }
        }
        return new BackendServer.Reply(200, new JSONObject().put("data", page(related, r)));
    }

    /** The discussions: all newest first, the caller's own (mine), or the most replied (trending). */
    private BackendServer.Reply feed(BackendServer.Request r) throws JSONException {
        JSONObject user = server.caller(r);
        JSONArray all = server.data.getJSONArray("discussions");
        List<JSONObject> feed = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject post = all.getJSONObject(i);
            if (!r.param("feed").equals("mine") || (user != null && post.getString("authorId").equals(user.getString("userId")))) {
                feed.add(post);
            }
        }
        String order = r.param("feed").equals("trending") ? "replies" : "createdAt";
        feed.sort((a, b) -> Long.compare(b.optLong(order), a.optLong(order)));
        return new BackendServer.Reply(200, new JSONObject().put("data", new JSONArray(feed)));
    }
}
