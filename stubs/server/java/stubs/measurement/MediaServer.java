package stubs.measurement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Stand-in for the media servers of the measurement SDK's video test (QosTester.runVideoTest):
 * - GET /video.mp4: the media file (the bytes it was given; by default a small filler file),
 * - GET /manifest.mpd: a one-representation DASH manifest whose BaseURL is /video.mp4,
 * - GET /playlist.m3u8: a one-segment HLS playlist of /video.mp4,
 * - GET /page.html: a video page that carries the manifest as the escaped "dash_manifest" value
 *   DashVideoResolver extracts (at least 100 characters, as MediaUrlResolver requires),
 * - POST /v1/{type}/{identifier}: the link resolver (MediaUrlResolver.resolveRemotely), which
 *   stores the multipart upload and resolves its "videoTestLink" field: a link to the page above
 *   is answered {"url": "<base>/manifest.mpd"} (that page's media); any other link, which it
 *   can't resolve, is answered 404 {"error": ...}, and the SDK's resolver, which takes a URL only
 *   from a 200 reply, gives none.
 * The page and the resolver are fetched over HttpsURLConnection by the SDK, so for them start the
 * stub with start(sslContext) and let the client trust that context; direct links (test types
 * 0/4/7) work over plain HTTP.
 *
 * Point the SDK at it with the "nat" configuration's videoTests entries (videoTestLink:
 * getVideoUrl(), getManifestUrl() or getPageUrl()) and the "tut" key tutVideoLinkRetrievalUrl:
 * getResolverUrl() (it ends with "/", as the SDK appends "v1/...").
 */
public class MediaServer extends StubHttpServer {
    private final byte[] media;

    public MediaServer() {
        this(new byte[32 * 1024]);
    }

    public MediaServer(byte[] media) {
        this.media = media;
    }

    public String getVideoUrl() {
        return getBaseUrl() + "/video.mp4";
    }

    public String getManifestUrl() {
        return getBaseUrl() + "/manifest.mpd";
    }

    public String getPlaylistUrl() {
        return getBaseUrl() + "/playlist.m3u8";
    }

    public String getPageUrl() {
        return getBaseUrl() + "/page.html";
    }

    public String getResolverUrl() {
        return getBaseUrl() + "/";
    }

    String manifest() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT2S\""
                + " minBufferTime=\"PT1S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\">"
                + "<Period><AdaptationSet mimeType=\"video/mp4\" segmentAlignment=\"true\">"
                + "<Representation id=\"1\" codecs=\"avc1.42c01e\" width=\"320\" height=\"240\" bandwidth=\"" + media.length * 4 + "\">"
                + "<BaseURL>" + getVideoUrl() + "</BaseURL>"
                + "</Representation></AdaptationSet></Period></MPD>";
    }

    @Override
    protected void handle(Request request, HttpExchange exchange) throws IOException {
        String path = request.path;
        if ("POST".equals(request.method) && path.startsWith("/v1/")) {
            if (request.bodyText().contains("name=\"videoTestLink\"\r\n\r\n" + getPageUrl() + "\r\n")) {
                respond(exchange, 200, "application/json", "{\"url\":\"" + getManifestUrl() + "\"}");
            } else {
                respond(exchange, 404, "application/json", "{\"error\":\"no media found for the link\"}");
            }
        } else if (!"GET".equals(request.method) && !"HEAD".equals(request.method)) {
            respond(exchange, 405, "text/plain", "");
        } else if ("/video.mp4".equals(path)) {
            respond(exchange, 200, "video/mp4", media);
        } else if ("/manifest.mpd".equals(path)) {
            respond(exchange, 200, "application/dash+xml", manifest());
        } else if ("/playlist.m3u8".equals(path)) {
            respond(exchange, 200, "application/vnd.apple.mpegurl",
                    "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n"
                            + "#EXTINF:2.0,\n" + getVideoUrl() + "\n#EXT-X-ENDLIST\n");
        } else if ("/page.html".equals(path)) {
            String escaped = manifest().replace("<", "\\x3C").replace("\"", "\\\"");
            respond(exchange, 200, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><head><title>Video</title></head><body><div id=\"player\"></div>"
                            + "<script>var config = {\"dash_manifest\":\"" + escaped + "\"};</script></body></html>");
        } else {
            respond(exchange, 404, "text/plain", "");
        }
    }
}
