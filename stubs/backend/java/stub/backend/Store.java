/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * The in-memory data: named collections of JSON documents keyed by "_id", filled from the seed
 * file at start. Documents keep the app's model field names; keys starting with "@" are the
 * stand-in's own bookkeeping and never leave the server. Every answer is computed from here.
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public final class Store {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong COUNTER = new AtomicLong(RANDOM.nextInt(0xFFFFFF));
    private static final String PROCESS = String.format("%010x", RANDOM.nextLong() & 0xFFFFFFFFFFL);

    private final Map<String, LinkedHashMap<String, ObjectNode>> collections = new LinkedHashMap<>();

    /** A new id in the 24-hex form of the real backend's ids (time, process, counter). */
    public static String newId() {
        long seconds = System.currentTimeMillis() / 1000;
        return String.format("%08x%s%06x", seconds & 0xFFFFFFFFL, PROCESS, COUNTER.incrementAndGet() & 0xFFFFFF);
    }

    /** Drops every collection (BackendServer.reset seeds the store again). */
    synchronized void clear() {
        collections.clear();
    }

    private LinkedHashMap<String, ObjectNode> collection(String name) {
        return collections.computeIfAbsent(name, key -> new LinkedHashMap<>());
    }

    /** The live documents of a collection, in insertion order (a new list). */
    public synchronized List<ObjectNode> all(String name) {
        return new ArrayList<>(collection(name).values());
    }

    public synchronized List<ObjectNode> find(String name, Predicate<ObjectNode> filter) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode doc : collection(name).values()) {
            if (filter.test(doc)) {
                found.add(doc);
            }
        }
        return found;
    }

    /** The documents whose field (or dotted path) has the given text value. */
    public List<ObjectNode> where(String name, String field, String value) {
        return find(name, doc -> {
            JsonNode node = Json.path(doc, field);
            return value != null && node != null && !node.isNull() && value.equals(node.asText());
        });
    }

    public ObjectNode first(String name, Predicate<ObjectNode> filter) {
        List<ObjectNode> found = find(name, filter);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized ObjectNode get(String name, String id) {
        return id == null ? null : collection(name).get(id);
    }

    /** The document, or a 404 answer. */
    public ObjectNode require(String name, String id) {
        ObjectNode doc = get(name, id);
        if (doc == null) {
            throw HttpError.notFound();
        }
        return doc;
    }

    /** Adds a document; gives it an _id, created and modified when it has none. */
    public synchronized ObjectNode insert(String name, ObjectNode doc) {
        if (!doc.hasNonNull("_id")) {
            doc.put("_id", newId());
        }
        String now = Json.now();
        if (!doc.has("created")) {
            doc.put("created", now);
        }
        if (!doc.has("modified")) {
            doc.put("modified", now);
        }
        collection(name).put(doc.get("_id").asText(), doc);
        return doc;
    }

    /** Adds a seed document as it is. */
    synchronized void load(String name, ObjectNode doc) {
        if (!doc.hasNonNull("_id")) {
            doc.put("_id", newId());
        }
        collection(name).put(doc.get("_id").asText(), doc);
    }

    /**
     * Sets the given fields on a document (a PATCH: fields left out stay, a JSON null clears) and
     * stamps modified. The _id and created never change.
     */
    public synchronized ObjectNode update(String name, String id, JsonNode changes) {
        ObjectNode doc = require(name, id);
        if (changes != null && changes.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> fields = changes.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                if (!field.getKey().equals("_id") && !field.getKey().equals("created")) {
                    doc.set(field.getKey(), field.getValue());
                }
            }
        }
        doc.put("modified", Json.now());
        return doc;
    }

    public synchronized ObjectNode remove(String name, String id) {
        return id == null ? null : collection(name).remove(id);
    }

    public synchronized int removeWhere(String name, Predicate<ObjectNode> filter) {
        int before = collection(name).size();
        collection(name).values().removeIf(filter);
        return before - collection(name).size();
    }
}
