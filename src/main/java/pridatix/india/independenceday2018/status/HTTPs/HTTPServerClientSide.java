package pridatix.india.independenceday2018.status.HTTPs;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HTTPServerClientSide {
    public static OkHttpClient.Builder okHttpBuilder;
    public static Retrofit retrofit;

    /**
     * Builds the shared client and Retrofit once and reuses them on every later call.
     */
    public static Retrofit getRetrofitInstance() {
        if (okHttpBuilder == null) {
            okHttpBuilder = new OkHttpClient.Builder();
            // Both connect and read give up after 35 seconds.
            okHttpBuilder.connectTimeout(35, TimeUnit.SECONDS);
            okHttpBuilder.readTimeout(35, TimeUnit.SECONDS);
        }

        if (retrofit == null) {
            // The base URL is the system property api.base.url when set (e.g. a local backend),
            // otherwise it is decoded from Base64 on first use.
            // Callbacks run on the main looper, as Retrofit does on Android.
            String baseUrl = System.getProperty("api.base.url");
            // The client is built here, so later changes to okHttpBuilder do not reach this
            // instance. Scalars comes before Gson so String responses stay raw text.
            retrofit = new Retrofit.Builder().baseUrl(baseUrl != null && !baseUrl.isEmpty() ? baseUrl : new String(Base64.decode("aHR0cHM6Ly9ib29zdGVyZG93bmxvYWQueHl6L2h0YWcv", Base64.DEFAULT))).client(okHttpBuilder.build())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit;
    }
}
