/*
 * Declares the Retrofit calls of the community API. They cover channel, message, reply, member,
 * file and link-preview reads, file upload, message and reaction posts, block, unblock, report and
 * the event poll. Each method only builds a Call, and the caller runs it with execute or enqueue.
 * Tracker sends messages and reactions and polls getEvents through this interface.
 */
package network

import models.AssetResponse
import models.BlockedUserList
import models.Channel
import models.ChannelsResponse
import models.FilesResponse
import models.LinkPreviewResponse
import models.Member
import models.MessagesResponse
import models.Suggestions
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** The community API, relative to the api_base_url setting. */
interface ApiService {
    @GET("community/blocked-users")
    fun getBlockedUsers(): Call<BlockedUserList>

    @GET("community/channels")
    fun getChannels(@Query("email") email: String?): Call<ChannelsResponse>

    @GET("community/channels/{uuid}")
    fun getChannel(@Path("uuid") channelUuid: String?): Call<Channel>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null before sends no before
     * parameter at all.
     */
    @GET("community/channels/{uuid}/messages")
    fun getMessages(@Path("uuid") channelUuid: String?, @Query("before") before: String?): Call<MessagesResponse>

    /**
     * limit is a nullable Long so that null can drop the parameter. A path value, unlike a query,
     * may not be null when the call is built.
     */
    @GET("community/messages/{uuid}/replies")
    fun getReplies(
        @Path("uuid") parentUuid: String?,
        @Query("before") before: String?,
        @Query("limit") limit: Long?
    ): Call<MessagesResponse>

    @GET("community/channels/{uuid}/suggestions")
    fun getSuggestions(@Path("uuid") channelUuid: String?, @Query("type") type: String?): Call<Suggestions>

    @GET("community/channels/{uuid}/files")
    fun getFiles(@Path("uuid") channelUuid: String?): Call<FilesResponse>

    @GET("community/link-previews")
    fun getLinkPreviews(@Query("urls") urls: String): Call<LinkPreviewResponse>

    @GET("community/channels/{uuid}/members")
    fun searchMembers(@Path("uuid") channelUuid: String?, @Query("query") query: String): Call<List<Member>>

    /**
     * All files go out together in one multipart request, one part per file.
     */
    @Multipart
    @POST("community/upload")
    fun uploadFiles(@Part files: List<MultipartBody.Part>): Call<AssetResponse>

    /**
     * assets, mentions and linkPreviews are JSON array text that Tracker.sendMessage builds with
     * Gson. Retrofit leaves a null channelUuid, parentUuid or text out of the form.
     */
    @FormUrlEncoded
    @POST("community/messages")
    fun sendMessage(
        @Field("channelUuid") channelUuid: String?,
        @Field("parentUuid") parentUuid: String?,
        @Field("text") text: String?,
        @Field("assets") assets: String,
        @Field("mentions") mentions: String,
        @Field("linkPreviews") linkPreviews: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("community/reactions")
    fun sendReaction(
        @Field("channelUuid") channelUuid: String?,
        @Field("messageUuid") messageUuid: String?,
        @Field("emojiName") emojiName: String?,
        @Field("unicode") unicode: String?
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("community/reactions/delete")
    fun removeReaction(@Field("uuid") reactionUuid: String?, @Field("channelUuid") channelUuid: String?): Call<ResponseBody>

    /**
     * The body stays raw because Tracker reads its events array and last marker itself. It passes
     * last back as after on the next poll, and a null after omits the parameter.
     */
    @GET("community/events")
    fun getEvents(@Query("after") after: Long?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("community/block")
    fun blockUser(@Field("channelUuid") channelUuid: String?, @Field("userId") userId: String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("community/unblock")
    fun unblockUser(@Field("channelUuid") channelUuid: String?, @Field("userId") userId: String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("community/report")
    fun reportMessage(@Field("messageUuid") messageUuid: String?): Call<ResponseBody>
}
