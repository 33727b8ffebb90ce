package com.telvorix.qrcode.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvorix.qrcode.models.History;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * A single shared call is kept so that cancel() can stop the latest request.
 */
public class ConnectToServerUtils {
    static ConnectToServerUtils instance;
    static Context mContext;
    static String TAG = "ConnectToServerUtils";
    static AnalyticsUtils analyticsUtils;
    static Call call;

    /**
     * Only the first context is kept; later calls reuse it.
     */
    public static ConnectToServerUtils getInstance(Context context) {
        if(instance == null) {
            instance = new ConnectToServerUtils();
            mContext = context;
            analyticsUtils = new AnalyticsUtils();
        }
        return instance;
    }

    /**
     * The listener gets onResponse with a History, onResponse(null) on failure, a non-200
     * status or a body that is not a History, or onNoConnection. Apart from onNoConnection, these
     * callbacks run on OkHttp's background thread.
     */
    public void getContentDetail(final ConnectToServerListener listener, String id) {

        // Check is device connected to internet
        if (isConnected(mContext)) {
            OkHttpClient client = new OkHttpClient();

            HttpUrl.Builder urlBuilder = new HttpUrl
                    .Builder()
                    .scheme("https")
                    .host("api.qrcontent.example");
            // The qrcode.api.server setting (e.g. http://localhost:8080) points the lookup at
            // another server's scheme, host and port.
            HttpUrl server = HttpUrl.parse(System.getProperty("qrcode.api.server", ""));
            if (server != null) {
                urlBuilder.scheme(server.scheme()).host(server.host()).port(server.port());
            }
            HttpUrl url = urlBuilder
                    .addPathSegments("api/v1/content/All")
                    .addQueryParameter("id", id)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // Each request overwrites the stored call, so cancel() only affects the most recent
            // one.
            call = client.newCall(request);
            call.enqueue(new Callback() {

                // A cancelled call also ends up here, so the listener gets null after cancel().
                @Override
                public void onFailure(Call call, IOException e) {
                    analyticsUtils.errorReport(TAG, e.getMessage());

                    // Report the failure with no data
                    listener.onResponse(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {

                        // A body that fails to parse as JSON is reported to the listener as null.
                        String responseString = response.body().string();
                        try {
                            History newHistory = new History(responseString);
                            listener.onResponse(newHistory);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onResponse(null);
                        }
                    } else {
                        response.close();
                        listener.onResponse(null);
                        analyticsUtils.errorReport(TAG, "Response code = " + response.code());
                    }
                }
            });
        } else {
            // Report that there is no connection
            listener.onNoConnection();
        }
    }

    public static void cancel() {
        if(call != null) {
            call.cancel(); // cancel request call
        }
    }

    /**
     * Checks if internet is available, returns true (or false) if it is.
     * @param ctx Context
     * @return boolean
     */
    boolean isConnected(Context ctx) {
        ConnectivityManager man = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = man.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = man.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean is3g = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        boolean iswifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
        return is3g || iswifi;
    }

    /**
     * Listens to return data using callback
     */
    public interface ConnectToServerListener {
        public void onResponse(History history);
        public void onNoConnection();
    }

}
