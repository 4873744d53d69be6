/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * Shared list handling driven by the query, as the app sends it: from/until (a period), q or
 * query (text search), sort=field:dir[,field:dir] and limit with skip or offset.
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class Lists {

    private Lists() {
    }

    /**
     * Keeps the items within from/until. With an end field an item is kept when its span
     * [begin, end] overlaps the period; without one its begin date must lie in it.
     */
    public static List<ObjectNode> period(Call call, List<ObjectNode> items, String beginField, String endField) {
        return period(items, Json.parseDate(call.query("from")), Json.parseDate(call.query("until")), beginField, endField);
    }

    public static List<ObjectNode> period(List<ObjectNode> items, Instant from, Instant until, String beginField, String endField) {
        if (from == null && until == null) {
            return items;
        }
        List<ObjectNode> kept = new ArrayList<>();
        for (ObjectNode item : items) {
            Instant begin = Json.date(item, beginField);
            Instant end = endField == null ? null : Json.date(item, endField);
            if (begin == null) {
                continue;
            }
            if (end == null || end.isBefore(begin)) {
                end = begin;
            }
            if ((from == null || !end.isBefore(from)) && (until == null || !begin.isAfter(until))) {
                kept.add(item);
            }
        }
        return kept;
    }

    /** Keeps the items where one of the fields (dotted paths allowed) contains the q (or query) text, ignoring case. */
    public static List<ObjectNode> search(Call call, List<ObjectNode> items, String... fields) {
        String q = call.query("q") != null ? call.query("q") : call.query("query");
        return search(items, q, fields);
    }

    public static List<ObjectNode> search(List<ObjectNode> items, String q, String... fields) {
        if (q == null || q.trim().isEmpty()) {
            return items;
        }
        String[] words = q.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<ObjectNode> kept = new ArrayList<>();
        for (ObjectNode item : items) {
            StringBuilder text = new StringBuilder();
            for (String field : fields) {
                appendValues(text, Json.path(item, field));
            }
            String haystack = text.toString().toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= haystack.contains(word);
            }
            if (all) {
                kept.add(item);
            }
        }
        return kept;
    }

    /** The texts of a value, or of all values inside an object or array (not their keys). */
    private static void appendValues(StringBuilder text, JsonNode value) {
        if (value == null || value.isNull()) {
            return;
        }
        if (value.isContainerNode()) {
            value.forEach(inner -> appendValues(text, inner));
        } else {
            text.append(value.asText()).append(' ');
        }
    }

    /** Sorts by the sort parameter ("beginDate:desc,name:asc"), else by the given default in the same form. */
    public static List<ObjectNode> sort(Call call, List<ObjectNode> items, String defaultSort) {
        String sort = call.query("sort") != null ? call.query("sort") : defaultSort;
        return sort(items, sort);
    }

    public static List<ObjectNode> sort(List<ObjectNode> items, String sort) {
        if (sort == null || sort.isEmpty()) {
            return items;
        }
        Comparator<ObjectNode> order = null;
        for (String key : sort.split(",")) {
            String[] parts = key.trim().split(":");
            String field = parts[0];
            boolean descending = parts.length > 1 && parts[1].trim().toLowerCase(Locale.ROOT).startsWith("desc");
            Comparator<ObjectNode> next = (a, b) -> compare(Json.path(a, field), Json.path(b, field));
            if (descending) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        List<ObjectNode> sorted = new ArrayList<>(items);
        sorted.sort(order);
        return sorted;
    }

    /** Missing values sort first; numbers by value, booleans false first, other values as text ignoring case. */
    private static int compare(JsonNode a, JsonNode b) {
        boolean aMissing = a == null || a.isNull();
        boolean bMissing = b == null || b.isNull();
        if (aMissing || bMissing) {
            return Boolean.compare(!aMissing, !bMissing);
        }
        if (a.isNumber() && b.isNumber()) {
            return Double.compare(a.asDouble(), b.asDouble());
        }
        if (a.isBoolean() && b.isBoolean()) {
            return Boolean.compare(a.asBoolean(), b.asBoolean());
        }
        return a.asText().compareToIgnoreCase(b.asText());
    }

    /** Applies skip (or offset) and limit. */
    public static <T> List<T> page(Call call, List<T> items) {
        int skip = number(call.query("skip") != null ? call.query("skip") : call.query("offset"), 0);
        int limit = number(call.query("limit"), Integer.MAX_VALUE);
        return page(items, skip, limit);
    }

    public static <T> List<T> page(List<T> items, int skip, int limit) {
        int from = Math.min(Math.max(skip, 0), items.size());
        int to = (int) Math.min((long) from + Math.max(limit, 0), items.size());
        return new ArrayList<>(items.subList(from, to));
    }

    private static int number(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
