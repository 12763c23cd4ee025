/*
 * Part of the stand-in backend server (see StubServer): channels, posters, product lists, search,
 * episodes, the play address and the client version.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

@SuppressWarnings("unchecked")
final class CatalogueHandlers {
    static void register(StubServer server) {
        server.route("GET", "/1/channel", CatalogueHandlers::channels);
        server.route("GET", "/1/channel/{id}", CatalogueHandlers::categories);
        server.route("GET", "/1/poster", c -> Store.list(c.store.data, "posters"));
        server.route("GET", "/1/poster/product/id", CatalogueHandlers::posterIds);
        server.route("GET", "/1/product/list", c -> c.page(products(c, p -> true)));
        server.route("GET", "/1/product/paging_list", c -> c.pagingList(products(c, p -> true)));
        server.route("GET", "/1/product/list/free", c -> c.page(products(c, CatalogueHandlers::free)));
        server.route("GET", "/1/product/list/paging_free", c -> c.pagingList(products(c, CatalogueHandlers::free)));
        server.route("GET", "/1/product/list/recommendation", c -> c.page(ranked(c, "rating")));
        server.route("GET", "/1/product/list/popular", c -> c.page(ranked(c, "views")));
        server.route("GET", "/1/product/channel", CatalogueHandlers::byChannel);
        server.route("GET", "/1/product/filter", c -> c.page(filtered(c)));
        server.route("GET", "/1/product/paging_filter", c -> c.pagingList(filtered(c)));
        server.route("GET", "/1/product/view", c -> c.store.productJson(c.store.product(c.number("id"))));
        server.route("GET", "/1/product/search", CatalogueHandlers::search);
        server.route("GET", "/1/product/{id}/play_log", CatalogueHandlers::playLog);
        server.route("GET", "/1/product/offline_download", CatalogueHandlers::offlineDownload);
        server.route("GET", "/1/tag/list/group", CatalogueHandlers::tagGroups);
        server.route("GET", "/1/episode/list", CatalogueHandlers::episodes);
        server.route("POST", "/1/episode/play", CatalogueHandlers::play);
        server.route("GET", "/2/client/version", CatalogueHandlers::clientVersion);
    }

    static Object channels(Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> channel : Store.list(c.store.data, "channels")) {
            out.add(Map.of("channel_id", channel.get("channel_id"), "name", channel.get("name")));
        }
        return out;
    }

    static Object categories(Call c) {
        long id = c.varLong("id");
        for (Map<String, Object> channel : Store.list(c.store.data, "channels")) {
            if (Store.num(channel, "channel_id") == id) {
                return channel.get("categories");
            }
        }
        throw new StubError(StubError.NOT_FOUND, "No such channel: " + id);
    }

    static Object posterIds(Call c) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> poster : Store.list(c.store.data, "posters")) {
            if (Store.num(poster, "content_type") == 0) {
                ids.add(poster.get("product_id"));
            }
        }
        return Map.of("product_ids", ids);
    }

    static boolean free(Map<String, Object> p) {
        return Store.num(p, "price_type") == 0;
    }

    /** Products of the category parameter (0 or none: all) that pass the test, sorted as asked. */
    static List<Map<String, Object>> products(Call c, Predicate<Map<String, Object>> test) {
        long category = c.number("category", 0);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : c.store.products.values()) {
            if ((category == 0 || Store.num(p, "category") == category) && test.test(p)) {
                found.add(p);
            }
        }
        found.sort(Store.order(c.param("sort_field"), c.param("sort_type"), c.store));
        return json(c, found);
    }

    static List<Map<String, Object>> json(Call c, List<Map<String, Object>> products) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : products) {
            out.add(c.store.productJson(p));
        }
        return out;
    }

    static List<Map<String, Object>> ranked(Call c, String field) {
        long category = c.number("category", 0);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : c.store.products.values()) {
            if (category == 0 || Store.num(p, "category") == category) {
                found.add(p);
            }
        }
        found.sort(Store.order(field, "desc", c.store));
        return json(c, found);
    }

    static Object byChannel(Call c) {
        long channel = c.number("channel_id");
        long category = c.number("category_id", -1);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : c.store.products.values()) {
            if (Store.num(p, "channel_id") == channel && (category < 0 || Store.num(p, "category_id") == category)) {
                found.add(p);
            }
        }
        found.sort(Store.order(c.param("sort_field"), c.param("sort_type"), c.store));
        return c.page(json(c, found));
    }

    /** Products holding every tag of tag_ids (genre tags, or region tags by country); price_type if given. */
    static List<Map<String, Object>> filtered(Call c) {
        List<Long> tagIds = c.numbers("tag_ids");
        long priceType = c.number("price_type", -1);
        return products(c, p -> {
            for (long tagId : tagIds) {
                Map<String, Object> tag = c.store.tags.get(tagId);
                boolean genre = ((List<?>) p.get("genre_ids")).stream().anyMatch(g -> ((Number) g).longValue() == tagId);
                if (!genre && (tag == null || !tag.get("name").equals(p.get("country")))) {
                    return false;
                }
            }
            return priceType < 0 || Store.num(p, "price_type") == priceType;
        });
    }

    /** Every word of search_words must occur in the product's names and texts. */
    static Object search(Call c) {
        String words = c.param("search_words");
        if (words == null || words.trim().isEmpty()) {
            throw new StubError(StubError.SEARCH_KEYWORD_INVALID, "Search keyword is empty");
        }
        String[] wanted = words.trim().toLowerCase(Locale.ROOT).split("\\s+");
        return c.pagingList(products(c, p -> {
            String text = c.store.searchText(p);
            for (String word : wanted) {
                if (!text.contains(word)) {
                    return false;
                }
            }
            return true;
        }));
    }

    static Object playLog(Call c) {
        Map<String, Object> p = c.store.product(c.varLong("id"));
        p.put("views", Store.num(p, "views") + 1);
        return "ok";
    }

    /** Tag groups with the tags used by products of the category (0 or none: all). */
    static Object tagGroups(Call c) {
        long category = c.number("category", 0);
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map<String, Object> group : Store.list(c.store.data, "tag_groups")) {
            List<Map<String, Object>> used = new ArrayList<>();
            for (Map<String, Object> tag : Store.list(group, "tags")) {
                for (Map<String, Object> p : c.store.products.values()) {
                    boolean has = ((List<?>) p.get("genre_ids")).contains(tag.get("id")) || tag.get("name").equals(p.get("country"));
                    if (has && (category == 0 || Store.num(p, "category") == category)) {
                        used.add(tag);
                        break;
                    }
                }
            }
            groups.add(Map.of("id", group.get("id"), "name", group.get("name"), "tags", used));
        }
        return groups;
    }

    /** {episodes, trailers}; started marks the episodes the user has a watch record of. */
    static Object episodes(Call c) {
        Map<String, Object> p = c.store.product(c.number("product_id"));
        Store.Account user = c.userOrNull();
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : new String[] {"episodes", "trailers"}) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> e : Store.list(p, key)) {
                Map<String, Object> episode = new LinkedHashMap<>(e);
                String url = c.store.mediaUrl(Store.mediaName(p, e));
                episode.put("src_path", url);
                episode.put("hls_path", url);
                episode.put("thumbnail_path", p.get("thumbnail_path"));
                episode.put("started", user != null && watchRecord(user, Store.num(p, "id"), Store.num(e, "id")) != null);
                list.add(episode);
            }
            out.put(key, list);
        }
        return out;
    }

    static Map<String, Object> watchRecord(Store.Account user, long productId, long episodeId) {
        for (Map<String, Object> record : user.watchRecords) {
            if (Store.num(record, "product_id") == productId && Store.num(record, "episode_id") == episodeId) {
                return record;
            }
        }
        return null;
    }

    /** The episode to play: episode_id of the product, or for -1 its first episode (none for an event). */
    static Map<String, Object> playedEpisode(Call c, Map<String, Object> p) {
        long episodeId = c.number("episode_id", -1);
        if (episodeId < 0) {
            List<Map<String, Object>> episodes = Store.list(p, "episodes");
            return episodes.isEmpty() ? null : episodes.get(0);
        }
        Object[] found = c.store.episode(episodeId);
        if (found == null || found[0] != p) {
            throw new StubError(StubError.NOT_FOUND, "No such episode: " + episodeId);
        }
        return (Map<String, Object>) found[1];
    }

    static Object play(Call c) {
        Map<String, Object> p = c.store.product(c.number("product_id"));
        Map<String, Object> episode = playedEpisode(c, p);
        Store.Account user = c.userOrNull();
        boolean valid = c.store.mayPlay(user, p);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("valid", valid ? 1 : 0);
        out.put("drm", (int) Store.num(p, "drm"));
        out.put("price", Store.dec(p, "price"));
        out.put("subscribe_page", p.get("name"));
        out.put("policy_life_time", (int) Store.num(p, "policy_life_time"));
        Map<String, Object> record = user == null ? null
                : watchRecord(user, Store.num(p, "id"), episode == null ? -1 : Store.num(episode, "id"));
        out.put("played_time", record == null ? 0 : (int) Store.num(record, "played_time"));
        if (valid) {
            String name = Store.mediaName(p, episode);
            out.put("url", c.store.mediaUrl(name));
            List<Map<String, Object>> profiles = new ArrayList<>();
            for (Map<String, Object> profile : Store.list(c.store.data, "hls_profiles")) {
                profiles.add(Map.of("hls_profile_name", profile.get("name"),
                        "hls_path", c.store.mediaUrl(name + "_" + profile.get("suffix"))));
            }
            out.put("hls_profile_list", profiles);
        }
        return out;
    }

    /** Episodes for download: only for a title the user may play. */
    static Object offlineDownload(Call c) {
        Map<String, Object> p = c.store.product(c.number("product_id"));
        if (!c.store.mayPlay(c.user(), p)) {
            throw new StubError(StubError.PURCHASE_REQUIRED, "Buy this title first");
        }
        return episodes(c);
    }

    /** forceUpgrade: 2 below the minimum version, 1 below the latest, else 0. */
    static Object clientVersion(Call c) {
        Map<String, Object> v = (Map<String, Object>) c.store.data.get("client_version");
        String version = c.text("client_version");
        int upgrade = compare(version, (String) v.get("minimum")) < 0 ? 2
                : compare(version, (String) v.get("latest")) < 0 ? 1 : 0;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("forceUpgrade", upgrade);
        out.put("version", v.get("latest"));
        out.put("url", v.get("url"));
        for (String key : new String[] {"upgrade_title", "upgrade_sub_texts", "upgrade_sub_text_01", "upgrade_sub_text_02",
                "upgrade_sub_text_03"}) {
            out.put(key, v.get(key));
        }
        out.put("versionInfoList", v.get("version_info"));
        return out;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
