/*
 * Part of the stand-in backend server (see StubServer): one request, with its parameters (query,
 * and x-www-form-urlencoded UTF-8 body; a repeated key gives several values) and headers.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Call {
    final StubServer server;
    final Store store;
    private final HttpExchange exchange;
    private final Map<String, String> vars;
    private final Map<String, List<String>> params = new LinkedHashMap<>();

    Call(StubServer server, HttpExchange exchange, Map<String, String> vars) throws IOException {
        this.server = server;
        this.store = server.store;
        this.exchange = exchange;
        this.vars = vars;
        parse(exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void parse(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty() || eq == 0) {
                continue;
            }
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String var(String name) {
        return vars.get(name);
    }

    long varLong(String name) {
        try {
            return Long.parseLong(vars.get(name));
        } catch (NumberFormatException e) {
            throw new StubError(StubError.BAD_REQUEST, "Bad path parameter: " + name);
        }
    }

    String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** A required text parameter. */
    String text(String name) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            throw new StubError(StubError.BAD_REQUEST, "Missing parameter: " + name);
        }
        return value;
    }

    /** A required number parameter. */
    long number(String name) {
        try {
            return Long.parseLong(text(name));
        } catch (NumberFormatException e) {
            throw new StubError(StubError.BAD_REQUEST, "Bad parameter: " + name);
        }
    }

    long number(String name, long otherwise) {
        return param(name) == null || param(name).isEmpty() ? otherwise : number(name);
    }

    List<Long> numbers(String name) {
        List<Long> out = new ArrayList<>();
        for (String value : params.getOrDefault(name, List.of())) {
            try {
                out.add(Long.parseLong(value));
            } catch (NumberFormatException e) {
                throw new StubError(StubError.BAD_REQUEST, "Bad parameter: " + name);
            }
        }
        return out;
    }

    /** The signed-in account of the X-Auth-Token header; a missing or unknown token is an error. */
    Store.Account user() {
        Store.Account account = userOrNull();
        if (account == null) {
            throw new StubError(StubError.TOKEN_INVALID,
                    header("X-Auth-Token") == null ? "Token required" : "Token invalid or expired");
        }
        return account;
    }

    /** The signed-in account, or null for a call without a (known) token. */
    Store.Account userOrNull() {
        String token = header("X-Auth-Token");
        return token == null ? null : store.tokens.get(token);
    }

    /** offset/length paging over a whole list; a negative offset counts as 0, a negative length as all. */
    <T> List<T> page(List<T> all) {
        int offset = (int) Math.max(0, number("offset", 0));
        long length = number("length", -1);
        int end = length < 0 ? all.size() : (int) Math.min(all.size(), offset + length);
        return offset >= end ? new ArrayList<>() : new ArrayList<>(all.subList(offset, end));
    }

    /** The same page as PagingArrayList JSON, with the totals of the whole list. */
    Map<String, Object> pagingList(List<?> all) {
        int offset = (int) Math.max(0, number("offset", 0));
        long length = number("length", -1);
        List<?> list = page(all);
        int size = length > 0 ? (int) length : Math.max(1, all.size());
        Map<String, Object> paging = new LinkedHashMap<>();
        paging.put("list", list);
        paging.put("total_count", all.size());
        paging.put("current_page_number", offset / size + 1);
        paging.put("total_page_number", (all.size() + size - 1) / size);
        paging.put("page_size", size);
        paging.put("start_index", offset);
        paging.put("end_index", offset + list.size());
        paging.put("has_next", offset + list.size() < all.size());
        paging.put("has_pre", offset > 0);
        return paging;
    }
}
