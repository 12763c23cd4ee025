/*
 * Part of the stand-in backend server (see StubServer): live channels, their detail, play records
 * and purchases, EPG files (/epg/<channel id>/<yyyyMMdd>.txt, lines "HH:mm\tminutes\tname") and
 * live HLS playlists (/live/<channel id>.m3u8 and <channel id>_2.m3u8, no #EXT-X-ENDLIST).
 */
package stubs.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unchecked")
final class LiveHandlers {
    static final int SEGMENT_SECONDS = 6;

    static void register(StubServer server) {
        server.route("GET", "/1/smart/live", LiveHandlers::channels);
        server.route("GET", "/2/smart/live/{id}", LiveHandlers::detail);
        server.route("GET", "/1/smart/live/{id}/play", LiveHandlers::play);
        server.route("POST", "/1/smart/live/{id}/purchase", c -> Map.of("subscription_id",
                OrderHandlers.buy(c, c.varLong("id"), 4).get("id")));
        server.route("GET", "/epg/{id}/{file}", LiveHandlers::epg);
        server.route("GET", "/live/{file}", LiveHandlers::playlist);
    }

    static Object channels(Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> channel : Store.list(c.store.data, "live_channels")) {
            out.add(item(c, channel));
        }
        return out;
    }

    static boolean onAir(Map<String, Object> channel) {
        long now = Store.now();
        return now >= Store.num(channel, "start_time") && (Store.num(channel, "end_time") == 0 || now < Store.num(channel, "end_time"));
    }

    /** A live channel as LiveChannelItem reads it; live_url only for one the user may watch. */
    static Map<String, Object> item(Call c, Map<String, Object> channel) {
        long id = Store.num(channel, "channel_id");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("channel_id", id);
        out.put("name", channel.get("name"));
        out.put("logo", channel.get("logo"));
        out.put("status", onAir(channel) ? 1 : 0);
        out.put("price", Store.dec(channel, "price"));
        out.put("policy_life_time", Store.num(channel, "policy_life_time"));
        out.put("start_time", channel.get("start_time"));
        out.put("end_time", channel.get("end_time"));
        out.put("current_time", Store.now());
        out.put("current", Boolean.TRUE.equals(channel.get("current")));
        out.put("subscribe_page", channel.get("subscribe_page"));
        out.put("hero_shot", channel.get("hero_shot"));
        out.put("live_url", c.store.mayWatch(c.userOrNull(), channel) ? c.store.base + "/live/" + id + ".m3u8" : null);
        out.put("charge", Boolean.TRUE.equals(channel.get("charge")));
        if (channel.containsKey("live_channel_package")) {
            out.put("live_channel_package", channel.get("live_channel_package"));
        }
        if (channel.containsKey("sub_channels")) {
            List<Map<String, Object>> subs = new ArrayList<>();
            for (Map<String, Object> sub : Store.list(channel, "sub_channels")) {
                subs.add(item(c, sub));
            }
            out.put("sub_channels", subs);
        }
        return out;
    }

    /** LiveChannelDetail: valid from the user's paid orders for a charged channel; expired once it has ended. */
    static Object detail(Call c) {
        Map<String, Object> channel = c.store.liveChannel(c.varLong("id"));
        long id = Store.num(channel, "channel_id");
        boolean valid = c.store.mayWatch(c.userOrNull(), channel);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", id);
        out.put("name", channel.get("name"));
        out.put("charge", Boolean.TRUE.equals(channel.get("charge")));
        out.put("valid", valid);
        out.put("start_time", channel.get("start_time"));
        out.put("end_time", channel.get("end_time"));
        out.put("current_time", Store.now());
        out.put("drm", Store.num(channel, "drm"));
        out.put("hero_shot", channel.get("hero_shot"));
        out.put("live_url", valid ? c.store.base + "/live/" + id + ".m3u8" : null);
        out.put("ericsson_live_url", valid ? c.store.base + "/live/" + id + "_2.m3u8" : null);
        out.put("epg", c.store.base + "/epg/" + id);
        long end = Store.num(channel, "end_time");
        out.put("expired", end > 0 && Store.now() >= end ? 1 : 0);
        return out;
    }

    static Object play(Call c) {
        Map<String, Object> channel = c.store.liveChannel(c.varLong("id"));
        channel.put("plays", Store.num(channel, "plays") + 1);
        return "ok";
    }

    /** The day's programmes, hourly from 00:00, then a 24:00 line closing the day. */
    static Object epg(Call c) {
        Map<String, Object> channel = c.store.liveChannel(c.varLong("id"));
        String file = c.var("file");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        long day;
        try {
            if (!file.matches("\\d{8}\\.txt")) {
                throw new ParseException(file, 0);
            }
            day = TimeUnit.MILLISECONDS.toDays(format.parse(file.substring(0, 8)).getTime());
        } catch (ParseException e) {
            throw new StubError(StubError.NOT_FOUND, "No such EPG file: " + file);
        }
        List<Object> names = (List<Object>) channel.get("programmes");
        StringBuilder text = new StringBuilder();
        for (int hour = 0; hour < 24; hour++) {
            text.append(String.format("%02d:00\t60\t%s\n", hour, names.get((int) Math.floorMod(day + hour, (long) names.size()))));
        }
        text.append("24:00\t0\tEnd of broadcast day\n");
        return text.toString();
    }

    /** A sliding window of three segments that moves with the clock, while the channel is on air. */
    static Object playlist(Call c) {
        String file = c.var("file");
        Map<String, Object> channel = null;
        if (file.matches("\\d+(_2)?\\.m3u8")) {
            channel = c.store.liveChannels.get(Long.parseLong(file.replaceAll("\\D.*", "")));
        }
        if (channel == null || !onAir(channel)) {
            throw new StubError(StubError.NOT_FOUND, "No such live stream: " + file);
        }
        long sequence = Store.now() / SEGMENT_SECONDS;
        String name = file.substring(0, file.length() - 5);
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
        for (long i = sequence; i < sequence + 3; i++) {
            m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(name).append('_').append(i).append(".ts\n");
        }
        return new StubServer.Reply("application/vnd.apple.mpegurl", m3u8.toString());
    }
}
