/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * A small plain HTTP/1.1 server on a ServerSocket, used instead of the JDK's HttpServer because
 * that one refuses request paths starting with "//", which the app sends (host + "/statistics").
 * It reads the request line, headers and a body of known length or chunked, keeps connections
 * alive as HTTP/1.1 clients expect, answers "Expect: 100-continue" and always sends a
 * Content-Length. The path is handed on as sent, so "//x" reaches the router like "/x".
 */
package stub.backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class PlainHttpServer {

    /** One request: method, raw path (as sent, before "?"), raw query or null, headers, body. */
    static final class Request {
        final String method;
        final String rawPath;
        final String rawQuery;
        final Map<String, List<String>> headers;
        final byte[] body;

        Request(String method, String rawPath, String rawQuery, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.rawPath = rawPath;
            this.rawQuery = rawQuery;
            this.headers = headers;
            this.body = body;
        }

        String header(String name) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (header.getKey().equalsIgnoreCase(name) && !header.getValue().isEmpty()) {
                    return header.getValue().get(0);
                }
            }
            return null;
        }
    }

    interface Handler {
        Reply handle(Request request);
    }

    private static final int MAX_LINE = 64 * 1024;

    private final ServerSocket socket;
    private final Handler handler;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "backend-stand-in-connection");
        thread.setDaemon(true);
        return thread;
    });
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private volatile boolean running = true;

    PlainHttpServer(int port, Handler handler) throws IOException {
        this.handler = handler;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        // Not a daemon, so main() keeps running until stop(), as with the JDK server before.
        Thread acceptor = new Thread(this::acceptLoop, "backend-stand-in-accept");
        acceptor.start();
    }

    int getPort() {
        return socket.getLocalPort();
    }

    void stop() {
        running = false;
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Socket connection : connections) {
            try {
                connection.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        executor.shutdownNow();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket client = socket.accept();
                executor.execute(() -> serve(client));
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Answers requests on one connection until the client closes it or asks to. */
    private void serve(Socket client) {
        connections.add(client);
        try (Socket connection = client) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            OutputStream out = connection.getOutputStream();
            while (running) {
                String requestLine = readLine(in);
                if (requestLine == null) {
                    return;
                }
                if (requestLine.isEmpty()) {
                    continue;
                }
                String[] parts = requestLine.split(" ");
                if (parts.length != 3 || !parts[2].startsWith("HTTP/")) {
                    write(out, Reply.empty(400), "GET", false);
                    return;
                }
                Map<String, List<String>> headers = readHeaders(in);
                Request partial = new Request(parts[0].toUpperCase(Locale.ROOT), null, null, headers, null);
                boolean http10 = parts[2].equals("HTTP/1.0");
                String connectionHeader = String.valueOf(partial.header("Connection")).toLowerCase(Locale.ROOT);
                boolean keepAlive = http10 ? connectionHeader.contains("keep-alive") : !connectionHeader.contains("close");
                if ("100-continue".equalsIgnoreCase(partial.header("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                byte[] body = readBody(in, partial);
                String target = parts[1];
                if (target.regionMatches(true, 0, "http://", 0, 7) || target.regionMatches(true, 0, "https://", 0, 8)) {
                    int slash = target.indexOf('/', target.indexOf("//") + 2);
                    target = slash < 0 ? "/" : target.substring(slash);
                }
                int question = target.indexOf('?');
                String rawPath = question < 0 ? target : target.substring(0, question);
                String rawQuery = question < 0 ? null : target.substring(question + 1);
                int hash = rawPath.indexOf('#');
                if (hash >= 0) {
                    rawPath = rawPath.substring(0, hash);
                }
                Reply reply = handler.handle(new Request(partial.method, rawPath, rawQuery, headers, body));
                write(out, reply, partial.method, keepAlive);
                if (!keepAlive) {
                    return;
                }
            }
        } catch (SocketException e) {
            // the client went away
        } catch (IOException | RuntimeException e) {
            if (running) {
                e.printStackTrace();
            }
        } finally {
            connections.remove(client);
        }
    }

    private static Map<String, List<String>> readHeaders(InputStream in) throws IOException {
        Map<String, List<String>> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.computeIfAbsent(line.substring(0, colon).trim(), key -> new ArrayList<>())
                        .add(line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Request request) throws IOException {
        if ("chunked".equalsIgnoreCase(String.valueOf(request.header("Transfer-Encoding")).trim())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) {
                    throw new IOException("Connection closed inside a chunked body");
                }
                int semicolon = sizeLine.indexOf(';');
                int size = Integer.parseInt((semicolon < 0 ? sizeLine : sizeLine.substring(0, semicolon)).trim(), 16);
                if (size == 0) {
                    String trailer;
                    while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                        // trailers are not used
                    }
                    return body.toByteArray();
                }
                body.write(readFully(in, size));
                readLine(in);
            }
        }
        String length = request.header("Content-Length");
        return length == null ? new byte[0] : readFully(in, Integer.parseInt(length.trim()));
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = in.readNBytes(length);
        if (data.length < length) {
            throw new IOException("Connection closed inside the body");
        }
        return data;
    }

    /** A line ended by CRLF (or LF), without the end; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                byte[] bytes = line.toByteArray();
                int length = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
                return new String(bytes, 0, length, StandardCharsets.UTF_8);
            }
            if (line.size() >= MAX_LINE) {
                throw new IOException("Line too long");
            }
            line.write(c);
        }
        return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    private static void write(OutputStream out, Reply reply, String method, boolean keepAlive) throws IOException {
        byte[] data = reply.bytes != null ? reply.bytes : new byte[0];
        boolean noBody = method.equals("HEAD") || reply.status == 204 || reply.status == 304;
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status)).append("\r\n");
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        if (reply.contentType != null && data.length > 0) {
            head.append("Content-Type: ").append(reply.contentType).append("\r\n");
        }
        if (reply.status != 204 && reply.status != 304) {
            head.append("Content-Length: ").append(data.length).append("\r\n");
        }
        head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!noBody) {
            out.write(data);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 206: return "Partial Content";
            case 302: return "Found";
            case 304: return "Not Modified";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 409: return "Conflict";
            case 412: return "Precondition Failed";
            case 426: return "Upgrade Required";
            default: return status >= 500 ? "Server Error" : "Status";
        }
    }
}
