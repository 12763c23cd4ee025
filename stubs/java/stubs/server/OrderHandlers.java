/*
 * Part of the stand-in backend server (see StubServer): orders and prices. Billing is a stand-in:
 * a call that takes payment (purchase_pay, pay, a live channel purchase) is refused, in the
 * backend's error form, unless a test has called StubServer.setPaymentsAccepted(true). Creating an
 * order without paying works either way.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
final class OrderHandlers {
    static void register(StubServer server) {
        server.route("POST", "/1/order/purchase", OrderHandlers::purchase);
        server.route("POST", "/1/order/purchase_pay", c -> buy(c, c.number("item_id"), c.number("item_type")));
        server.route("POST", "/1/order/check", OrderHandlers::check);
        server.route("POST", "/1/order/pay", OrderHandlers::pay);
        server.route("POST", "/1/order/cancel", OrderHandlers::cancel);
        server.route("GET", "/1/order/list", c -> c.page(orders(c)));
        server.route("GET", "/1/order/paging_list", c -> c.pagingList(orders(c)));
        server.route("GET", "/1/order/discount_info", OrderHandlers::discountInfo);
        server.route("GET", "/1/order/best_paid", OrderHandlers::bestPaid);
        server.route("GET", "/1/order/info", c -> bestPaidItem(c.store.item(c.number("item_id"), c.number("item_type"))));
        server.route("GET", "/1/order/list/vip_plan", OrderHandlers::vipPlans);
        server.route("POST", "/1/order/pricing", OrderHandlers::pricing);
    }

    /** One unpaid order for item_id, or for all item_ids (the first one names it), of item_type. */
    static Object purchase(Call c) {
        Store.Account user = c.user();
        long type = c.number("item_type");
        List<Long> ids = c.numbers("item_ids");
        if (ids.isEmpty()) {
            ids = List.of(c.number("item_id"));
        }
        double price = 0;
        List<String> names = new ArrayList<>();
        Map<String, Object> first = null;
        for (long id : ids) {
            Map<String, Object> item = c.store.item(id, type);
            first = first == null ? item : first;
            price += Store.dec(item, "price");
            names.add((String) item.get("name"));
        }
        Map<String, Object> order = newOrder(c, user, first);
        order.put("item_ids", ids);
        order.put("item_name", String.join(" + ", names));
        order.put("price", price);
        return order;
    }

    /** A new unpaid order of the item, first in the account's orders. */
    static Map<String, Object> newOrder(Call c, Store.Account user, Map<String, Object> item) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("id", c.store.newId());
        order.put("item_id", item.get("item_id"));
        order.put("item_type", item.get("item_type"));
        order.put("item_ids", List.of(item.get("item_id")));
        order.put("item_name", item.get("name"));
        order.put("thumbnail_path", item.get("thumbnail_path"));
        order.put("price", item.get("price"));
        order.put("life_hours", item.get("life_hours"));
        order.put("status", Store.ORDER_UNPAID);
        order.put("create_time", Store.now());
        order.put("start_time", 0);
        order.put("end_time", 0);
        user.orders.add(0, order);
        return order;
    }

    /** Billing stand-in: refuses the payment unless payments are accepted. */
    static void charge(Store store) {
        if (!store.paymentsAccepted) {
            throw new StubError(StubError.PAYMENT_REFUSED, "The payment was not accepted");
        }
    }

    /** Marks an unpaid order paid from now for its life. */
    static void settle(Store store, Map<String, Object> order) {
        if (Store.num(order, "status") == Store.ORDER_UNPAID) {
            long now = Store.now();
            order.put("status", Store.ORDER_PAID);
            order.put("start_time", now);
            order.put("end_time", now + 3600 * Store.num(order, "life_hours"));
        }
    }

    /**
     * Buys item_id/item_type with the SMS code of the account's own number, for a live channel
     * with live_channel_package_item_id if given; refused unless payments are accepted.
     */
    static Map<String, Object> buy(Call c, long itemId, long itemType) {
        Map<String, Object> item = c.store.item(itemId, itemType);
        long packageItemId = c.number("live_channel_package_item_id", -1);
        if (itemType == 4) {
            Map<String, Object> channel = c.store.liveChannel(itemId);
            if (!Boolean.TRUE.equals(channel.get("charge"))) {
                throw new StubError(StubError.ORDER_STATE, "This channel is free");
            }
            if (Store.num(item, "life_hours") <= 0) {
                item.put("life_hours", 24 * Math.max(1, c.number("days", 1)));
            }
            if (packageItemId >= 0) {
                Map<String, Object> pkg = (Map<String, Object>) channel.getOrDefault("live_channel_package", Map.of());
                Map<String, Object> choice = null;
                for (Map<String, Object> entry : Store.list(pkg, "live_channel_package_items")) {
                    choice = Store.num(entry, "live_channel_package_item_id") == packageItemId ? entry : choice;
                }
                if (choice == null) {
                    throw new StubError(StubError.NOT_FOUND, "No such package item: " + packageItemId);
                }
                item.put("name", item.get("name") + " - " + choice.get("name"));
                item.put("price", Store.dec(choice, "price"));
                item.put("life_hours", 24 * Store.num(choice, "time_unit"));
            }
        }
        Store.Account user = AccountHandlers.userWithCode(c);
        charge(c.store);
        Map<String, Object> order = newOrder(c, user, item);
        if (packageItemId >= 0) {
            order.put("live_channel_package_item_id", packageItemId);
        }
        settle(c.store, order);
        return order;
    }

    /** {"valid":1} if the account may watch the item: a paid, unexpired order (a VIP plan covers titles). */
    static Object check(Call c) {
        Store.Account user = c.user();
        long id = c.number("item_id");
        long type = c.number("item_type");
        boolean valid = type == 1 ? c.store.mayPlay(user, c.store.product(id))
                : type == 4 ? c.store.mayWatch(user, c.store.liveChannel(id)) : c.store.heldOrder(user, type, id) != null;
        return Map.of("valid", valid ? 1 : 0);
    }

    static Map<String, Object> order(Call c, long id) {
        Map<String, Object> order = Store.find(c.user().orders, id);
        if (order == null) {
            throw new StubError(StubError.NOT_FOUND, "No such order: " + id);
        }
        return order;
    }

    /** Marks the order paid, unless payments are refused; answers {order_id, status}. */
    static Object pay(Call c) {
        Map<String, Object> order = order(c, c.number("order_id"));
        if (Store.num(order, "status") == Store.ORDER_CANCELLED) {
            throw new StubError(StubError.ORDER_STATE, "The order was cancelled");
        }
        charge(c.store);
        settle(c.store, order);
        return Map.of("order_id", order.get("id"), "status", order.get("status"));
    }

    static Object cancel(Call c) {
        for (long id : c.numbers("order_ids")) {
            Map<String, Object> order = order(c, id);
            if (Store.num(order, "status") == Store.ORDER_PAID) {
                throw new StubError(StubError.ORDER_STATE, "A paid order can't be cancelled");
            }
            order.put("status", Store.ORDER_CANCELLED);
        }
        return "ok";
    }

    /**
     * The account's orders, newest first, of the status parameter if given; a paid order past its
     * end is expired (6). start_time/end_time go out as text of epoch seconds.
     */
    static List<Map<String, Object>> orders(Call c) {
        long status = c.number("status", -1);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> order : c.user().orders) {
            Map<String, Object> copy = new LinkedHashMap<>(order);
            if (Store.num(order, "status") == Store.ORDER_PAID && Store.num(order, "end_time") <= Store.now()) {
                copy.put("status", Store.ORDER_EXPIRED);
            }
            copy.put("start_time", String.valueOf(order.get("start_time")));
            copy.put("end_time", String.valueOf(order.get("end_time")));
            if (status < 0 || Store.num(copy, "status") == status) {
                out.add(copy);
            }
        }
        return out;
    }

    /** The price after the discount of the payment type, in whole cents. */
    static double discounted(double price, Map<String, Object> paymentType) {
        return Math.round(price * (100 - Store.dec(paymentType, "discount_percent"))) / 100.0;
    }

    /** Each payment type with the item's price paid that way. */
    static Object discountInfo(Call c) {
        Map<String, Object> item = c.store.item(c.number("item_id"), c.number("item_type"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> type : Store.list(c.store.data, "payment_types")) {
            out.add(Map.of("payment_type", type.get("payment_type"), "name", type.get("name"),
                    "price", discounted(Store.dec(item, "price"), type)));
        }
        return out;
    }

    static Map<String, Object> bestPaidItem(Map<String, Object> item) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : new String[] {"item_id", "item_type", "name", "introduction", "price"}) {
            out.put(key, item.get(key));
        }
        out.put("payment_type", 1);
        return out;
    }

    static List<Map<String, Object>> vipPlans(Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> plan : Store.list(c.store.data, "vip_plans")) {
            out.add(bestPaidItem(c.store.item(Store.num(plan, "item_id"), Store.num(plan, "item_type"))));
        }
        return out;
    }

    /** The ways to get the item: the item itself and, for a premium title, the VIP plans; cheapest first. */
    static Object bestPaid(Call c) {
        long type = c.number("item_type");
        Map<String, Object> item = c.store.item(c.number("item_id"), type);
        List<Map<String, Object>> out = new ArrayList<>();
        out.add(bestPaidItem(item));
        if (type == 1 && Store.dec(item, "price") > 0) {
            out.addAll(vipPlans(c));
        }
        out.sort((a, b) -> Double.compare(Store.dec(a, "price"), Store.dec(b, "price")));
        return out;
    }

    /** PriceVO: the item's price, the payment type's discount and the price left to pay. */
    static Object pricing(Call c) {
        Map<String, Object> item = c.store.item(c.number("item_id"), c.number("item_type"));
        long paymentType = c.number("payment_type", 1);
        double price = Store.dec(item, "price");
        double pay = price;
        List<Map<String, Object>> discounts = new ArrayList<>();
        for (Map<String, Object> type : Store.list(c.store.data, "payment_types")) {
            if (Store.num(type, "payment_type") == paymentType && Store.dec(type, "discount_percent") > 0) {
                pay = discounted(price, type);
                discounts.add(Map.of("id", type.get("payment_type"), "name", type.get("name") + " discount",
                        "amount", Math.round((price - pay) * 100) / 100.0));
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("orig_price", price);
        out.put("transaction_price", pay);
        out.put("discount_list", discounts);
        out.put("bonus_list", new ArrayList<>());
        return out;
    }
}
