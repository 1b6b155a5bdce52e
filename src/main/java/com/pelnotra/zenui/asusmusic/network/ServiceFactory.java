/*
 * Lazily builds and caches Retrofit clients over OkHttp, one for the main API endpoint and one for
 * the comment endpoint, each held in its own static field. The first call to each getter fixes
 * that client's timeouts. Later calls return the cached instance and ignore their hasTimeOut
 * argument.
 */
package com.pelnotra.zenui.asusmusic.network;

import com.pelnotra.zenui.asusmusic.config.ServerConfig;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * APIサービスのファクトリ
 *
 */
public class ServiceFactory {
    /**
     * Copied when this class initializes, unlike the comment endpoint, which is read only when
     * that client is first built.
     */
    private static final String endpointUrl = ServerConfig.apiEndpoint;
    private static RemoteServices remoteServices;
    private static CommentRemoteServices commentServices;
    /**
     * リモートAPIサービスを返却
     * @param hasTimeOut trueなら15秒、falseなら10秒のタイムアウト
     * @return リモートAPIサービス
     */

    public static RemoteServices getRemoteServices(final boolean hasTimeOut) {
        // The cached client wins, so the first call's timeout choice sticks:
        // getRemoteServices(false) followed by getRemoteServices(true) still yields 10-second
        // timeouts.
        if (remoteServices != null) return remoteServices;

        OkHttpClient okHttpClient = new OkHttpClient();
        // With the flag, both connect and read timeouts are 15000 ms; without it, both are 10000
        // ms.
        if (hasTimeOut){
            okHttpClient.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(15000, TimeUnit.MILLISECONDS);
        }else {
            okHttpClient.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        }
        // Wraps the OkHttp client in the adapter type that RestAdapter accepts as its HTTP client.
        OkClient okClient = new OkClient(okHttpClient);

        // create the instance of the retrofit
        remoteServices = new RestAdapter.Builder()
                .setClient(okClient)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(endpointUrl)
                .build().create(RemoteServices.class);
        return remoteServices;
    }

    /**
     * Mirrors getRemoteServices with a separate cache and the comment endpoint, so the two
     * services' timeouts are fixed independently of each other.
     */
    public static CommentRemoteServices getCommentServices(final boolean hasTimeOut) {
        if (commentServices != null) return commentServices;

        OkHttpClient okHttpClient = new OkHttpClient();
        if (hasTimeOut){
            okHttpClient.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(15000, TimeUnit.MILLISECONDS);
        }else {
            okHttpClient.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        }
        OkClient okClient = new OkClient(okHttpClient);

        // create the instance of the retrofit
        commentServices = new RestAdapter.Builder()
                .setClient(okClient)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(ServerConfig.commentEndpoint)
                .build().create(CommentRemoteServices.class);
        return commentServices;
    }
}
