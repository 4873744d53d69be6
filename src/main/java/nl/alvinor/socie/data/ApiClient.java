package nl.alvinor.socie.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.util.StdDateFormat;

import org.joda.time.DateTime;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.alvinor.socie.BuildConfig;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.util.UtilServer;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * The Retrofit client of the API services in this package, and the OkHttp client it runs on
 * (Fresco loads images through the same client).
 *
 * Every request to the API server gets the headers VolleyFeedLoader sends, read fresh for each
 * request. Service paths write the current community as "communities/current/"; the id of
 * DataController's community is put in its place here, so callers never pass it.
 */
public class ApiClient {

    /**
     * Path segment after "communities/" that stands for the current community.
     */
    static final String CURRENT_COMMUNITY = "current";

    /**
     * The JSON mapper of both Retrofit and the Volley requests (GsonRequest).
     *
     * JSON keys are the models' Java field names, whatever their visibility: the models have
     * fields like _id, community_id and isPinned whose getters (get_id, isPinned) would give other
     * names, their getters compute values (some marked @JsonIgnore because of that) and some
     * request bodies are anonymous classes with only fields. So fields are read and written
     * directly and getters/setters are ignored; Jackson annotations (@JsonIgnore,
     * @JsonTypeInfo/@JsonSubTypes) still apply. char[] passwords are written as strings. Unknown
     * fields in responses are skipped and null fields are left out of bodies (as Gson did), so a
     * PATCH sends only what was set. Dates are written as 2024-05-01T12:00:00.000Z (UTC) and
     * read from any ISO-8601 form or epoch milliseconds; joda DateTime fields likewise.
     */
    static final ObjectMapper OBJECT_MAPPER = createObjectMapper();

    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;

    private ApiClient() {
    }

    /**
     * Rebuilt when UtilServer.getHost() changes, so the services always reach the current server.
     */
    public static synchronized Retrofit getInstance() {
        String host = UtilServer.getHost();
        // Retrofit only accepts a base URL that ends in a slash, so the host must end in "/" for
        // this rebuild to work.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(host)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(host)
                    .client(getOkHttpClient())
                    .addConverterFactory(JacksonConverterFactory.create(OBJECT_MAPPER))
                    .build();
        }
        return retrofit;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            // The client is built only once. The interceptor reads the server, token and headers
            // on every request, so a server change needs no new client.
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(ApiClient::addApiHeaders)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Requests to other servers (e.g. images hosted elsewhere) pass unchanged, so the token stays
     * with the API server.
     */
    private static Response addApiHeaders(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // If the host cannot be parsed, server is null and every request passes unchanged.
        HttpUrl server = HttpUrl.parse(UtilServer.getHost());
        HttpUrl url = request.url();
        // Only host and port are compared, not the scheme.
        if (server == null || !url.host().equalsIgnoreCase(server.host()) || url.port() != server.port()) {
            return chain.proceed(request);
        }

        // The community rewrite happens before the headers are added, and only on requests to the
        // API server.
        Request.Builder builder = request.newBuilder().url(withCurrentCommunity(url));
        for (Map.Entry<String, String> header : getHeaders().entrySet()) {
            // A header the request already carries is kept; the interceptor only adds headers that
            // are missing.
            if (request.header(header.getKey()) == null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return chain.proceed(builder.build());
    }

    private static HttpUrl withCurrentCommunity(HttpUrl url) {
        List<String> segments = url.pathSegments();
        // The loop starts at 1 because it looks at the segment before. For
        // /v2/app/communities/current/modules/…, segment 3 is replaced by the community id. Only
        // the first match is replaced.
        for (int i = 1; i < segments.size(); i++) {
            if (CURRENT_COMMUNITY.equals(segments.get(i)) && "communities".equals(segments.get(i - 1))) {
                Community community = DataController.getInstance().getCommunity();
                // Without a community the id reads "null", as in VolleyFeedLoader's URLs.
                return url.newBuilder().setPathSegment(i, String.valueOf(community != null ? community.get_id() : null)).build();
            }
        }
        return url;
    }

    /**
     * The same headers as VolleyFeedLoader.init, from the current token, membership and cookies.
     */
    private static Map<String, String> getHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        String token = SocieAuthHandler.getInstance().getSocieToken();
        if (token != null) {
            // Without a token, the Authorization header is left out entirely.
            headers.put("Authorization", "bearer " + token);
        }
        headers.put("Accept", "application/json");
        headers.put("Platform", "Android");
        // Locale.toString gives forms such as "nl_NL", or just "nl" when there is no country.
        headers.put("Language", Locale.getDefault().toString());

        DataController dataController = DataController.getInstance();
        if (dataController.getMeMembership() != null && dataController.getMeMembership().get_id() != null) {
            headers.put("membership_id", dataController.getMeMembership().get_id());
        }

        // DataController holds the package details once it has been reset with a context; until
        // then the build's own values are the same.
        headers.put("AppBundle", dataController.getAppBundle() != null ? dataController.getAppBundle() : BuildConfig.APPLICATION_ID.replace(".debug", ""));
        headers.put("AppVersion", dataController.getAppVersion() != null ? dataController.getAppVersion() : BuildConfig.VERSION_NAME);
        headers.put("AppBuild", dataController.getAppBuild() != null ? dataController.getAppBuild() : String.valueOf(BuildConfig.VERSION_CODE));

        CookieHandler cookieHandler = CookieHandler.getDefault();
        // With a CookieManager installed, the Cookie header is always sent, even as an empty
        // string. Cookies are joined with ";" and no space, for example "a=1;b=2".
        if (cookieHandler instanceof CookieManager) {
            StringBuilder cookies = new StringBuilder();
            for (HttpCookie cookie : ((CookieManager) cookieHandler).getCookieStore().getCookies()) {
                if (cookies.length() > 0) cookies.append(";");
                cookies.append(cookie.getName()).append("=").append(cookie.getValue());
            }
            headers.put("Cookie", cookies.toString());
        }
        return headers;
    }

    private static ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Objects with no fields to write, such as empty bodies, are written as {} instead of
        // throwing.
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Jackson clones this format before it uses it, which is why ServerDateFormat overrides
        // clone.
        mapper.setDateFormat(new ServerDateFormat());

        SimpleModule jodaTime = new SimpleModule();
        jodaTime.addSerializer(DateTime.class, new StdSerializer<DateTime>(DateTime.class) {
            @Override
            public void serialize(DateTime value, JsonGenerator generator, SerializerProvider provider) throws IOException {
                // Going through the provider writes joda values in the same string form as
                // java.util.Date.
                provider.defaultSerializeDateValue(value.toDate(), generator);
            }
        });
        jodaTime.addDeserializer(DateTime.class, new StdDeserializer<DateTime>(DateTime.class) {
            @Override
            public DateTime deserialize(JsonParser parser, DeserializationContext context) throws IOException {
                if (parser.hasToken(JsonToken.VALUE_NUMBER_INT)) {
                    // An integer token is read as epoch milliseconds.
                    return new DateTime(parser.getLongValue());
                }
                String text = parser.getValueAsString();
                // An empty string reads as null. Other text is parsed with the mapper's date
                // format, so joda fields accept the same forms as Date fields.
                return text == null || text.isEmpty() ? null : new DateTime(context.parseDate(text));
            }
        });
        mapper.registerModule(jodaTime);
        return mapper;
    }

    /**
     * Reads like Jackson's default (ISO-8601 in any of its forms, or epoch milliseconds) and
     * writes the server's form, yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in UTC.
     */
    private static class ServerDateFormat extends StdDateFormat {

        @Override
        public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
            // A new SimpleDateFormat is made on each call because SimpleDateFormat is not
            // thread-safe. Locale.US keeps the digits ASCII whatever the device's locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format(date, toAppendTo, fieldPosition);
        }

        @Override
        public ServerDateFormat clone() {
            // StdDateFormat.clone returns a plain StdDateFormat, which would lose the format
            // override above. Returning a ServerDateFormat keeps the server's output form in every
            // clone.
            return new ServerDateFormat();
        }
    }
}
