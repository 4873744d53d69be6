/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * JSON helpers of the stand-in: the shared mapper, the date format of the API
 * (yyyy-MM-dd'T'HH:mm:ss.SSS'Z', UTC), lenient date parsing, and the copy that hides the store's
 * internal keys (those starting with "@") from answers.
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.Map;

public final class Json {

    public static final ObjectMapper MAPPER = new ObjectMapper();

    private static final DateTimeFormatter FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private Json() {
    }

    public static ObjectNode obj() {
        return MAPPER.createObjectNode();
    }

    public static ArrayNode arr() {
        return MAPPER.createArrayNode();
    }

    /** Text of a field, or null when it is missing, null or not a value. */
    public static String str(JsonNode node, String field) {
        JsonNode value = node == null ? null : node.get(field);
        return value == null || value.isNull() || value.isContainerNode() ? null : value.asText();
    }

    /** A field that may be a dotted path ("person.firstName"). */
    public static JsonNode path(JsonNode node, String path) {
        JsonNode current = node;
        for (String part : path.split("\\.")) {
            if (current == null) {
                return null;
            }
            current = current.get(part);
        }
        return current;
    }

    public static boolean bool(JsonNode node, String field) {
        JsonNode value = node == null ? null : node.get(field);
        return value != null && value.asBoolean(false);
    }

    public static String format(Instant instant) {
        return FORMAT.format(instant);
    }

    public static String now() {
        return format(Instant.now());
    }

    /**
     * Reads the API's dates and the forms clients send in query parameters: an instant with Z or
     * an offset, a date-time without zone (taken as UTC), a date, or epoch milliseconds. Null when
     * it is none of these.
     */
    public static Instant parseDate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String value = text.trim().replace(' ', '+');
        try {
            return OffsetDateTime.parse(value).toInstant();
        } catch (RuntimeException ignored) {
            // next form
        }
        try {
            return LocalDateTime.parse(value).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException ignored) {
            // next form
        }
        try {
            return LocalDate.parse(value).atStartOfDay().toInstant(ZoneOffset.UTC);
        } catch (RuntimeException ignored) {
            // next form
        }
        try {
            return Instant.ofEpochMilli(Long.parseLong(value));
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    public static Instant date(JsonNode node, String field) {
        JsonNode value = path(node, field);
        return value == null || value.isNull() ? null : parseDate(value.asText());
    }

    /** Deep copy without the internal keys (those starting with "@"). */
    public static JsonNode publicCopy(JsonNode node) {
        if (node == null) {
            return null;
        }
        if (node.isObject()) {
            ObjectNode copy = obj();
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                if (!field.getKey().startsWith("@")) {
                    copy.set(field.getKey(), publicCopy(field.getValue()));
                }
            }
            return copy;
        }
        if (node.isArray()) {
            ArrayNode copy = arr();
            for (JsonNode item : node) {
                copy.add(publicCopy(item));
            }
            return copy;
        }
        return node;
    }

    /** A new object holding the named fields of the source that are present. */
    public static ObjectNode pick(JsonNode source, String... fields) {
        ObjectNode copy = obj();
        for (String field : fields) {
            JsonNode value = source == null ? null : source.get(field);
            if (value != null) {
                copy.set(field, publicCopy(value));
            }
        }
        return copy;
    }

    /**
     * Text of a password or other char[] field: Jackson writes char[] as a string, Gson as an
     * array of one-character strings.
     */
    public static String chars(JsonNode node, String field) {
        JsonNode value = node == null ? null : node.get(field);
        if (value == null || value.isNull()) {
            return null;
        }
        if (value.isArray()) {
            StringBuilder text = new StringBuilder();
            for (JsonNode item : value) {
                text.append(item.isNumber() ? String.valueOf((char) item.asInt()) : item.asText());
            }
            return text.toString();
        }
        return value.asText();
    }
}
