/*
 * Retrofit declaration of every server call the app makes. Most methods return an Observable whose
 * request runs when it is subscribed; relogin, getApp and getAppInstalls instead take a Callback
 * and report through it. Write calls wrap their reply in ApiPostResponse, so callers check
 * isSuccess before reading the result or the error text.
 */
package com.belmetra.app.api;

import com.belmetra.app.bean.AD;
import com.belmetra.app.bean.App;
import com.belmetra.app.bean.AppSearchKeyword;
import com.belmetra.app.bean.Article;
import com.belmetra.app.bean.Comment;
import com.belmetra.app.bean.CommentReply;
import com.belmetra.app.bean.Gift;
import com.belmetra.app.bean.User;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;
import rx.Observable;

/**
 * The store's REST service. The endpoint is the api_endpoint setting (ApiClient).
 */
public interface ApiService {

    /**
     * Sends the package name; WelcomeActivity reads only the config of the reply.
     */
    @GET("/welcome")
    Observable<WelcomeResponse> getWelcomeData(@Query("package") String packageName);

    @GET("/ads")
    Observable<List<AD>> getADList(@Query("type") int type);

    /**
     * The returned User has a token field, which ApiClient's interceptor sends once DataProvider
     * holds that user.
     */
    @FormUrlEncoded
    @POST("/login")
    Observable<ApiPostResponse<User>> login(@Field("name") String name, @Field("password") String password);

    /**
     * Its only input is the token header ApiClient adds when logged in; the user arrives in
     * DetailResponse.data.
     */
    @GET("/user")
    void relogin(Callback<DetailResponse<User>> callback);

    /**
     * Multipart upload of one file under the avatar part; the updated User comes back.
     */
    @Multipart
    @POST("/user/avatar")
    Observable<ApiPostResponse<User>> uploadAvatar(@Part("avatar") TypedFile avatar);

    /**
     * Changes one profile field per call, named by key.
     */
    @FormUrlEncoded
    @POST("/user")
    Observable<ApiPostResponse<User>> changeUserInfo(@Field("key") String key, @Field("value") String value);

    @FormUrlEncoded
    @POST("/feedback")
    Observable<ApiPostResponse<Boolean>> feedback(@Field("content") String content, @Field("user_id") int userId);

    /** type: recommend, rank, game, app or hot; tag: the apps of one tag (type ignored). */
    @GET("/apps")
    Observable<List<App>> getApps(@Query("type") String type, @Query("tag") String tag);

    @GET("/apps/{id}")
    void getApp(@Path("id") int id, Callback<App> callback);

    /**
     * Related apps of one app, narrowed by a category id.
     */
    @GET("/apps/{id}/related")
    void getAppInstalls(@Path("id") int appId, @Query("cat_id") int catId, Callback<List<App>> callback);

    @GET("/apps/{id}/gifts")
    Observable<List<Gift>> getGifts(@Path("id") int appId);

    @GET("/apps/{id}/articles")
    Observable<List<Article>> getArticles(@Path("id") int appId);

    /**
     * The same fav path is read with GET, set with PUT and cleared with DELETE; each answers a
     * Boolean inside ApiPostResponse.
     */
    @GET("/apps/{id}/fav")
    Observable<ApiPostResponse<Boolean>> isFavApp(@Path("id") int appId);

    @PUT("/apps/{id}/fav")
    Observable<ApiPostResponse<Boolean>> favApp(@Path("id") int appId);

    @DELETE("/apps/{id}/fav")
    Observable<ApiPostResponse<Boolean>> disFavApp(@Path("id") int appId);

    @GET("/apps/{id}/comments")
    Observable<List<Comment>> getComments(@Path("id") int appId);

    /**
     * Text fields and files go as two part maps of one multipart body, so a comment can carry
     * files.
     */
    @Multipart
    @POST("/comments")
    Observable<ApiPostResponse<Comment>> createComment(@PartMap Map<String, TypedString> params,
                                                       @PartMap Map<String, TypedFile> files);

    /**
     * The comment id goes in the path and content as a field; the map adds further form fields.
     */
    @FormUrlEncoded
    @POST("/comments/{id}/replies")
    Observable<ApiPostResponse<CommentReply>> createCommentReply(@Path("id") int commentId,
                                                                 @Field("content") String content,
                                                                 @FieldMap Map<String, String> params);

    @GET("/search/keywords")
    Observable<List<AppSearchKeyword>> getSearchKeywords();

    @GET("/search/suggest")
    Observable<List<App>> getSearchSuggest(@Query("q") String text);

    @GET("/search")
    Observable<List<App>> getSearch(@Query("q") String text);

    /**
     * Posts one app id to the search counter.
     */
    @FormUrlEncoded
    @POST("/search/count")
    Observable<ApiPostResponse<Boolean>> addSearchCount(@Field("app_id") int appId);
}
