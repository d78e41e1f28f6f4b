/*
 * Declares a single multipart upload that posts prebuilt parts with an Authorization header.
 */
package com.solsaro.monitor.net;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadService {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path in the
     * base URL is dropped.
     */
    @Multipart
    @POST("/hsn/upload")
    Observable<ResponseBody> uploadPic(@Part List<MultipartBody.Part> parts, @Header("Authorization")String header);
}
