/*
 * Part of the stand-in backend server (see StubServer): each account's favourites, ratings and
 * watch list. All need a token.
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds each route to a handler that works on the account returned by c.user(). Favourites and
 * watch records are lists kept newest first. Marking the same product and episode again returns
 * the existing favourite, while a repeated watch record is taken out, updated and put back at the
 * front. Ratings map a product id to its latest value. The delete and empty routes share remove,
 * where null ids clears the whole list.
 */
final class UserListHandlers {
    static void register(StubServer server) {
        server.route("POST", "/1/favorite/mark", UserListHandlers::markFavorite);
        server.route("GET", "/1/favorite/has_marked", UserListHandlers::hasMarked);
        server.route("GET", "/1/favorite/list", c -> c.page(c.user().favorites));
        server.route("GET", "/1/favorite/paging_list", c -> c.pagingList(c.user().favorites));
        server.route("POST", "/1/favorite/delete", c -> remove(c.user().favorites, c.numbers("favorite_ids")));
        server.route("POST", "/1/favorite/empty", c -> remove(c.user().favorites, null));
        server.route("POST", "/1/rating/add", UserListHandlers::addRating);
        server.route("GET", "/1/rating/get", UserListHandlers::getRating);
        server.route("POST", "/1/watchlist/add", UserListHandlers::addWatchRecord);
        server.route("GET", "/1/watchlist/list", c -> c.page(c.user().watchRecords));
        server.route("GET", "/1/watchlist/paging_list", c -> c.pagingList(c.user().watchRecords));
        server.route("GET", "/1/watchlist/view/last", UserListHandlers::lastWatchRecord);
        server.route("POST", "/1/watchlist/delete", c -> remove(c.user().watchRecords, c.numbers("record_ids")));
        server.route("POST", "/1/watchlist/empty", c -> remove(c.user().watchRecords, null));
    }

    /** Removes the entries with the given ids (null: all) and answers "ok". */
    static Object remove(List<Map<String, Object>> list, List<Long> ids) {
        list.removeIf(entry -> ids == null || ids.contains(Store.num(entry, "id")));
        return "ok";
    }

    /** The favourite of a product (episode_id -1) or of one of its episodes. */
    static Map<String, Object> favorite(Store.Account user, long productId, long episodeId) {
        for (Map<String, Object> favorite : user.favorites) {
            if (Store.num(favorite, "product_id") == productId && Store.num(favorite, "episode_id") == episodeId) {
                return favorite;
            }
        }
        return null;
    }

    static long episodeId(Call c, Map<String, Object> product) {
        long episodeId = c.number("episode_id", -1);
        if (episodeId >= 0 && CatalogueHandlers.playedEpisode(c, product) == null) {
            throw new StubError(StubError.NOT_FOUND, "No such episode: " + episodeId);
        }
        return episodeId;
    }

    /** Adds the favourite once; answers {id, has_marked}. */
    static Object markFavorite(Call c) {
        Store.Account user = c.user();
        Map<String, Object> p = c.store.product(c.number("product_id"));
        long episodeId = episodeId(c, p);
        Map<String, Object> favorite = favorite(user, Store.num(p, "id"), episodeId);
        if (favorite == null) {
            favorite = new LinkedHashMap<>();
            favorite.put("id", c.store.newId());
            favorite.put("product_id", p.get("id"));
            favorite.put("episode_id", episodeId);
            favorite.put("product_name", p.get("name"));
            Map<String, Object> episode = episodeId < 0 ? null : CatalogueHandlers.playedEpisode(c, p);
            favorite.put("episode_name", episode == null ? null : episode.get("episode_title"));
            favorite.put("thumbnail_path", p.get("thumbnail_path"));
            user.favorites.add(0, favorite);
        }
        return Map.of("id", favorite.get("id"), "has_marked", 1);
    }

    static Object hasMarked(Call c) {
        Map<String, Object> favorite = favorite(c.user(), c.number("product_id"), c.number("episode_id", -1));
        return Map.of("has_marked", favorite == null ? 0 : 1, "id", favorite == null ? 0 : favorite.get("id"));
    }

    /** rating 0-10 (stars x 2); one rating per account and product, the last one counts. */
    static Object addRating(Call c) {
        Store.Account user = c.user();
        Map<String, Object> p = c.store.product(c.number("product_id"));
        long rating = c.number("rating");
        if (rating < 0 || rating > 10) {
            throw new StubError(StubError.BAD_REQUEST, "Rating must be 0 to 10");
        }
        user.ratings.put(Store.num(p, "id"), (int) rating);
        return "ok";
    }

    static Object getRating(Call c) {
        Store.Account user = c.user();
        Integer rating = user.ratings.get(Store.num(c.store.product(c.number("product_id")), "id"));
        return Map.of("has_rating", rating == null ? 0 : 1, "rating", rating == null ? 0 : rating);
    }

    /** Keeps one record per product and episode, newest first; played_time in seconds. */
    static Object addWatchRecord(Call c) {
        Store.Account user = c.user();
        Map<String, Object> p = c.store.product(c.number("product_id"));
        long episodeId = episodeId(c, p);
        Map<String, Object> episode = episodeId < 0 ? null : CatalogueHandlers.playedEpisode(c, p);
        Map<String, Object> record = CatalogueHandlers.watchRecord(user, Store.num(p, "id"), episodeId);
        if (record == null) {
            record = new LinkedHashMap<>();
            record.put("id", c.store.newId());
            record.put("product_id", p.get("id"));
            record.put("episode_id", episodeId);
            record.put("sequence", episode == null ? 0 : episode.get("sequence"));
            record.put("product_name", p.get("name"));
            record.put("episode_name", episode == null ? p.get("name") : episode.get("episode_title"));
            record.put("runtime", episode == null ? p.get("runtime") : episode.get("runtime"));
            record.put("thumbnail_path", p.get("thumbnail_path"));
        } else {
            user.watchRecords.remove(record);
        }
        record.put("played_time", Math.max(0, c.number("played_time")));
        record.put("created_time", Store.now());
        user.watchRecords.add(0, record);
        return "ok";
    }

    /** The newest record, or {"id":0} when there is none. */
    static Object lastWatchRecord(Call c) {
        List<Map<String, Object>> records = c.user().watchRecords;
        return records.isEmpty() ? Map.of("id", 0) : records.get(0);
    }
}
