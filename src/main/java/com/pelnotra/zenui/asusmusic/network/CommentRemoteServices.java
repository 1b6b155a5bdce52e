/*
 * Retrofit interface for one form-encoded POST whose path the caller supplies. It sends six form
 * fields and reports the result asynchronously through a Callback.
 */
package com.pelnotra.zenui.asusmusic.network;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CommentRemoteServices {
    /**
     * encode=false inserts the path value without URL-escaping, so one argument may span several
     * path segments.
     */
    @FormUrlEncoded
    @POST("/{path}")
    void comment(
            @Path(value = "path", encode = false) String path,
            @Field("subject") String subject,
            @Field("email") String mail,
            @Field("type") String type,
            @Field("content") String comment,
            @Field("package_name") String package_name,
            Callback<Object> callback
    );
}
