/*
 * Declares the backend HTTP endpoints for Retrofit, used only by ApiPresenter. Paths starting with
 * "/" are resolved against the host of the base URL. Full http URLs in the annotations send those
 * calls to other hosts, and fetchRecordings takes its whole URL at call time. Several methods post
 * different field sets to the same login.php, and all return a LoginResponse that
 * ApiPresenter.onResponse handles the same way.
 */
package com.daldatro.android.api;

import com.daldatro.android.models.Category;
import com.daldatro.android.models.FavoriteStatus;
import com.daldatro.android.models.IdHolder;
import com.daldatro.android.models.LoginResponse;
import com.daldatro.android.models.Movie;
import com.daldatro.android.models.MovieCategory;
import com.daldatro.android.models.OrderPackage;
import com.daldatro.android.models.RegisterResponse;
import com.daldatro.android.models.Server;
import com.daldatro.android.models.UserResponse;
import com.daldatro.android.models.epg.EpgChannel;
import com.daldatro.android.models.epg.EpgProgramme;
import com.daldatro.android.models.stream.StreamInfo;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.List;
import java.util.Map;

/**
 * Rest api
 *
 */
interface ApiService {
    /**
     * Same path as fetchEpgByChannel; the query parameters decide which reply shape is expected.
     */
    @GET("/app/v2/epg.php")
    Call<EpgProgramme> fetchEpg(@Query("category") int category, @Query("channel") int channel);

    @GET("/app/v2/fav.php")
    Call<FavoriteStatus> fetchFavorite(@Query("id") int id, @Query("token") String token);

    @GET("/app/v2/epg.php")
    Call<EpgChannel> fetchEpgByChannel(@Query("chid") long id);

    /**
     * Form POST, so the MAC travels in the request body as field "mac", not in the URL.
     */
    @FormUrlEncoded
    @POST("/app/v2/login.php")
    Call<LoginResponse> loginWithMac(@Field("mac") final String macAddress);

    @GET("/app/update.php")
    Call<String> checkUpdate(@Query("package") String name, @Query("ver") int versionCode);

    @FormUrlEncoded
    @POST("/app/v2/login.php")
    Call<LoginResponse> loginWithMacName(@Field("name") String username, @Field("pwd") String password);

    @FormUrlEncoded
    @POST("/app/v2/login.php")
    Call<LoginResponse> loginWithMacCredentials(@Field("mac") String macAddress, @Field("name") String username, @Field("pwd") String password);

    /**
     * Field names here are capitalised, unlike the other endpoints; the server matches them
     * exactly.
     */
    @FormUrlEncoded
    @POST("/app/v2/register.php")
    Call<RegisterResponse> registerAccount(@Field("Mac") String macAddress, @Field("Mail") String mail,
                                           @Field("Password") String pass, @Field("TrueName") String name,
                                           @Field("cc") String cc, @Field("Phone") String phone);

    @GET("/app/v2/unfav.php")
    Call<FavoriteStatus> removeFavoriteById(@Query("id") int id, @Query("token") String token);

    @FormUrlEncoded
    @POST("/app/v2/login.php")
    Call<LoginResponse> loginWithCode(@Field("code") String code);

    @FormUrlEncoded
    @POST("/app/v2/login.php")
    Call<LoginResponse> loginWithMacCode(@Field("mac") String macAddress, @Field("code") String code);

    @FormUrlEncoded
    @POST("http://payments.service.example:88/{path}")
    Call<String> purchase(@Field("purchase") String signature, @Field("token") String token, @Path("path") String path);

    @GET("/app/v2/getVOD.php")
    Call<List<MovieCategory>> fetchVodList(@Query("catid") int category, @Query("token") String token);

    /**
     * The stored login token from an earlier success; a code 0 reply means it was rejected.
     */
    @FormUrlEncoded
    @POST("/app/v2/login.php")
    Call<LoginResponse> loginWithToken(@Field("login_token") String token);

    @FormUrlEncoded
    @POST("/app/v2/member.php")
    Call<UserResponse> updateMember(@Field("TrueName") String name, @Field("token") String token);

    /**
     * Absolute URL, so this call ignores the base URL entirely.
     */
    @GET("http://0.0.0.0:9096/cmd.xml")
    Call<String> sendCommand(@Query("cmd") String cmd, @Query("id") String extId, @Query("server") String server);

    @GET("/app/v2/getVOD.php")
    Call<Movie> fetchMovie(@Query("movid") int id, @Query("token") String token);

    @GET("/app/v2/member.php")
    Call<UserResponse> fetchMemberInfo(@Query("token") String token);

    @GET("http://subtitles.service.example:82")
    Call<Map<String, String>> fetchSubtitles(@Query("imdbid") String imdbId, @Query("token") String token);

    @GET("/app/v2/getServers.php")
    Call<List<Server>> fetchServers(@Query("token") String token);

    @FormUrlEncoded
    @POST("/app/v2/firebaseToken.php")
    Call<String> registerFirebaseTokenWithId(@Field("token") String token, @Field("ftoken") String fToken);

    /**
     * The bare "noip" parameter stays in every request and Retrofit appends "&token=..." after it.
     */
    @GET("/app/v2/playlist.php?noip")
    Call<List<Category>> fetchChannels(@Query("token") String token);

    @FormUrlEncoded
    @POST("/app/v2/logout.php")
    Call<String> logout(@Field("token") String token);

    @GET("/app/v2/orderList.php")
    Call<List<OrderPackage>> fetchOrders(@Query("token") String token);

    @GET("http://subtitles.service.example:82")
    Call<Map<String, String>> fetchSubtitlesByImdb(@Query("imdbid") String id);

    @GET("/app/v2/clientID.php")
    Call<IdHolder> fetchClientId(@Query("token") String token);

    @FormUrlEncoded
    @POST("/app/v2/firebaseToken.php")
    Call<String> sendFirebaseToken(@Field("ftoken") String refreshedToken);

    @GET
    Call<List<StreamInfo>> fetchRecordings(@Url String streamId);
}
