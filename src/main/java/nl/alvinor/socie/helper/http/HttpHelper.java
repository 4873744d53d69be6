package nl.alvinor.socie.helper.http;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.util.UtilServer;

public class HttpHelper {

    /**
     * Returns a new HttpUrlConnection with information
     * regarding headers already inside the header.
     *
     * @param url -which url the connection will call
     * @return HttpUrlConnection
     * @throws java.net.MalformedURLException Thrown when url is invalid url
     * @throws java.io.IOException            Thrown if an I/O error occurs!
     */
    public static HttpURLConnection getHttpConnection(String url) throws Exception {
        // Wrapped so Firebase Performance records the request.
        HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
        urlConnection.setInstanceFollowRedirects(true);

        if (isSocieUrl(url)) {
            // The bearer token is attached only for the configured server, so it is not sent to
            // other hosts.
            urlConnection.setRequestProperty("Authorization", "bearer " + SocieAuthHandler.getInstance().getSocieToken());
        }

        return urlConnection;

    }

    public static boolean isSocieUrl(String url) {
        return SocieAuthHandler.getInstance().getSocieToken() != null && hasServerAuthority(url);
    }

    /**
     * Compares host and port, ignoring case, against the configured server.
     */
    private static boolean hasServerAuthority(String url) {
        String server = UtilServer.getHost();
        if (url == null || server == null) {
            return false;
        }
        String serverAuthority;
        try {
            serverAuthority = new URL(server).getAuthority();
        } catch (MalformedURLException e) {
            // A server value that is not a full URL is treated as the authority itself, for
            // example "api.host:8443".
            serverAuthority = server;
        }
        try {
            String authority = new URL(url).getAuthority();
            return authority != null && authority.equalsIgnoreCase(serverAuthority);
        } catch (MalformedURLException e) {
            return false;
        }
    }


}
