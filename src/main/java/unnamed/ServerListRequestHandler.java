/*
 * Either start, which calls onStart first, or the static fetch reads the list URL from AppPrefs,
 * requests it through HttpHelper and parses the body with Gson into ServerConfig. Every path ends
 * in exactly one callback. onFailure covers a missing URL, a failed request or an unreadable body;
 * otherwise onSuccess receives the parsed config.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.free.base.net.HttpHelper;
import com.google.gson.Gson;

import free.vpn.unblockwebsite.MainApplication;

/**
 * Fetches the server list from the setting AppPrefs.getServerListUrl (empty: no fetch, a failure).
 */
public class ServerListRequestHandler extends VpnRequestHandler {

    @Override
    public void start() {
        callback.onStart();
        // The application context is used, so the fetch does not depend on any screen's context.
        fetch(MainApplication.getInstance(), callback);
    }

    /**
     * A readable answer is stored in AppPrefs and VpnManager before onSuccess, since the callers
     * read it back from VpnManager.getServerConfig.
     */
    public static void fetch(final Context context, final ConnectCallback callback) {
        String url = AppPrefs.getServerListUrl(context);
        if (TextUtils.isEmpty(url)) {
            callback.onFailure();
            return;
        }
        HttpHelper.request(url, new HttpHelper.Callback() {
            @Override
            public void onFailure(String message) {
                callback.onFailure();
            }

            @Override
            public void onSuccess(String body) {
                ServerConfig config;
                try {
                    config = new Gson().fromJson(body, ServerConfig.class);
                } catch (RuntimeException e) {
                    // Malformed JSON throws from Gson; treating it as null sends it down the same
                    // failure path as a null result.
                    config = null;
                }
                if (config == null) {
                    callback.onFailure();
                    return;
                }
                AppPrefs.saveServerConfig(context, body);
                VpnManager.getInstance(context).setServerConfig(config);
                callback.onSuccess(config);
            }
        });
    }
}
