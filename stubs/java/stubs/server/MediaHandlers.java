/*
 * Part of the stand-in backend server (see StubServer): the HLS playlists the play addresses point
 * at. /media/e<episode id>.m3u8 or /media/p<event id>.m3u8, and the same with _<profile suffix>
 * for each HLS profile; video-on-demand playlists end with #EXT-X-ENDLIST.
 */
package stubs.server;

import java.util.Map;

@SuppressWarnings("unchecked")
final class MediaHandlers {
    static final int SEGMENT_SECONDS = 60;

    static void register(StubServer server) {
        server.route("GET", "/media/{file}", MediaHandlers::playlist);
    }

    static Object playlist(Call c) {
        String file = c.var("file");
        if (!file.endsWith(".m3u8")) {
            throw new StubError(StubError.NOT_FOUND, "No such media: " + file);
        }
        String name = file.substring(0, file.length() - 5);
        String media = name.contains("_") ? name.substring(0, name.indexOf('_')) : name;
        long minutes = runtime(c.store, media);
        if (minutes < 0 || (name.contains("_") && !isProfile(c.store, name.substring(name.indexOf('_') + 1)))) {
            throw new StubError(StubError.NOT_FOUND, "No such media: " + file);
        }
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long i = 0; i < Math.max(1, minutes * 60 / SEGMENT_SECONDS); i++) {
            m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(name).append('_').append(i).append(".ts\n");
        }
        m3u8.append("#EXT-X-ENDLIST\n");
        return new StubServer.Reply("application/vnd.apple.mpegurl", m3u8.toString());
    }

    /** Runtime in minutes of "e<episode id>" or "p<product id>", or -1 if there is no such media. */
    static long runtime(Store store, String media) {
        try {
            long id = Long.parseLong(media.substring(1));
            if (media.startsWith("e")) {
                Object[] found = store.episode(id);
                return found == null ? -1 : Store.num((Map<String, Object>) found[1], "runtime");
            }
            Map<String, Object> product = store.products.get(id);
            return media.startsWith("p") && product != null ? Store.num(product, "runtime") : -1;
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            return -1;
        }
    }

    static boolean isProfile(Store store, String suffix) {
        return Store.list(store.data, "hls_profiles").stream().anyMatch(p -> suffix.equals(p.get("suffix")));
    }
}
