// Stand-in for the core kit's bundled HTTP client. A service interface becomes a Proxy whose
// methods send, when subscribed, a GET built from their annotations to the service's base URL over
// HttpURLConnection; a 2xx body is read with Gson into the Observable's type, anything else is an
// AntiServerException.
package com.tapsdk.antiaddiction.skynet;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tapsdk.antiaddiction.reactor.Observable;
import com.tapsdk.antiaddiction.skynet.exceptions.AntiServerException;
import com.tapsdk.antiaddiction.skynet.retrofit2.http.GET;
import com.tapsdk.antiaddiction.skynet.retrofit2.http.Headers;
import com.tapsdk.antiaddiction.skynet.retrofit2.http.Query;
import com.tds.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public class Skynet {

    public static final String RETROFIT_FOR_TAPTAP_OPEN_SERVICE = "RETROFIT_FOR_TAPTAP_OPEN_SERVICE";

    private static final Map<String, String> baseUrls = new ConcurrentHashMap<>();

    private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field field) {
            SerializedName name = field.getAnnotation(SerializedName.class);
            return name != null ? name.value() : field.getName();
        }
    }).create();

    public static void setBaseUrl(String service, String baseUrl) {
        baseUrls.put(service, baseUrl);
    }

    public static Object getService(final String service, Class<?> api) {
        return Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, final Method method, final Object[] args) {
                return new Observable<>(rx.Observable.fromCallable(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        return get(baseUrls.get(service), method, args);
                    }
                }));
            }
        });
    }

    private static Object get(String baseUrl, Method method, Object[] args) throws IOException, AntiServerException {
        StringBuilder url = new StringBuilder(baseUrl.replaceAll("/+$", ""))
                .append('/').append(method.getAnnotation(GET.class).value());
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        char separator = '?';
        // Only @Query parameters reach the request, and a null one is left out; Retrofit also
        // handles @Path, @Body, form fields and HTTP methods other than GET, none of which this
        // stub reads.
        for (int i = 0; i < parameterAnnotations.length; i++) {
            for (Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof Query && args[i] != null) {
                    url.append(separator).append(((Query) annotation).value()).append('=')
                            .append(URLEncoder.encode(String.valueOf(args[i]), "UTF-8"));
                    separator = '&';
                }
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            Headers headers = method.getAnnotation(Headers.class);
            if (headers != null) {
                for (String header : headers.value()) {
                    int colon = header.indexOf(':');
                    connection.setRequestProperty(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
                }
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new AntiServerException(status, read(connection.getErrorStream()));
            }
            return GSON.fromJson(read(connection.getInputStream()),
                    ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0]);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
