/*
 * Declares the Retrofit endpoints the app calls, each returning an Observable of the raw
 * ResponseBody that callers parse themselves. Three calls carry a urlname header and post
 * multipart part maps. The login, hsn and xj calls post a prebuilt JSON RequestBody, and all of
 * them except login also pass the Authorization value as a header. The Authorization parameter
 * comes second on the hsn calls and first on the xj calls, so arguments must follow each
 * signature. hotline and getPressure post to the same path and differ only in the body the caller
 * builds. The two location lookups fix part of their query in the path string and add location as
 * a query parameter.
 */
package com.solsaro.monitor.net;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface IdeaApiService {

    /**
     * Takes no body and no Authorization header, unlike the hsn and xj calls below.
     */
    @Headers("urlname:old_location")
    @POST("app/getType")
    Observable<ResponseBody> getUserType();


    @Headers("urlname:old_location")
    @Multipart
    @POST("app/getBase")
    Observable<ResponseBody> getCompanys(@PartMap Map<String, RequestBody> params);

    /**
     * Same part-map form as getCompanys, posted to a different path.
     */
    @Headers("urlname:old_location")
    @Multipart
    @POST("app/getBaseLink")
    Observable<ResponseBody> getBaseLink(@PartMap Map<String, RequestBody> params);





    //登录
    @POST("hsn/auth/login.json")
    Observable<ResponseBody> login(@Body RequestBody body);

    //热线接口
    @POST("hsn/hotline")
    Observable<ResponseBody> hotline(@Body RequestBody body,@Header("Authorization")String header);


    //获取压力
    @POST("hsn/hotline")
    Observable<ResponseBody> getPressure(@Body RequestBody body,@Header("Authorization")String header);

    //获取表单图表
    @POST("hsn/iot")
    Observable<ResponseBody> getChartList(@Body RequestBody body,@Header("Authorization")String header);
    //获取区域
    @POST("hsn/common")
    Observable<ResponseBody> getAreas(@Body RequestBody body,@Header("Authorization")String header);


    //巡检是否第一次
    @POST("xj/listTouInspection")
    Observable<ResponseBody> listTouInspection(@Header("Authorization")String header, @Body RequestBody body);


    //获取当前巡检区域
    @POST("xj/listInspectionArea")
    Observable<ResponseBody> listInspectionArea(@Header("Authorization")String header);

    //开始巡检
    @POST("xj/updateTouInspection")
    Observable<ResponseBody> updateTouInspection(@Header("Authorization")String header,@Body RequestBody body);


    //创建巡检记录表
    @POST("xj/createTouInspection")
    Observable<ResponseBody> createTouInspection(@Header("Authorization")String header,@Body RequestBody body);

    //存储巡检方案
    @POST("xj/insertProblem")
    Observable<ResponseBody> insertProblem(@Header("Authorization")String header,@Body RequestBody body);

    //上报定位
    @POST("xj/upMovetrack")
    Observable<ResponseBody> upMovetrack(@Header("Authorization")String header,@Body RequestBody body);



    //查询关键词

    @Headers("urlname:location")
    @POST("find?group=cn&key=YOUR_API_KEY&mode=equal")
    Observable<ResponseBody> find_city(@Query("location") String location);
    //查询前几个
    @Headers("urlname:location")
    @POST("top?group=cn&key=YOUR_API_KEY&number=18")
    Observable<ResponseBody> search_city();





}
