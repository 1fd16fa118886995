// Stand-in for the app backend's POST loadmediafiles2 (registered by BackendStub): it fetches the
// page at the form field "downlink" and answers {"downsdata":[...]} with the video sources found
// there. No links are made up.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST form fields: appinfo, downlink (the htvalid header is accepted whatever its value). The page
 * at downlink is fetched and read for: a direct video answer (Content-Type video/*), &lt;video src&gt;
 * and its &lt;source src&gt; children (size from the video's width/height, or a "720p"-like label),
 * og:video meta tags with og:video:width/height, and plain .mp4/.webm/.m4v/.mov links in the text.
 * Each link carries n_link_url, n_link_height, n_link_width, n_link_extension, n_link_format,
 * n_link_title (og:title, else &lt;title&gt;), n_link_image (og:image, else the video poster),
 * n_headers ({"Referer": downlink}), n_cookie (the page's cookies) and n_link_size 0. A page that
 * cannot be fetched or holds no video gives an empty list.
 */
public class LoadMediaFilesHandler implements HttpHandler {
    private static final int MAX_PAGE_BYTES = 4 * 1024 * 1024;
    private static final Pattern VIDEO_TAG = Pattern.compile("<video\\b([^>]*)>(.*?)</video>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SOURCE_TAG = Pattern.compile("<source\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern META_TAG = Pattern.compile("<meta\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE_TAG = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z_:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    private static final Pattern PLAIN_LINK = Pattern.compile("(?:https?:)?(?:\\\\?/){2}[^\\s\"'<>()]+?\\.(?:mp4|webm|m4v|mov)(?:\\?[^\\s\"'<>()]*)?(?=[\\s\"'<>()]|$)", Pattern.CASE_INSENSITIVE);
    private static final Pattern QUALITY_LABEL = Pattern.compile("(\\d{3,4})[pP]\\b");

    public LoadMediaFilesHandler() {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                BackendStub.send(exchange, 405, "{\"downsdata\":[]}");
                return;
            }
            Map<String, String> form = BackendStub.parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String downLink = form.getOrDefault("downlink", "").trim();
            if (!downLink.startsWith("http://") && !downLink.startsWith("https://")) {
                BackendStub.send(exchange, 400, "{\"downsdata\":[]}");
                return;
            }
            BackendStub.send(exchange, 200, toJson(findVideos(downLink)));
        } catch (RuntimeException e) {
            e.printStackTrace();
            BackendStub.send(exchange, 500, "{\"downsdata\":[]}");
        }
    }

    /**
     * The video links of the page at pageUrl, each a map of the reply's n_* fields; empty when the
     * page cannot be fetched.
     */
    public static List<Map<String, Object>> findVideos(String pageUrl) {
        List<Map<String, Object>> links = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(pageUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36");
            if (connection.getResponseCode() / 100 != 2) {
                return links;
            }
            String finalUrl = connection.getURL().toString();
            String cookie = cookies(connection);
            String contentType = connection.getContentType() == null ? "" : connection.getContentType().toLowerCase(Locale.ROOT);
            String headers = "{\"Referer\":" + BackendStub.quote(finalUrl) + "}";
            if (contentType.startsWith("video/")) {
                addLink(links, finalUrl, 0, 0, fileTitle(finalUrl), "", headers, cookie);
                return links;
            }
            String page;
            try (InputStream in = connection.getInputStream()) {
                page = new String(in.readNBytes(MAX_PAGE_BYTES), StandardCharsets.UTF_8);
            }
            Map<String, String> meta = metaTags(page);
            String title = meta.get("og:title");
            if (title == null || title.isEmpty()) {
                Matcher titleMatch = TITLE_TAG.matcher(page);
                title = titleMatch.find() ? unescape(titleMatch.group(1)).trim() : "";
            }
            String image = absolute(finalUrl, meta.get("og:image"));

            Matcher video = VIDEO_TAG.matcher(page);
            while (video.find()) {
                Map<String, String> videoAttributes = attributes(video.group(1));
                int width = number(videoAttributes.get("width"));
                int height = number(videoAttributes.get("height"));
                String poster = image != null ? image : absolute(finalUrl, videoAttributes.get("poster"));
                addLink(links, absolute(finalUrl, videoAttributes.get("src")), width, height, title, poster, headers, cookie);
                Matcher source = SOURCE_TAG.matcher(video.group(2));
                while (source.find()) {
                    Map<String, String> sourceAttributes = attributes(source.group(1));
                    int sourceHeight = label(sourceAttributes.get("size"), sourceAttributes.get("res"), sourceAttributes.get("label"), sourceAttributes.get("data-res"), sourceAttributes.get("data-quality"));
                    addLink(links, absolute(finalUrl, sourceAttributes.get("src")), sourceHeight > 0 ? 0 : width,
                            sourceHeight > 0 ? sourceHeight : height, title, poster, headers, cookie);
                }
                if (image == null) {
                    image = poster;
                }
            }
            for (String key : new String[]{"og:video:secure_url", "og:video:url", "og:video"}) {
                addLink(links, absolute(finalUrl, meta.get(key)), number(meta.get("og:video:width")), number(meta.get("og:video:height")),
                        title, image, headers, cookie);
            }
            Matcher plain = PLAIN_LINK.matcher(page);
            while (plain.find()) {
                addLink(links, absolute(finalUrl, plain.group().replace("\\/", "/")), 0, 0, title, image, headers, cookie);
            }
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("loadmediafiles2: cannot read " + pageUrl + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return links;
    }

    /**
     * Adds one link unless its URL is empty, not http(s) or already listed; a missing height is
     * read from a "720p"-like part of the URL.
     */
    private static void addLink(List<Map<String, Object>> links, String url, int width, int height, String title, String image,
                                String headers, String cookie) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        for (Map<String, Object> link : links) {
            if (url.equals(link.get("n_link_url"))) {
                return;
            }
        }
        if (height <= 0) {
            height = label(url);
        }
        String path = path(url);
        String extension = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "mp4";
        Map<String, Object> link = new LinkedHashMap<>();
        link.put("n_link_url", url);
        link.put("n_link_height", Math.max(height, 0));
        link.put("n_link_width", Math.max(width, 0));
        link.put("n_link_extension", extension);
        link.put("n_link_format", height > 0 ? height + "p" : extension);
        link.put("n_link_title", title == null ? "" : title);
        link.put("n_link_image", image == null ? "" : image);
        link.put("n_headers", headers);
        link.put("n_cookie", cookie);
        link.put("n_link_size", 0);
        links.add(link);
    }

    /**
     * The first "720p"-like label or plain number among the texts, or 0.
     */
    private static int label(String... texts) {
        for (String text : texts) {
            if (text == null) {
                continue;
            }
            Matcher matcher = QUALITY_LABEL.matcher(text);
            if (matcher.find()) {
                return Integer.parseInt(matcher.group(1));
            }
            if (text.trim().matches("\\d{3,4}")) {
                return Integer.parseInt(text.trim());
            }
        }
        return 0;
    }

    private static Map<String, String> metaTags(String page) {
        Map<String, String> meta = new HashMap<>();
        Matcher tag = META_TAG.matcher(page);
        while (tag.find()) {
            Map<String, String> attributes = attributes(tag.group(1));
            String name = attributes.containsKey("property") ? attributes.get("property") : attributes.get("name");
            String content = attributes.get("content");
            if (name != null && content != null) {
                meta.putIfAbsent(name.toLowerCase(Locale.ROOT), content);
            }
        }
        return meta;
    }

    private static Map<String, String> attributes(String tagText) {
        Map<String, String> attributes = new HashMap<>();
        Matcher attribute = ATTRIBUTE.matcher(tagText);
        while (attribute.find()) {
            String value = attribute.group(3) != null ? attribute.group(3) : attribute.group(4) != null ? attribute.group(4) : attribute.group(5);
            attributes.putIfAbsent(attribute.group(1).toLowerCase(Locale.ROOT), unescape(value));
        }
        return attributes;
    }

    /**
     * The link resolved against the page URL ("//host/..." and relative paths included), or null.
     */
    private static String absolute(String pageUrl, String link) {
        if (link == null || link.trim().isEmpty() || link.trim().startsWith("blob:") || link.trim().startsWith("data:")) {
            return null;
        }
        try {
            return URI.create(pageUrl).resolve(link.trim().replace(" ", "%20")).toString();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String cookies(HttpURLConnection connection) {
        StringBuilder cookie = new StringBuilder();
        // Header names are matched without case: servers may send "Set-cookie".
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (!"set-cookie".equalsIgnoreCase(header.getKey())) {
                continue;
            }
            for (String value : header.getValue()) {
                String pair = value.split(";", 2)[0].trim();
                if (!pair.isEmpty()) {
                    cookie.append(cookie.length() > 0 ? "; " : "").append(pair);
                }
            }
        }
        return cookie.toString();
    }

    private static String fileTitle(String url) {
        String path = path(url);
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /**
     * The URL's path, or "" when it has none or does not parse.
     */
    private static String path(String url) {
        try {
            String path = URI.create(url.replace(" ", "%20")).getPath();
            return path == null ? "" : path;
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static int number(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String unescape(String text) {
        return text.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static String toJson(List<Map<String, Object>> links) {
        StringBuilder json = new StringBuilder("{\"downsdata\":[");
        for (int i = 0; i < links.size(); i++) {
            json.append(i > 0 ? "," : "").append('{');
            int field = 0;
            for (Map.Entry<String, Object> entry : links.get(i).entrySet()) {
                json.append(field++ > 0 ? "," : "").append(BackendStub.quote(entry.getKey())).append(':');
                json.append(entry.getValue() instanceof Number ? entry.getValue().toString() : BackendStub.quote(String.valueOf(entry.getValue())));
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }
}
