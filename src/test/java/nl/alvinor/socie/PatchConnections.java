/*
 * Routes every http connection opened in the test JVM through a wrapper so that requests can use
 * PATCH. install sets a URL stream handler factory once per JVM; its handler opens a real JVM
 * connection for the same address and wraps it in Connection. Connection forwards each overridden
 * call to that real connection, except setRequestMethod, which sends PATCH as POST with an
 * override header. The factory answers only for "http" and returns null for every other protocol,
 * so the JVM keeps its default handlers for those.
 */
package nl.alvinor.socie;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

/**
 * The JVM's HttpURLConnection refuses PATCH, which Android's sends. Under the tests every http connection is the
 * JVM's own, and a PATCH goes out as a POST with the header X-HTTP-Method-Override: PATCH, which the backend
 * stand-in honours.
 */
final class PatchConnections {

    /**
     * No instances; the class is used only through the static install.
     */
    private PatchConnections() {
    }

    /** Once per JVM (the factory can be set only once; each Robolectric sandbox has its own copy of this class). */
    static synchronized void install() {
        // A system property is JVM-wide, while a static flag would exist once per sandbox copy of
        // this class; setting the factory a second time throws an Error, so each later sandbox
        // must return here.
        if (System.getProperty("socie.test.patchConnections") != null) return;
        // Only the presence of the property is checked, never its value.
        System.setProperty("socie.test.patchConnections", "on");
        URL base;
        try {
            // made before the factory, so it keeps the JVM's own http handler, which URLs made from it inherit
            base = new URL("http://127.0.0.1/");
        } catch (MalformedURLException e) {
            // The literal address is well formed, so this only satisfies the checked exception.
            throw new AssertionError(e);
        }
        // Returning null for any other protocol makes the JVM use its built-in handler for https,
        // file, jar and the rest.
        URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // The spec is absolute and its protocol matches base's, so the new URL takes
                // base's JVM handler instead of asking the factory again, which would otherwise
                // re-enter this handler and never reach a real connection.
                return new Connection(url, (HttpURLConnection) new URL(base, url.toString()).openConnection());
            }
        });
    }

    /**
     * URLConnection methods not overridden here act on the wrapper's own inherited fields and
     * never reach jvm.
     */
    private static final class Connection extends HttpURLConnection {
        /**
         * The real connection that does all network work and holds all request and response state.
         */
        private final HttpURLConnection jvm;

        Connection(URL url, HttpURLConnection jvm) {
            super(url);
            this.jvm = jvm;
        }

        /**
         * The JVM's HttpURLConnection throws ProtocolException for PATCH, so the real connection
         * is given POST plus the header X-HTTP-Method-Override: PATCH.
         */
        @Override public void setRequestMethod(String method) throws ProtocolException {
            if ("PATCH".equals(method)) {
                jvm.setRequestMethod("POST");
                jvm.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            } else {
                // Any other method goes straight through; one the JVM rejects throws here, before
                // this.method changes.
                jvm.setRequestMethod(method);
            }
            // Set only after jvm accepted, so the inherited getRequestMethod reports PATCH for a
            // PATCH while jvm sends POST.
            this.method = method;
        }
        @Override public void connect() throws IOException { jvm.connect(); }
        @Override public void disconnect() { jvm.disconnect(); }
        @Override public boolean usingProxy() { return jvm.usingProxy(); }
        @Override public void setInstanceFollowRedirects(boolean follow) { jvm.setInstanceFollowRedirects(follow); }
        @Override public boolean getInstanceFollowRedirects() { return jvm.getInstanceFollowRedirects(); }
        @Override public void setConnectTimeout(int timeout) { jvm.setConnectTimeout(timeout); }
        @Override public int getConnectTimeout() { return jvm.getConnectTimeout(); }
        @Override public void setReadTimeout(int timeout) { jvm.setReadTimeout(timeout); }
        @Override public int getReadTimeout() { return jvm.getReadTimeout(); }
        @Override public void setUseCaches(boolean useCaches) { jvm.setUseCaches(useCaches); }
        @Override public boolean getUseCaches() { return jvm.getUseCaches(); }
        @Override public void setDoInput(boolean doInput) { jvm.setDoInput(doInput); }
        @Override public boolean getDoInput() { return jvm.getDoInput(); }
        @Override public void setDoOutput(boolean doOutput) { jvm.setDoOutput(doOutput); }
        @Override public boolean getDoOutput() { return jvm.getDoOutput(); }
        @Override public void setFixedLengthStreamingMode(int length) { jvm.setFixedLengthStreamingMode(length); }
        @Override public void setFixedLengthStreamingMode(long length) { jvm.setFixedLengthStreamingMode(length); }
        @Override public void setChunkedStreamingMode(int chunk) { jvm.setChunkedStreamingMode(chunk); }
        /**
         * A later call that sets X-HTTP-Method-Override itself replaces the header set for PATCH.
         */
        @Override public void setRequestProperty(String key, String value) { jvm.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { jvm.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return jvm.getRequestProperty(key); }
        @Override public Map<String, List<String>> getRequestProperties() { return jvm.getRequestProperties(); }
        /**
         * The body written here goes out with jvm's method, POST for a PATCH.
         */
        @Override public OutputStream getOutputStream() throws IOException { return jvm.getOutputStream(); }
        @Override public InputStream getInputStream() throws IOException { return jvm.getInputStream(); }
        @Override public InputStream getErrorStream() { return jvm.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return jvm.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return jvm.getResponseMessage(); }
        @Override public Map<String, List<String>> getHeaderFields() { return jvm.getHeaderFields(); }
        @Override public String getHeaderField(String name) { return jvm.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return jvm.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return jvm.getHeaderFieldKey(n); }
        @Override public long getHeaderFieldDate(String name, long fallback) { return jvm.getHeaderFieldDate(name, fallback); }
        @Override public int getContentLength() { return jvm.getContentLength(); }
        @Override public long getContentLengthLong() { return jvm.getContentLengthLong(); }
        @Override public String getContentType() { return jvm.getContentType(); }
        @Override public String getContentEncoding() { return jvm.getContentEncoding(); }
        @Override public long getDate() { return jvm.getDate(); }
        @Override public long getLastModified() { return jvm.getLastModified(); }
        /**
         * jvm was opened on an URL built from the same spec, so this gives the address the caller
         * asked for.
         */
        @Override public URL getURL() { return jvm.getURL(); }
    }
}
