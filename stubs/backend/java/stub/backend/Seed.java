/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * Fills the store from the seed file (stub/backend/seed.json on the classpath): each top-level key
 * is a collection holding an array of documents; keys starting with "_" are notes and skipped.
 * Dates in the seed may be relative to the start of the server, so the demo data stays current:
 * "@now", "@+3d", "@-2h", "@+1d 19:30" (that day at 19:30 in the club's time zone),
 * "@-30y+2d date" (midnight UTC of that day, for birth dates); units y, d, h, m.
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.io.InputStream;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Seed {

    static final String RESOURCE = "/stub/backend/seed.json";

    private static final ZoneId CLUB_ZONE = ZoneId.of("Europe/Amsterdam");
    private static final Pattern RELATIVE =
            Pattern.compile("@(?:now)?((?:[+-]\\d+[ydhm])*)(?: (\\d{1,2}):(\\d{2})| (date))?");
    private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)([ydhm])");

    private Seed() {
    }

    static void load(Store store) {
        try (InputStream in = Seed.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException("Seed file missing from the classpath: " + RESOURCE);
            }
            JsonNode root = Json.MAPPER.readTree(in);
            ZonedDateTime start = ZonedDateTime.now(CLUB_ZONE);
            Iterator<Map.Entry<String, JsonNode>> collections = root.fields();
            while (collections.hasNext()) {
                Map.Entry<String, JsonNode> collection = collections.next();
                if (collection.getKey().startsWith("_")) {
                    continue;
                }
                for (JsonNode doc : collection.getValue()) {
                    store.load(collection.getKey(), (ObjectNode) resolve(doc, start));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Seed file unreadable: " + e.getMessage(), e);
        }
    }

    private static JsonNode resolve(JsonNode node, ZonedDateTime start) {
        if (node.isObject()) {
            ObjectNode object = (ObjectNode) node;
            Iterator<Map.Entry<String, JsonNode>> fields = object.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                field.setValue(resolve(field.getValue(), start));
            }
        } else if (node.isArray()) {
            ArrayNode array = (ArrayNode) node;
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolve(array.get(i), start));
            }
        } else if (node.isTextual() && node.asText().startsWith("@")) {
            Matcher matcher = RELATIVE.matcher(node.asText());
            if (matcher.matches()) {
                return new TextNode(relative(matcher, start));
            }
        }
        return node;
    }

    private static String relative(Matcher matcher, ZonedDateTime start) {
        ZonedDateTime time = start;
        Matcher offsets = OFFSET.matcher(matcher.group(1));
        while (offsets.find()) {
            long amount = Long.parseLong(offsets.group(1));
            switch (offsets.group(2)) {
                case "y": time = time.plusYears(amount); break;
                case "d": time = time.plusDays(amount); break;
                case "h": time = time.plusHours(amount); break;
                default: time = time.plusMinutes(amount); break;
            }
        }
        if (matcher.group(2) != null) {
            time = time.truncatedTo(ChronoUnit.DAYS)
                    .withHour(Integer.parseInt(matcher.group(2)))
                    .withMinute(Integer.parseInt(matcher.group(3)));
        } else if (matcher.group(4) != null) {
            time = time.toLocalDate().atStartOfDay(ZoneOffset.UTC);
        }
        return Json.format(time.toInstant());
    }
}
