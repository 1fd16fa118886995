/*
 * Retrofit service with two form-encoded POSTs, resolved against the base URL and each sending an
 * htvalid header, plus GETs that return a page body as a String.
 */
package pridatix.india.independenceday2018.status.HTTPs;

import pridatix.india.independenceday2018.status.Models.InitializationModel;
import pridatix.india.independenceday2018.status.Models.UrlDataModel;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Url;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiHttpServer {
    @FormUrlEncoded
    @POST("hinitinfo2")
    Call<InitializationModel> getInitializationData(@Header("htvalid") String htValid, @Field("called") long called, @Field("appinfo") String appInfo, @Field("package") String packageName);

    @FormUrlEncoded
    @POST("loadmediafiles2")
    Call<UrlDataModel> getDataFromURl(@Header("htvalid") String htValid, @Field("appinfo") String appInfo, @Field("downlink") String downLink);

    @GET
    Call<String> getHtml(@Url String url);

    @GET
    Call<String> getHtml(@Header("Cookie") String cookie, @Url String url);

    @GET
    Call<String> getHtmlAg(@Header("User-Agent") String userAgent, @Url String url);
}
