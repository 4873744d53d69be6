/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * Maps method + path to a handler. Patterns are paths relative to the host with "{name}" for one
 * segment, e.g. "v2/app/communities/{cid}/modules/{mid}/widgets". Paths are normalized first:
 * double slashes collapse and leading/trailing slashes are dropped, as the app sends both. Where
 * several patterns match, literal segments win over parameters, leftmost first
 * ("members/search" before "members/{id}"). Routes need a signed-in caller unless added as open.
 */
package stub.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Router {

    /** A route's work: returns the answer (null = 204, a Reply, or anything Jackson writes as 200 JSON). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    static final class Route {
        final String method;
        final String[] segments;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.segments = normalize(pattern).split("/");
            this.open = open;
            this.handler = handler;
        }

        /** Literal segments as '1', parameters as '0', so a greater string is a more specific route. */
        String rank() {
            StringBuilder rank = new StringBuilder();
            for (String segment : segments) {
                rank.append(segment.startsWith("{") ? '0' : '1');
            }
            return rank.toString();
        }

        boolean matches(String[] path) {
            if (path.length != segments.length) {
                return false;
            }
            for (int i = 0; i < path.length; i++) {
                if (!segments[i].startsWith("{") && !segments[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    static final class Match {
        final Route route;
        final String[] path;

        Match(Route route, String[] path) {
            this.route = route;
            this.path = path;
        }

        void bind(Call call) {
            for (int i = 0; i < path.length; i++) {
                String segment = route.segments[i];
                if (segment.startsWith("{")) {
                    call.params.put(segment.substring(1, segment.length() - 1), path[i]);
                }
            }
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /** Collapses double slashes and drops leading and trailing slashes. */
    public static String normalize(String path) {
        String collapsed = path.replaceAll("/{2,}", "/");
        int start = collapsed.startsWith("/") ? 1 : 0;
        int end = collapsed.endsWith("/") && collapsed.length() > start ? collapsed.length() - 1 : collapsed.length();
        return start >= end ? "" : collapsed.substring(start, end);
    }

    public void get(String pattern, Handler handler) {
        routes.add(new Route("GET", pattern, false, handler));
    }

    public void post(String pattern, Handler handler) {
        routes.add(new Route("POST", pattern, false, handler));
    }

    public void patch(String pattern, Handler handler) {
        routes.add(new Route("PATCH", pattern, false, handler));
    }

    public void delete(String pattern, Handler handler) {
        routes.add(new Route("DELETE", pattern, false, handler));
    }

    /** A route anyone may call, signed in or not. */
    public void open(String method, String pattern, Handler handler) {
        routes.add(new Route(method.toUpperCase(Locale.ROOT), pattern, true, handler));
    }

    /** The best route for the request, or null; pathExists tells 405 from 404. */
    Match match(String method, String normalizedPath, boolean[] pathExists) {
        String[] path = normalizedPath.split("/");
        Route best = null;
        for (Route route : routes) {
            if (route.matches(path)) {
                pathExists[0] = true;
                if (route.method.equals(method) && (best == null || route.rank().compareTo(best.rank()) > 0)) {
                    best = route;
                }
            }
        }
        return best == null ? null : new Match(best, path);
    }
}
