/*
 * Declares the HTTP endpoints that ApiClient.instance() turns into calls: lookup lists, voter
 * records (list, detail, create, update), login, tps detail and figures per tps. Every method
 * except login takes the Authorization header value as a plain string and sends it as given. The
 * three lookup lists return RxJava Observables. The rest return Retrofit Calls that the caller
 * must enqueue or execute. Gson decodes each body into one of the Wrapped envelope types.
 */
package com.talvavio.monitoringtps.data

import com.talvavio.monitoringtps.data.model.CurrentPageModel
import com.talvavio.monitoringtps.data.model.DPTModel
import com.talvavio.monitoringtps.data.model.DetailTPSModel
import com.talvavio.monitoringtps.data.model.FigureModel
import com.talvavio.monitoringtps.data.model.SpinnerModel
import com.talvavio.monitoringtps.data.model.UserModel
import com.talvavio.monitoringtps.utils.WrappedListResponse
import com.talvavio.monitoringtps.utils.WrappedResponse
import com.talvavio.monitoringtps.utils.WrappedResponseCurrentPage

import io.reactivex.Observable

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * This and the next two lookups share the SpinnerModel list shape, and each subscription sends
     * its own request.
     */
    @GET("api/figure-categories")
    @Headers("Accept: application/json")
    fun listCategoryFigure(@Header("Authorization") token:String):Observable<WrappedListResponse<SpinnerModel>>

    @GET("api/educations")
    @Headers("Accept: application/json")
    fun listEducation(@Header("Authorization") token:String):Observable<WrappedListResponse<SpinnerModel>>

    @GET("api/political-parties")
    @Headers("Accept: application/json")
    fun listPolitical(@Header("Authorization") token:String):Observable<WrappedListResponse<SpinnerModel>>

    /**
     * Filters the voter list by status and name and picks one page; all three are query strings,
     * so page 3 goes out as page=3.
     */
    @GET("api/voters?")
    @Headers("Accept: application/json")
    fun getListDPT(@Query("status") status: String,
                   @Query("page") page: String,
                   @Query("name") keyword: String,
                   @Header("Authorization") token:String):Call<WrappedListResponse<DPTModel?>>

    /**
     * The envelope wraps a nullable DPTModel, so callers must handle an absent record even when
     * the request succeeds.
     */
    @GET("api/voters/{id}")
    @Headers("Accept: application/json")
    fun getDetailDPT(@Path("id") id: String, @Header("Authorization") token: String): Call<WrappedResponse<DPTModel?>>

    /**
     * Form-encoded create: age, education_id, income, political_affiliation and status go as
     * integers, and gender, relationship_status and issue as text. Unlike the GET calls, it fixes
     * no Accept header.
     */
    @FormUrlEncoded
    @POST("api/voters")
    fun addDPT(@Header("Authorization") token: String,
               @Field("name") name: String,
               @Field("age") age: Int,
               @Field("education_id") educationid: Int,
               @Field("income") income: Int,
               @Field("gender") gender: String,
               @Field("relationship_status") relationship_status: String,
               @Field("political_affiliation") political: Int,
               @Field("status") status: Int,
               @Field("issue") issue: String):Call<WrappedResponse<DPTModel?>>

    /**
     * Full update posted to the voter's update path, with the same fields as addDPT except issue.
     */
    @FormUrlEncoded
    @POST("api/voters/{id_dpt}/update")
    fun editDPT(@Path("id_dpt") id_dpt: String,
                @Header("Authorization") token: String,
                @Field("name") name: String,
                @Field("age") age: Int,
                @Field("education_id") educationid: Int,
                @Field("income") income: Int,
                @Field("gender") gender: String,
                @Field("relationship_status") relationship_status: String,
                @Field("political_affiliation") political: Int,
                @Field("status") status: Int):Call<WrappedResponse<DPTModel?>>

    /**
     * Uses the same update path as editDPT but sends only status; editIssueDPT below does the same
     * with only issue.
     */
    @FormUrlEncoded
    @POST("api/voters/{id}/update")
    fun editStatusDPT(@Path("id") id_dpt: String,
                @Header("Authorization") token: String,
                @Field("status") status: Int):Call<WrappedResponse<DPTModel?>>


    @FormUrlEncoded
    @POST("api/voters/{id}/update")
    fun editIssueDPT(@Path("id") id_dpt: String,
                      @Header("Authorization") token: String,
                      @Field("issue") issue: String):Call<WrappedResponse<DPTModel?>>

    /**
     * Same query as getListDPT without the name filter, decoded into a CurrentPageModel envelope
     * whose only field is current_page.
     */
    @GET("api/voters?")
    @Headers("Accept: application/json")
    fun getCurrentPageListDPT(@Query("status") status: String,
                              @Query("page") page: String,
                              @Header("Authorization") token:String):Call<WrappedResponseCurrentPage<CurrentPageModel?>>

    /**
     * This is the only endpoint with no Authorization header, and the identifier goes in
     * email_phone. Unlike the voter calls, the UserModel here is typed non-null.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/auth/login")
    fun login(@Field("email_phone") email: String,
              @Field("password") password: String):Call<WrappedResponse<UserModel>>

    @GET("api/tps/{id}")
    @Headers("Accept: application/json")
    fun getDetailTps(@Path("id") id: String, @Header("Authorization") token: String): Call<WrappedResponse<DetailTPSModel>>

    /**
     * Creates a figure under the tps given by id_tps, and category is sent as the numeric
     * figure_category_id.
     */
    @FormUrlEncoded
    @POST("api/tps/{id_tps}/figures")
    fun addFigure(@Header("Authorization") token: String,
                  @Path("id_tps") id_tps: String,
                  @Field("name") name: String,
                  @Field("figure_category_id") category: Int,
                  @Field("phone") phone: String,
                  @Field("complete_address") address: String):Call<WrappedResponse<FigureModel>>

    /**
     * Addressed by figure id rather than tps id, it posts the same four fields as addFigure to the
     * figure's own path.
     */
    @FormUrlEncoded
    @POST("api/figures/{id_figure}")
    fun editFigure(@Header("Authorization") token: String,
                  @Path("id_figure") id_figure: String,
                  @Field("name") name: String,
                  @Field("figure_category_id") category: Int,
                  @Field("phone") phone: String,
                  @Field("complete_address") address: String):Call<WrappedResponse<FigureModel>>

    /**
     * Same path as addFigure, told apart only by GET versus POST.
     */
    @GET("api/tps/{id_tps}/figures")
    @Headers("Accept: application/json")
    fun getListFigure(@Path("id_tps") id_tps: String, @Header("Authorization") token: String): Call<WrappedListResponse<FigureModel>>
}
