/*
 * Builds a single Retrofit RestAdapter on an OkHttp client and hands out the HttpService proxy it
 * creates. The endpoint is fixed by whichever getInstance call runs first; later calls return that
 * instance and ignore their argument. Each request carries a User-Agent header built from the
 * device's manufacturer, model and OS release.
 */
package com.calvotec.xinego.util;

import android.os.Build;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class HttpApiUtil {
    public final static String HOST = "http://api.shop.example";

    private HttpService httpService;
    private static HttpApiUtil mInstance;

    /**
     * The field initializer runs before the constructor body, so the interceptor already exists
     * when the builder is given it.
     */
    RequestInterceptor defaultInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            // 请求头注入设备信息
            request.addHeader("User-Agent", getPhoneType());
        }
    };

    private HttpApiUtil(String endpoint) {
        OkHttpClient okHttpClient = new OkHttpClient();
        RestAdapter restAdapter;
        // An empty or null endpoint falls back to HOST, which is what the no-argument getInstance
        // uses.
        if (TextUtils.isEmpty(endpoint)) {
            restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE)
                    .setRequestInterceptor(defaultInterceptor).setEndpoint(HOST)
                    .setClient(new OkClient(okHttpClient)).build();
        } else {
            restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE)
                    .setRequestInterceptor(defaultInterceptor).setEndpoint(endpoint)
                    .setClient(new OkClient(okHttpClient)).build();
        }

        httpService = restAdapter.create(HttpService.class);
    }

    /**
     * Manufacturer "M", model "X" and release "9" give "Manufacturer: M, Model: X, Release: 9";
     * when release is empty the string ends in ", ", and with all three empty it is "".
     */
    private String getPhoneType() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(manufacturer)) {
            sb.append("Manufacturer: " + manufacturer + ", ");
        }
        if (!TextUtils.isEmpty(model)) {
            sb.append("Model: " + model + ", ");
        }
        if (!TextUtils.isEmpty(release)) {
            sb.append("Release: " + release);
        }
        return sb.toString();
    }

    public static HttpApiUtil getInstance() {
        if (null == mInstance) {
            mInstance = new HttpApiUtil("");
        }

        return mInstance;
    }

    /**
     * The endpoint matters only when no instance exists yet.
     */
    public static HttpApiUtil getInstance(String endpoint) {
        if (null == mInstance) {
            mInstance = new HttpApiUtil(endpoint);
        }

        return mInstance;
    }

    public HttpService getHttpService() {
        return httpService;
    }
}
