/*
 * Static client for the reader backend, working in two ways. get and post build each request by
 * hand over HttpURLConnection, block the calling thread and return the body and status as an
 * ApiResponse. getClient hands out a cached Retrofit client for the community API. Both ways
 * resolve paths through url and baseUrl and send orgId on every request, plus userId and authToken
 * while the session is signed in, checked again for each request.
 */
package network;

import com.galridex.applicationlevel.ApplicationLevel;
import com.sebt.courses.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The reader backend over HTTP. A path is taken relative to the api_base_url setting (the system
 * property of that name, else the string resource; a whole URL is used as it is); the organisation and, once signed in, the user travel as headers.
 * GET puts the parameters in the query, POST sends them as a form.
 */
public final class ApiClient {

    private ApiClient() {
    }

    /**
     * Appends the query with & if the path already contains ? and with ? otherwise. For example,
     * params {q: "a b"} on "search" give a URL ending in "search?q=a+b". A null or empty map adds
     * nothing.
     */
    public static ApiResponse get(String path, Map<String, String> params) throws IOException {
        String query = encode(params);
        return send("GET", url(path) + (query.isEmpty() ? "" : (path.contains("?") ? "&" : "?") + query), null);
    }

    /**
     * encode never returns null, so a POST always sends a body, even an empty one.
     */
    public static ApiResponse post(String path, Map<String, String> params) throws IOException {
        return send("POST", url(path), encode(params));
    }

    /**
     * Whole http or https URLs pass through unchanged. Otherwise one leading slash is dropped, so
     * "books" and "/books" both become baseUrl() + "books", which needs the base to end in its own
     * slash.
     */
    private static String url(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return baseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static String encode(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // Keys and values are form-encoded as UTF-8, and String.valueOf turns a null value
                // into the text "null".
                query.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
            }
        }
        return query.toString();
    }

    private static ApiResponse send(String method, String url, String form) throws IOException {
        ApplicationLevel app = ApplicationLevel.getInstance();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Waits 15 s to connect and 30 s for reads, and a timeout reaches the caller as an
        // IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("orgId", app.getOrgId());
        // The session is checked for each request, so signing in or out takes effect on the next
        // call.
        if (app.getUserSession().isLoggedIn()) {
            connection.setRequestProperty("userId", app.getUserId());
            connection.setRequestProperty("authToken", app.getAuthToken());
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // Try-with-resources closes the stream, ending the body before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            int status = connection.getResponseCode();
            // For status 400 and above the body comes from the error stream, so error replies
            // reach the caller with their status instead of throwing. A null error stream becomes
            // an empty body in read.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new ApiResponse(read(in), status);
        } finally {
            // Runs whether reading succeeded or threw.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KB chunks until read returns -1 at the end of the stream. The bytes are
            // decoded as UTF-8 only once all have been read, so a character split across two
            // chunks still comes out whole.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * Two lazily built clients kept for the life of the process: slot 0 without retry on
     * connection failure and slot 1 with it.
     */
    private static final retrofit2.Retrofit[] communityClients = new retrofit2.Retrofit[2];

    /**
     * The community API's Retrofit client: the same base URL and headers as get and post;
     * answers are delivered on the main thread. retryOnConnectionFailure lets OkHttp retry a
     * request whose connection failed.
     */
    public static synchronized retrofit2.Retrofit getClient(Boolean retryOnConnectionFailure) {
        // null counts as false, so getClient(null) shares slot 0 with getClient(false).
        int index = Boolean.TRUE.equals(retryOnConnectionFailure) ? 1 : 0;
        if (communityClients[index] == null) {
            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
                    .retryOnConnectionFailure(index == 1)
                    .addInterceptor(chain -> {
                        ApplicationLevel app = ApplicationLevel.getInstance();
                        // The headers are read inside the interceptor for each request, so a
                        // cached client still sends the current user. header replaces any value
                        // the request already had.
                        okhttp3.Request.Builder request = chain.request().newBuilder().header("orgId", app.getOrgId());
                        if (app.getUserSession().isLoggedIn()) {
                            request.header("userId", app.getUserId()).header("authToken", app.getAuthToken());
                        }
                        return chain.proceed(request.build());
                    })
                    .build();
            // The callback executor posts each Retrofit callback to the main thread's Handler, so
            // callbacks from enqueue may touch views.
            android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
            communityClients[index] = new retrofit2.Retrofit.Builder()
                    .baseUrl(url(""))
                    .client(client)
                    .callbackExecutor(main::post)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();
        }
        return communityClients[index];
    }

    /** The base every relative path is taken against: the api_base_url setting. */
    public static String baseUrl() {
        // Read again on every call, so changing the property affects the next get or post, but not
        // a Retrofit client that has already been built.
        return System.getProperty("api_base_url",
                ApplicationLevel.getInstance().getApplication().getString(R.string.api_base_url));
    }
}
