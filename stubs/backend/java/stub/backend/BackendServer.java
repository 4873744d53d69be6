/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * A small HTTP server (PlainHttpServer) on 127.0.0.1 that answers the app's API calls from an in-memory store seeded
 * from stub/backend/seed.json. Start it with main(port) (default 8089) or in-process with
 * start(port) (0 = a free port), then point the app's host at http://127.0.0.1:<port>/.
 */
package stub.backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class BackendServer {

    public static final int DEFAULT_PORT = 8089;

    private final PlainHttpServer server;
    private final Store store = new Store();
    private final Tokens tokens = new Tokens(store);
    private final Router router = new Router();
    private final boolean verbose;

    private BackendServer(int port, boolean verbose) throws IOException {
        this.verbose = verbose;
        Seed.load(store);
        AuthApi.register(router);
        AccountApi.register(router);
        CommunityApi.register(router);
        EventsApi.register(router);
        GroupsApi.register(router);
        MembersApi.register(router);
        ContentApi.register(router);
        SocialApi.register(router);
        MediaApi.register(router);
        PaymentsApi.register(router);
        AllUnitedApi.register(router);
        TennisApi.register(router);
        CompetitionApi.register(router);
        BarTabApi.register(router);
        server = new PlainHttpServer(port, this::handle);
    }

    /** Starts a server with freshly seeded data; port 0 picks a free port (see getPort()). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, false);
    }

    public int getPort() {
        return server.getPort();
    }

    /** The base URL the app's host setting should hold, ending in "/". */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The live data, for tests that set up or check state directly. */
    public Store getStore() {
        return store;
    }

    /** Puts the data back as seeded, for tests that each start from the demo club. */
    public void reset() {
        synchronized (store) {
            store.clear();
            Seed.load(store);
        }
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer backend = new BackendServer(port, true);
        System.out.println("Backend stand-in listening on " + backend.getUrl() + " (Ctrl+C stops it)");
    }

    private Reply handle(PlainHttpServer.Request request) {
        String path = Router.normalize(request.rawPath);
        Reply reply;
        try {
            // The tests' JVM can't send PATCH; it sends a POST with this header instead (see PatchConnections)
            String override = "POST".equals(request.method) ? request.header("X-HTTP-Method-Override") : null;
            reply = dispatch(override != null ? override : request.method, path, request.rawQuery, request.headers, request.body);
            if (reply.bytes == null && reply.json != null) {
                reply = reply.encoded(Json.MAPPER.writeValueAsBytes(reply.json));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(new HttpError(500, "Server error: " + e));
            try {
                reply = reply.encoded(Json.MAPPER.writeValueAsBytes(reply.json));
            } catch (Exception ignored) {
                reply = Reply.empty(500);
            }
        }
        if (verbose) {
            System.out.println(request.method + " " + request.rawPath + (request.rawQuery == null ? "" : "?" + request.rawQuery)
                    + " -> " + reply.status);
        }
        return reply;
    }

    private Reply dispatch(String method, String path, String rawQuery, Map<String, List<String>> headers, byte[] body) {
        boolean[] pathExists = new boolean[1];
        Router.Match match = router.match(method, path, pathExists);
        if (match == null) {
            return error(pathExists[0] ? new HttpError(405, "Method not allowed.") : HttpError.notFound());
        }
        Call call = new Call(method, path, rawQuery, headers, body, store, tokens);
        match.bind(call);
        try {
            Object result;
            // One request at a time works on the store, so handlers see and leave it consistent.
            synchronized (store) {
                if (!match.route.open) {
                    call.user();
                }
                result = match.route.handler.handle(call);
                // Copied while the store is locked, without the internal "@" keys.
                if (result instanceof Reply) {
                    Reply reply = (Reply) result;
                    if (reply.json != null) {
                        result = reply.withJson(Json.publicCopy(Json.MAPPER.valueToTree(reply.json)));
                    }
                } else if (result != null) {
                    result = Reply.json(200, Json.publicCopy(Json.MAPPER.valueToTree(result)));
                }
            }
            return result == null ? Reply.empty(204) : (Reply) result;
        } catch (HttpError e) {
            return error(e);
        } catch (Exception e) {
            e.printStackTrace();
            return error(new HttpError(500, "Server error: " + e));
        }
    }

    private static Reply error(HttpError e) {
        if (e.getMessage() == null) {
            return Reply.empty(e.status);
        }
        ObjectNode body = Json.obj();
        body.put("errorMessage", e.getMessage());
        return Reply.json(e.status, body);
    }
}
