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
     * @param p ページ
     * @param limit 取得件数
     * @param hNo デバイスNo
     * @param callback コールバック
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getData(
            @Path(value = "path", encode = false) String path,
            @Field("ahhh") String g,
            @Field("type") String s,
            @Field("short") String s2,
            @Field("page") int p,
            @Field("limit") int limit,
            @Field("addd") String k,
            @Field("mac") String deviceUrl,
            @Field("dvid") String hNo,
            Callback<Object> callback
    );

    /**
     * プレイリスト指定でのデータ取得
     * @param path リクエストパス
     * @param id プレイリストID
     * @param limit 取得件数
     * @param page ページ
     * @param hNo デバイスNo
     * @param callback コールバック
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getSongs(
            @Path(value = "path", encode = false) String path,
            @Field("ahhh") String ghl,
            @Field("type") String s,
            @Field("play_list_id") String id,
            @Field("limit") int limit,
            @Field("page") int page,
            @Field("addd") String uck,
            @Field("mac") String deviceUrl,
            @Field("dvid") String hNo,
            Callback<Object> callback
    );

    /**
     * 項目のカウント送信
     * @param path リクエストパス
     * @param action_type2 アクションタイプ
     * @param addd 項目ID
     * @param hNo デバイスNo
     * @param callback コールバック
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getSubmitCount(
            @Path(value = "path", encode = false) String path,
            @Field("ahhh") String ddd,
            @Field("type") String action_type,
            @Field("action_type") String action_type2,
            @Field("addd") String id,
            @Field("item_id") String addd,
            @Field("mac") String deviceUrl,
            @Field("dvid") String hNo,
            Callback<Object> callback
    );

    /**
     * プレイリストのカウント送信
     * @param path リクエストパス
     * @param addd プレイリストID
     * @param callback コールバック
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getSubmitCountPlaylist(
            @Path(value = "path", encode = false) String path,
            @Field("ahhh") String g,
            @Field("type") String s,
            @Field("addd") String id,
            @Field("play_list_id") String addd,
            Callback<Object> callback
    );
}
