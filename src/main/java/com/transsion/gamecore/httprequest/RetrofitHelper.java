/*
 * Hands out Retrofit instances and service proxies, one Retrofit per base URL and logging mode.
 * create decides from Android log levels whether body logging is wanted. getRetrofit turns an
 * empty base URL into HostEnv's host and looks the URL up in one of two caches. buildRetrofit
 * builds the client with Gson, fixed timeouts, the shared header interceptor and, when asked, a
 * body logger. Both caches are filled lazily under locks.
 */
package com.transsion.gamecore.httprequest;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.transsion.gamecore.GameCoreInitializer;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public final class RetrofitHelper {

    /**
     * Created once on first use. getRetrofit always obtains it before building, so buildRetrofit's
     * non-null branches for timeouts, the header interceptor and the callback executor are taken.
     */
    private static volatile RetrofitConfig config;
    /**
     * Cache for clients with body logging, created on the first logging request. It is guarded by
     * the class lock, while retrofits is locked on itself.
     */
    private static volatile SimpleArrayMap<String, Retrofit> loggingRetrofits;
    private static final SimpleArrayMap<String, Retrofit> retrofits = new SimpleArrayMap<>(4);

    private static RetrofitConfig getConfig() {
        RetrofitConfig localRef = RetrofitHelper.config;
        if (localRef == null) {
            synchronized (RetrofitHelper.class) {
                localRef = RetrofitHelper.config;
                if (localRef == null) {
                    localRef = new RetrofitConfig();
                    RetrofitHelper.config = localRef;
                }
            }
        }
        return localRef;
    }

    public static <T> T create(Class<T> clazz) {
        return create(clazz, null);
    }

    public static Retrofit getRetrofit(String baseUrl) {
        return getRetrofit(baseUrl, false);
    }

    /**
     * The flag is ignored; logging is decided by {@link Log#isLoggable(String, int)}.
     */
    public static <T> T create(Class<T> clazz, boolean directLog) {
        return create(clazz, null);
    }

    public static Retrofit getRetrofit(String baseUrl, boolean directLog) {
        if (TextUtils.isEmpty(baseUrl)) {
            // Makes sure the config singleton exists before the default host is resolved.
            getConfig();
            baseUrl = HostEnv.getHost();
            if (TextUtils.isEmpty(baseUrl))
                throw new NullPointerException(RetrofitConfig.class.getName() + " " + "Class Method defaultBaseUrl return empty value");
        }
        Retrofit retrofit;
        if (directLog) {
            RetrofitConfig config = getConfig();
            SimpleArrayMap<String, Retrofit> loggingRetrofits = RetrofitHelper.loggingRetrofits;
            if (loggingRetrofits == null) {
                synchronized (RetrofitHelper.class) {
                    loggingRetrofits = RetrofitHelper.loggingRetrofits;
                    if (loggingRetrofits == null) {
                        loggingRetrofits = new SimpleArrayMap<>(4);
                        RetrofitHelper.loggingRetrofits = loggingRetrofits;
                    }
                }
            }
            synchronized (RetrofitHelper.class) {
                retrofit = loggingRetrofits.get(baseUrl);
            }
            // The lookup and the insert are separate locked steps. If two threads miss at once,
            // each builds a Retrofit, the later put stays in the cache, and both callers still get
            // a working instance.
            if (retrofit == null) {
                retrofit = buildRetrofit(config, baseUrl, true);
                synchronized (RetrofitHelper.class) {
                    loggingRetrofits.put(baseUrl, retrofit);
                }
            }
        } else {
            RetrofitConfig config = getConfig();
            synchronized (retrofits) {
                retrofit = retrofits.get(baseUrl);
            }
            if (retrofit == null) {
                retrofit = buildRetrofit(config, baseUrl, false);
                synchronized (retrofits) {
                    retrofits.put(baseUrl, retrofit);
                }
            }
        }
        return retrofit;
    }

    public static <T> T create(Class<T> clazz, String baseUrl) {
        // Logging needs the OkHttp tag at DEBUG, plus either the LogAll tag or the tag derived
        // from the interface's request path. For example, a GET on "api/v1/user/info" needs the
        // tag "userinfo" at DEBUG.
        boolean directLog = Log.isLoggable("OkHttp", Log.DEBUG);
        if (directLog) {
            directLog = Log.isLoggable("LogAll", Log.DEBUG);
            if (!directLog) {
                String logTag = loadInterfaceLogTag(clazz);
                directLog = !TextUtils.isEmpty(logTag) && Log.isLoggable(logTag, Log.DEBUG);
            }
        }
        return getRetrofit(baseUrl, directLog).create(clazz);
    }

    private static Retrofit buildRetrofit(RetrofitConfig config, String baseUrl, boolean directLog) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.addConverterFactory(GsonConverterFactory.create());

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

        if (config != null) {
            // The same 20000 ms bound applies both to connecting and to reading the response.
            final long connectTimeoutMillis = 20 * 1000;
            okHttpBuilder.connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS);
            okHttpBuilder.readTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS);

            okHttpBuilder.addInterceptor(HeaderDynamicInterceptor.getInstance());
            // Each build rewrites the shared X-PackageName header, so every client built here
            // sends it, including clients built earlier.
            HeaderDynamicInterceptor.add("X-PackageName", GameCoreInitializer.getApp().getPackageName());
        }

        if (directLog) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpBuilder.addInterceptor(interceptor);
        }

        builder.client(okHttpBuilder.build());

        if (config != null) {
            // Retrofit callbacks run on the initializer's executor.
            builder.callbackExecutor(GameCoreInitializer.get().executor);
        }

        builder.baseUrl(baseUrl);
        return builder.build();
    }

    /**
     * Builds a log tag from the last one or two path segments of the first annotated request method.
     */
    private static String loadInterfaceLogTag(Class<?> clazz) {

        String url = null;

        // getDeclaredMethods returns methods in no fixed order, so with several annotated methods
        // the chosen path can vary. Within one method, GET is checked before POST, PUT and DELETE.
        for (Method method : clazz.getDeclaredMethods()) {
            url = null;
            GET get = method.getAnnotation(GET.class);
            if (get != null) {
                url = get.value();
            } else {
                POST post = method.getAnnotation(POST.class);
                if (post != null) {
                    url = post.value();
                } else {
                    PUT put = method.getAnnotation(PUT.class);
                    if (put != null) {
                        url = put.value();
                    } else {
                        DELETE delete = method.getAnnotation(DELETE.class);
                        if (delete != null) {
                            url = delete.value();
                        }
                    }
                }
            }
            if (url != null) {
                break;
            }
        }

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String logTag = null;
        // Walks the segments from the end, skipping blank ones: the last becomes one and the one
        // before it becomes two. For example, "/pay/order/" splits into "", "pay", "order" and
        // gives "payorder", while a single segment "ping" gives "ping".
        String[] splits = url.split("/");
        String one = null, two = null;
        for (int i = splits.length - 1; i >= 0; i--) {
            String s = splits[i];
            if (s == null) {
                continue;
            }
            s = s.trim();
            if (s.length() <= 0) {
                continue;
            }
            if (one == null) {
                one = s;
            } else {
                two = s;
                break;
            }
        }
        if (one != null) {
            logTag = two == null ? one : two + one;
        }

        return logTag;
    }
}
