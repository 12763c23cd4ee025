/*
 * Part of the stand-in backend server (see StubServer): the stand-in for the Dailymotion API the
 * app's DailyMotionClient reads (/videos, /channels, /channel/<id>/videos; page is 1-based, limit
 * 1-100) and a plain embed page per video (/embed/video/<id>). The videos and
 * channels are the data file's dailymotion_videos and dailymotion_channels.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DailymotionHandlers {
    static void register(StubServer server) {
        server.route("GET", "/videos", c -> page(c, videos(c, null)));
        server.route("GET", "/channels", DailymotionHandlers::channels);
        server.route("GET", "/channel/{id}/videos", c -> page(c, videos(c, channel(c, c.var("id")).get("id"))));
        server.route("GET", "/embed/video/{id}", DailymotionHandlers::embed);
    }

    static Map<String, Object> channel(Call c, String id) {
        for (Map<String, Object> channel : Store.list(c.store.data, "dailymotion_channels")) {
            if (channel.get("id").equals(id)) {
                return channel;
            }
        }
        throw new StubError(StubError.NOT_FOUND, "No such channel: " + id);
    }

    static Object channels(Call c) {
        // Page and limit are ignored here: every channel comes back as page 1 with has_more false,
        // whereas the Dailymotion API pages this list.
        List<Map<String, Object>> list = Store.list(c.store.data, "dailymotion_channels");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("page", 1);
        out.put("limit", list.size());
        out.put("has_more", false);
        out.put("list", list);
        return out;
    }

    /** The videos of a channel (null: all) with the fields the client asks for. */
    static List<Map<String, Object>> videos(Call c, Object channel) {
        // No fields parameter is read, so each video always gets these four fields, whereas the
        // Dailymotion API returns the fields a request names.
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> video : Store.list(c.store.data, "dailymotion_videos")) {
            if (channel == null || channel.equals(video.get("channel"))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", video.get("id"));
                item.put("title", video.get("title"));
                item.put("embed_url", c.store.base + "/embed/video/" + video.get("id"));
                item.put("thumbnail_360_url", c.store.base + "/images/dm-" + video.get("id") + ".png");
                out.add(item);
            }
        }
        return out;
    }

    static Object page(Call c, List<Map<String, Object>> all) {
        long page = c.number("page", 1);
        long limit = c.number("limit", 10);
        if (page < 1 || limit < 1 || limit > 100) {
            throw new StubError(StubError.BAD_REQUEST, "page must be 1 or more, limit 1 to 100");
        }
        int from = (int) Math.min(all.size(), (page - 1) * limit);
        int to = (int) Math.min(all.size(), from + limit);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("page", page);
        out.put("limit", limit);
        out.put("has_more", to < all.size());
        out.put("list", new ArrayList<>(all.subList(from, to)));
        return out;
    }

    static Object embed(Call c) {
        String id = c.var("id");
        for (Map<String, Object> video : Store.list(c.store.data, "dailymotion_videos")) {
            if (video.get("id").equals(id)) {
                // This gives a bare page with the title, whereas Dailymotion's embed address
                // serves its player.
                return new StubServer.Reply("text/html;charset=UTF-8", "<!DOCTYPE html><html><head><title>" + video.get("title")
                        + "</title></head><body><h1>" + video.get("title") + "</h1><p>Video " + id + "</p></body></html>");
            }
        }
        throw new StubError(StubError.NOT_FOUND, "No such video: " + id);
    }
}
