package com.pelnotra.zenui.asusmusic.network;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * リモートAPIサービス
 *
 */
public interface RemoteServices {
    /**
     * データを取得する
     * @param path リクエストパス
     * @param page ページ
     * @param limit 取得件数
     * @param deviceId デバイスNo
     * @param callback コールバック
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getData(
            @Path(value = "path", encode = false) String path,
            @Field("ahhh") String g,
            @Field("type") String type,
            @Field("short") String s2,
            @Field("page") int page,
            @Field("limit") int limit,
            @Field("addd") String k,
            @Field("mac") String mac,
            @Field("dvid") String deviceId,
            Callback<Object> callback
    );

    /**
     * プレイリスト指定でのデータ取得
     * @param path リクエストパス
     * @param id プレイリストID
     * @param limit 取得件数
     * @param page ページ
     * @param deviceId デバイスNo
     * @param callback コールバック
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getSongs(
            @Path(value = "path", encode = false) String path,
            @Field("ahhh") String ghl,
            @Field("type") String type,
            @Field("play_list_id") String id,
            @Field("limit") int limit,
            @Field("page") int page,
            @Field("addd") String uck,
            @Field("mac") String mac,
            @Field("dvid") String deviceId,
            Callback<Object> callback
    );

    /**
     * 項目のカウント送信
     * @param path リクエストパス
     * @param actionType アクションタイプ
     * @param itemId 項目ID
     * @param deviceId デバイスNo
     * @param callback コールバック
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getSubmitCount(
            @Path(value = "path", encode = false) String path,
            @Field("ahhh") String ddd,
            @Field("type") String type,
            @Field("action_type") String actionType,
            @Field("addd") String id,
            @Field("item_id") String itemId,
            @Field("mac") String mac,
            @Field("dvid") String deviceId,
            Callback<Object> callback
    );

    /**
     * プレイリストのカウント送信
     * @param path リクエストパス
     * @param playlistId プレイリストID
     * @param callback コールバック
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getSubmitCountPlaylist(
            @Path(value = "path", encode = false) String path,
            @Field("ahhh") String g,
            @Field("type") String type,
            @Field("addd") String id,
            @Field("play_list_id") String playlistId,
            Callback<Object> callback
    );
}
