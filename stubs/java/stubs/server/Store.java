/*
 * Part of the stand-in backend server (see StubServer): its state. The catalogue and accounts come
 * from stub-server-data.json; tokens, favourites, ratings, watch records, devices and orders are
 * kept here per account, with the SMS codes sent per number. Callers hold the store's lock.
 */
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
final class Store {
    /** One account and its own lists; each list entry is the map sent as JSON. */
    static final class Account {
        long id;
        final String userName;
        String password;
        String email;
        String mobile;
        final List<Map<String, Object>> favorites = new ArrayList<>();
        final Map<Long, Integer> ratings = new LinkedHashMap<>();
        final List<Map<String, Object>> watchRecords = new ArrayList<>();
        final List<Map<String, Object>> devices = new ArrayList<>();
        final List<Map<String, Object>> orders = new ArrayList<>();

        Account(String userName) {
            this.userName = userName;
        }
    }

    static final int ORDER_UNPAID = 0;
    static final int ORDER_PAID = 1;
    static final int ORDER_CANCELLED = 2;
    static final int ORDER_EXPIRED = 6;

    final String base;
    final Map<String, Object> data;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> tokens = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> products = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> tags = new LinkedHashMap<>();
    final List<Map<String, Object>> anonymousDevices = new ArrayList<>();
    /** Live channels and their sub-channels by id; start_time/end_time in seconds, 0 when always on. */
    final Map<Long, Map<String, Object>> liveChannels = new LinkedHashMap<>();
    /** The last SMS code sent to each number, and the numbers whose code was verified. */
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    final Set<String> verifiedNumbers = new HashSet<>();
    /** File names under /images/ that the data names. */
    final Set<String> images = new HashSet<>();
    boolean paymentsAccepted;
    private long nextId = 1;

    Store(ObjectMapper json, String base) throws IOException {
        this.base = base;
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream("stub-server-data.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            data = json.readValue(text, Map.class);
            Matcher image = Pattern.compile(Pattern.quote(base) + "/images/([^\"]+)").matcher(text);
            while (image.find()) {
                images.add(image.group(1));
            }
        }
        for (Map<String, Object> a : list(data, "accounts")) {
            Account account = new Account((String) a.get("user_name"));
            account.id = newId();
            account.password = (String) a.get("password");
            account.email = (String) a.get("email");
            account.mobile = (String) a.get("mobile");
            for (Map<String, Object> device : list(a, "devices")) {
                Map<String, Object> copy = new LinkedHashMap<>(device);
                copy.put("id", newId());
                account.devices.add(copy);
            }
            accounts.put(account.userName, account);
        }
        for (Map<String, Object> product : list(data, "products")) {
            products.put(num(product, "id"), product);
        }
        long started = now();
        for (Map<String, Object> channel : list(data, "live_channels")) {
            for (Map<String, Object> live : concat(List.of(channel), list(channel, "sub_channels"))) {
                long start = live.containsKey("starts_in") ? started + num(live, "starts_in") : 0;
                live.put("start_time", start);
                live.put("end_time", live.containsKey("runs_for") ? start + num(live, "runs_for") : 0);
                liveChannels.put(num(live, "channel_id"), live);
            }
        }
        for (Map<String, Object> video : list(data, "dailymotion_videos")) {
            images.add("dm-" + video.get("id") + ".png");
        }
        for (Map<String, Object> group : list(data, "tag_groups")) {
            for (Map<String, Object> tag : list(group, "tags")) {
                tags.put(num(tag, "id"), tag);
            }
        }
    }

    static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
    }

    static long num(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? 0 : ((Number) value).longValue();
    }

    static double dec(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? 0 : ((Number) value).doubleValue();
    }

    static <T> List<T> concat(List<T> a, List<T> b) {
        List<T> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    long newId() {
        return nextId++;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    Account account(String userName) {
        Account account = accounts.get(userName);
        if (account == null) {
            throw new StubError(StubError.LOGIN_FAILED, "Wrong account or password");
        }
        return account;
    }

    String issueToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    /** SMS stand-in: keeps a new 6-digit code as the number's last one and prints it on stdout. */
    String sendSms(String number) {
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        smsCodes.put(number, code);
        verifiedNumbers.remove(number);
        System.out.println("SMS code for " + number + ": " + code);
        return code;
    }

    /** True if code is the last one sent to number (and was verified, if asked); used: it is spent. */
    boolean useSmsCode(String number, String code, boolean verified, boolean spend) {
        boolean ok = code != null && code.equals(smsCodes.get(number)) && (!verified || verifiedNumbers.contains(number));
        if (ok && spend) {
            smsCodes.remove(number);
            verifiedNumbers.remove(number);
        }
        return ok;
    }

    Map<String, Object> liveChannel(long id) {
        Map<String, Object> channel = liveChannels.get(id);
        if (channel == null) {
            throw new StubError(StubError.NOT_FOUND, "No such live channel: " + id);
        }
        return channel;
    }

    /** A free channel, or a charged one the account holds a paid, unexpired order of. */
    boolean mayWatch(Account account, Map<String, Object> channel) {
        return !Boolean.TRUE.equals(channel.get("charge"))
                || account != null && heldOrder(account, 4, num(channel, "channel_id")) != null;
    }

    Map<String, Object> product(long id) {
        Map<String, Object> product = products.get(id);
        if (product == null) {
            throw new StubError(StubError.NOT_FOUND, "No such product: " + id);
        }
        return product;
    }

    /** The product as the Product model reads it, with its current views and rating. */
    Map<String, Object> productJson(Map<String, Object> p) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : new String[] {"id", "name", "category", "price_type", "price", "summary", "description", "views",
                "country", "thumbnail_path", "starrings", "directors", "release_year", "runtime", "hero_shot_path",
                "event_release_date", "event_creator", "event_type", "play_url"}) {
            if (p.containsKey(key)) {
                out.put(key, p.get(key));
            }
        }
        out.put("rating", rating(p));
        List<Map<String, Object>> genres = new ArrayList<>();
        for (Object id : (List<Object>) p.get("genre_ids")) {
            genres.add(tags.get(((Number) id).longValue()));
        }
        out.put("genres", genres);
        out.put("episodes_count", list(p, "episodes").size());
        return out;
    }

    /** The data file's rating joined with the ratings users gave, 0-10 with one decimal. */
    double rating(Map<String, Object> p) {
        long id = num(p, "id");
        double sum = dec(p, "rating") * num(p, "rating_count");
        long count = num(p, "rating_count");
        for (Account account : accounts.values()) {
            Integer given = account.ratings.get(id);
            if (given != null) {
                sum += given;
                count++;
            }
        }
        return count == 0 ? 0.0 : Math.round(sum * 10 / count) / 10.0;
    }

    /** Words a search may match: names, summary, description, people, genres and country. */
    String searchText(Map<String, Object> p) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[] {"name", "summary", "description", "country", "event_creator"}) {
            text.append(' ').append(p.getOrDefault(key, ""));
        }
        for (String key : new String[] {"starrings", "directors"}) {
            for (Map<String, Object> person : list(p, key)) {
                text.append(' ').append(person.get("name"));
            }
        }
        for (Object id : (List<Object>) p.get("genre_ids")) {
            text.append(' ').append(tags.get(((Number) id).longValue()).get("name"));
        }
        return text.toString().toLowerCase(Locale.ROOT);
    }

    static Comparator<Map<String, Object>> order(String sortField, String sortType, Store store) {
        String field = sortField == null ? "onshelf_time" : sortField;
        Comparator<Map<String, Object>> by = "rating".equals(field)
                ? Comparator.comparingDouble(store::rating)
                : Comparator.comparingLong(p -> num(p, "views".equals(field) ? "views" : "onshelf_time"));
        return "asc".equals(sortType) ? by : by.reversed();
    }

    /** Episode or trailer by id, with its product: {product, episode, trailer(Boolean)}; null if none. */
    Object[] episode(long episodeId) {
        for (Map<String, Object> p : products.values()) {
            for (String key : new String[] {"episodes", "trailers"}) {
                for (Map<String, Object> e : list(p, key)) {
                    if (num(e, "id") == episodeId) {
                        return new Object[] {p, e, key.equals("trailers")};
                    }
                }
            }
        }
        return null;
    }

    /** Playlist name of an episode ("e" + id) or of an event without episodes ("p" + id). */
    static String mediaName(Map<String, Object> product, Map<String, Object> episode) {
        return episode != null ? "e" + num(episode, "id") : "p" + num(product, "id");
    }

    String mediaUrl(String name) {
        return base + "/media/" + name + ".m3u8";
    }

    /** Order item by item_type/item_id: a product (type 1), a live channel (4) or a VIP plan of the data file. */
    Map<String, Object> item(long itemId, long itemType) {
        Map<String, Object> item = new LinkedHashMap<>();
        if (itemType == 4 && liveChannels.containsKey(itemId)) {
            Map<String, Object> channel = liveChannels.get(itemId);
            item.put("item_id", itemId);
            item.put("item_type", 4);
            item.put("name", channel.get("name"));
            item.put("introduction", channel.get("subscribe_page"));
            item.put("price", dec(channel, "price"));
            item.put("thumbnail_path", channel.get("logo"));
            item.put("life_hours", num(channel, "policy_life_time"));
            return item;
        }
        if (itemType == 1 && products.containsKey(itemId)) {
            Map<String, Object> p = products.get(itemId);
            item.put("item_id", itemId);
            item.put("item_type", 1);
            item.put("name", p.get("name"));
            item.put("introduction", p.get("summary"));
            item.put("price", dec(p, "price"));
            item.put("thumbnail_path", p.get("thumbnail_path"));
            item.put("life_hours", num(p, "policy_life_time"));
            return item;
        }
        for (Map<String, Object> plan : list(data, "vip_plans")) {
            if (num(plan, "item_id") == itemId && num(plan, "item_type") == itemType) {
                item.putAll(plan);
                item.put("life_hours", num(plan, "days") * 24);
                return item;
            }
        }
        throw new StubError(StubError.NOT_FOUND, "No such item: " + itemType + "/" + itemId);
    }

    /** Free titles play for anyone; others need a paid, unexpired order for the title or a VIP plan. */
    boolean mayPlay(Account account, Map<String, Object> product) {
        if (num(product, "price_type") == 0) {
            return true;
        }
        return account != null && (heldOrder(account, 1, num(product, "id")) != null || heldOrder(account, 2, -1) != null);
    }

    /** A paid, unexpired order of the account for the item (itemId -1: any item of that type). */
    Map<String, Object> heldOrder(Account account, long itemType, long itemId) {
        for (Map<String, Object> order : account.orders) {
            if (num(order, "status") == ORDER_PAID && num(order, "item_type") == itemType
                    && (itemId < 0 || num(order, "item_id") == itemId) && num(order, "end_time") > now()) {
                return order;
            }
        }
        return null;
    }

    static Map<String, Object> find(List<Map<String, Object>> list, long id) {
        for (Map<String, Object> entry : list) {
            if (num(entry, "id") == id) {
                return entry;
            }
        }
        return null;
    }
}
