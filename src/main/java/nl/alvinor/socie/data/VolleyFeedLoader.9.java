package nl.alvinor.socie.data;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Map;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.fragment.FragmentEmoji;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.comments.CommentPatchInput;
import nl.alvinor.socie.model.comments.CommentPostInput;
import nl.alvinor.socie.model.modules.Like;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.modules.moments.Comment;
import nl.alvinor.socie.model.modules.moments.Moment;
import nl.alvinor.socie.model.modules.moments.MomentPatchInput;
import nl.alvinor.socie.model.modules.moments.MomentPatchPinInput;
import nl.alvinor.socie.model.modules.moments.MomentPostInput;
import nl.alvinor.socie.model.modules.moments.MomentsMediaResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.post.PostBodyLike;
import nl.alvinor.socie.model.post.PostBodyTicket;
import nl.alvinor.socie.module.account.user_report.BottomSheetUserReport;
import nl.alvinor.socie.module.sharemoment.FragmentShareMoment;
import nl.alvinor.socie.util.UtilServer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * Sends the feed, moment, comment, like, photo and ticket requests of one community and routes
 * each result to the single listener field. Requests go through the shared Volley queue, except
 * file uploads, which go through Retrofit.
 */
public class VolleyFeedLoader {

    /**
     * Callback contract for listeners that are not one of the concrete classes the result handlers
     * check for by name.
     */
    public interface VolleyFeedListener<E> {
        void onRequestFailed(int errorCode, ErrorMessage error);
        void onResponse(E object);
    }

    /**
     * Static, so every instance adds to the same queue. It must be set before any request method
     * runs, or add() throws a NullPointerException.
     */
    private static RequestQueue volleyRequestQueue;
    /**
     * Sent with every request. The same map is handed to each request rather than a copy of it.
     */
    private Map<String, String> headers;

    /**
     * Goes into every URL as given. If it is null, the path contains the text "null".
     */
    private String community_id;
    /**
     * Kept as Object because result handlers test it in two ways. An exact class match (getClass()
     * ==) ignores subclasses, while instanceof VolleyFeedListener accepts any implementer. Several
     * handlers call listener.getClass() with no null check, so a null listener throws inside the
     * response callback.
     */
    private Object listener;

    // Upload file functions
    private interface UploadFileService {
        /**
         * The upload URL and headers are passed per call, so one service interface serves every
         * community and path.
         */
        @Multipart
        @POST
        Call<KeyId> uploadFile(
                @Url String uploadUrl,
                @HeaderMap Map<String, String> headers,
                @Part MultipartBody.Part file);
    }
    /**
     * Does nothing when the current user has no membership, and then the callback is never
     * invoked. The path value goes into the query string without URL encoding.
     */
    public void uploadFile(byte[] bytes, String path, String filename, String mediaType, Callback<KeyId> callback) {
        Membership membership = DataController.getInstance().getMeMembership();

        if (membership != null) {
            String urlPath = "communities/" + community_id + "/" + path + "/";
            String uploadUrl = "communities/" + community_id + "/amazon_files?path=" + urlPath + "&membership_id=" + membership.get_id();

            // Strips accents so the multipart filename stays in plain ASCII, for example
            // "Café.jpg" becomes "Cafe.jpg". NFD first splits "é" into "e" plus a combining mark,
            // and the next line removes the mark. A null or empty name skips this step and is
            // passed through unchanged.
            if (filename != null && filename.length() > 0) {
                filename = Normalizer.normalize(filename, Normalizer.Form.NFD);
                filename = filename.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
                filename = filename.replaceAll("’", "'");
                // "ß" has no NFD decomposition, so the accent step leaves it in place and it is
                // replaced here instead.
                filename = filename.replaceAll("ß","S");
            }

            // MediaType.parse returns null for a malformed type string, and the body is then built
            // without a content type.
            RequestBody requestFile = RequestBody.create(MediaType.parse(mediaType), bytes);
            // The form field name is empty. Only the part is kept, and the Retrofit @Part
            // annotation without a name sends it as it is.
            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("", filename, requestFile).build();
            MultipartBody.Part multipartPart = body.parts().get(0);

            // A new Retrofit instance is built on every call, so a change to the host takes effect
            // on the next upload.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(UtilServer.getHost())
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();

            UploadFileService service = retrofit.create(UploadFileService.class);
            Call<KeyId> responseCall = service.uploadFile(uploadUrl, headers, multipartPart);

            responseCall.enqueue(callback);
        }
    }
    /**
     * Turns the raw response string into a plain VolleyFeedListener.onResponse call.
     */
    private Response.Listener<String> onUploadFileResult(){
        return response -> {
            Log.i("VolleyFeedLoader", "Upload file success");
            if(listener instanceof VolleyFeedListener){
                ((VolleyFeedListener)listener).onResponse(response);
            }
        };
    }

    // Upload photos functions
    public void uploadPhoto(byte[] bytes, String path, String filename){
        uploadPhoto(bytes, path, filename, null);
    }

    /**
     * Does nothing when there is no membership. The filename must not be null, or equalsIgnoreCase
     * throws. "webp" and "heic" are replaced with "jpg" because the request below always declares
     * image/jpeg.
     */
    public void uploadPhoto(byte[] bytes, String path, String filename, String intoAlbumId) {
        if(DataController.getInstance().getMeMembership() == null){
            return;
        }
        if(filename.equalsIgnoreCase("webp") || filename.equalsIgnoreCase("heic")) {
            filename = "jpg";
        }
        // Uses the current membership id as the membership_id in the upload URL.
        uploadPhoto(bytes, path, DataController.getInstance().getMeMembership().get_id(), filename, intoAlbumId);
    }

    /**
     * The membership id comes from the caller, but the method still returns early when the current
     * user has no membership. The path and album id are added to the URL without encoding.
     */
    public void uploadPhoto(byte[] bytes, String path, String optional_compositeID, String filename, String intoAlbumId){
        String uploadPath = "communities/" + community_id + "/" + path + "/";
        String postUrl =  UtilServer.getHost() + "communities/" + community_id + "/pictures";

        if(DataController.getInstance().getMeMembership() == null){
            return;
        }

        postUrl += "?path=" + uploadPath + "&membership_id=" + optional_compositeID;
        if (intoAlbumId != null) {
            postUrl += "&album_id=" + intoAlbumId;
        }

        // Any exception while building the request is recorded in Crashlytics and logged. The
        // listener is not told about it.
        try {
            MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, postUrl, headers, onUploadPhotoResult(), resultErrorListener(postUrl), bytes, filename, "image/jpeg", false);
            volleyRequestQueue.add(multipartRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader","ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<String> onUploadPhotoResult(){
        return response -> {
            Log.i("VolleyFeedLoader", "Upload Image success");
            if(listener instanceof VolleyFeedListener){
                ((VolleyFeedListener)listener).onResponse(response);
            }
        };
    }

    /**
     * Deletes through the path without "v2/app". A success goes to SocieResponseListener with a
     * null body.
     */
    public void deletePhoto(String module_id, String page_id, String album_id, String photo_id) {
        String postUrl = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id + "/photos/" + photo_id;

        try {
            GsonRequest<Void> req = new GsonRequest<>(Request.Method.DELETE, postUrl, Void.class, headers, null, new SocieResponseListener<Void>(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader","ERROR: " + e.getMessage());
        }
    }

    public void getMoments(String module_id, int limit, int offset) {
        getMoments(module_id, limit, offset, false);
    }
    /**
     * When insert is true, FragmentShareMoment receives onMomentsInserted instead of
     * onMomentsLoaded, so a paged result can be added to the list rather than replacing it.
     */
    public void getMoments(String module_id, int limit, int offset, boolean insert) {
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/";
        postUrl = UtilServer.addUrlParamLimit(postUrl, limit, offset);

        GsonRequest<Moment[]> req = new GsonRequest<>(postUrl, Moment[].class, headers, resultGetMoments(module_id, insert), resultErrorListener(postUrl));
        volleyRequestQueue.add(req);
    }
    private Response.Listener<Moment[]> resultGetMoments(String module_id, boolean insert) {
        return moments -> {
            Log.d("VolleyFeedLoader", moments.getClass().getSimpleName() + " fetched: " + moments.length);
            // The cache is updated before any listener runs, so listeners see the stored moments.
            // Whether each page replaces or adds to the cache depends on how setMoments stores the
            // list.
            DataController.getInstance().setMoments(module_id, Arrays.asList(moments));
            if(listener.getClass() == FragmentShareMoment.class) {
                if (insert) {
                    ((FragmentShareMoment)listener).onMomentsInserted(moments);
                } else {
                    ((FragmentShareMoment)listener).onMomentsLoaded(moments);
                }
            }else if(listener instanceof VolleyFeedListener){
                ((VolleyFeedListener)listener).onResponse(moments);
            }
        };
    }

    /**
     * The page size is fixed at 10. The q parameter is URL-encoded and starts with "&", which
     * assumes addUrlParamLimit has already added a "?". An empty or null search omits q.
     */
    public void searchMoments(String module_id, int offset, CharSequence search){
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/search";
        postUrl = UtilServer.addUrlParamLimit(postUrl, 10, offset);
        if (!TextUtils.isEmpty(search)) {
            postUrl += "&q=" + Uri.encode(search.toString());
        }

        GsonRequest<Moment[]> req = new GsonRequest<>(postUrl, Moment[].class, headers, new SocieResponseListener<Moment[]>(), resultErrorListener(postUrl));
        volleyRequestQueue.add(req);
    }

    public void getMoment(String module_id, String moment_id){
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/" + moment_id;
        GsonRequest<Moment> req = new GsonRequest<>(postUrl, Moment.class, headers, resultGetMoment(), resultErrorListener(postUrl));
        volleyRequestQueue.add(req);
    }
    /**
     * FragmentShareMoment gets a single moment through onMomentsLoaded. Any other
     * VolleyFeedListener gets it through onResponse.
     */
    private Response.Listener<Moment> resultGetMoment() {
        return moment -> {
            Log.d("VolleyFeedLoader", moment.getClass().getSimpleName() + " fetched");
            if (listener.getClass() == FragmentShareMoment.class) {
                ((FragmentShareMoment)listener).onMomentsLoaded(moment);
            }else if(listener instanceof VolleyFeedListener){
                ((VolleyFeedListener)listener).onResponse(moment);
            }
        };
    }

    public void postMoment(String module_id, MomentPostInput request) {
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/";
        try {
            GsonRequest<ObjectId> req = new GsonRequest<>(Request.Method.POST, postUrl, ObjectId.class, headers, request, new SocieResponseListener<ObjectId>(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void patchMoment(String module_id, String moment_id, MomentPatchInput request){
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/" + moment_id;

        try {
            GsonRequest<Void> req = new GsonRequest<>(Request.Method.PATCH, postUrl, Void.class, headers, request, new SocieResponseListener<Void>(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Deleting goes through the path without "v2/app", unlike creating and editing moments.
     */
    public void deleteMoment(String module_id, String moment_id) {
        String postUrl = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/moments/" + moment_id;
        try {
            GsonRequest<Void> req = new GsonRequest<>(Request.Method.DELETE, postUrl, Void.class, headers, null, resultDeleteMoment(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader","ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<Void> resultDeleteMoment() {
        return response -> {
            Log.d("VolleyFeedLoader","Moment deleted");
            if(listener instanceof VolleyFeedListener){
                ((VolleyFeedListener)listener).onResponse(response);
            }
        };
    }

    /**
     * The pin state is sent as a body. Failures are recorded in Crashlytics but not logged.
     */
    public void pinMoment(String moduleId, String momentId, boolean pin) {
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/moments/" + momentId + "/pin";
        MomentPatchPinInput req_body = new MomentPatchPinInput();
        req_body.isPinned = pin;

        try {
            GsonRequest<Void> req = new GsonRequest<>(Request.Method.PATCH, postUrl, Void.class, headers, req_body, new SocieResponseListener<Void>(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void getMomentsMedia(String module_id, int limit, int offset){
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/media";
        postUrl = UtilServer.addUrlParamLimit(postUrl, limit, offset);
        // The response type is a two-level array of MomentsMediaResponse.
        GsonRequest<MomentsMediaResponse[][]> req = new GsonRequest<>(postUrl, MomentsMediaResponse[][].class, headers, new SocieResponseListener<MomentsMediaResponse[][]>(), resultErrorListener(postUrl));
        volleyRequestQueue.add(req);
    }

    public void getMomentsDocuments(String module_id, int limit, int offset){
        // The path contains "moments//documents/" with a double slash, and the request is sent
        // exactly as written.
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments//documents/";
        postUrl = UtilServer.addUrlParamLimit(postUrl, limit, offset);
        GsonRequest<MomentsMediaResponse[]> req = new GsonRequest<>(postUrl, MomentsMediaResponse[].class, headers, new SocieResponseListener<MomentsMediaResponse[]>(), resultErrorListener(postUrl));
        volleyRequestQueue.add(req);
    }

    // Comment functions
    public void getComment(String module_id, String content_type, String content_id, String comment_id) {
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/" + content_type + "/" + content_id + "/comments/" + comment_id;

        GsonRequest<Comment> req = new GsonRequest<>(postUrl, Comment.class, headers, new SocieResponseListener<Comment>(), resultErrorListener(postUrl));
        volleyRequestQueue.add(req);
    }

    public void getComments(String module_id, String content_type, String content_id) {
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/" + content_type + "/" + content_id + "/comments/";

        GsonRequest<Comment[]> req = new GsonRequest<>(postUrl, Comment[].class, headers, resultComments(), resultErrorListener(postUrl));
        volleyRequestQueue.add(req);
    }

    /**
     * Only an exact FragmentComments listener receives the list. Any other listener gets nothing.
     */
    private Response.Listener<Comment[]> resultComments() {
        return comments -> {
            Log.d("VolleyFeedLoader", comments.getClass().getSimpleName() + " fetched: " + comments.length);
            if (listener.getClass() == FragmentComments.class) {
                ((FragmentComments)listener).onCommentsResult(Arrays.asList(comments));
            }
        };
    }

    public void postComment(String module_id, CommentPostInput request){
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/comments/";

        try {
            GsonRequest<ObjectId> req = new GsonRequest<>(Request.Method.POST, postUrl, ObjectId.class, headers, request, new SocieResponseListener<ObjectId>(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void patchComment(String module_id, String comment_id, CommentPatchInput request){
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/comments/" + comment_id;

        try {
            GsonRequest<Void> req = new GsonRequest<>(Request.Method.PATCH, postUrl, Void.class, headers, request, new SocieResponseListener<Void>(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * The URL contains "comments//" with a double slash, and the request is sent exactly as
     * written.
     */
    public void deleteComment(String comment_id) {
        String postUrl = UtilServer.getHost() + "communities/" + community_id + "/comments//" + comment_id;
        try {
            GsonRequest<Void> req = new GsonRequest<>(Request.Method.DELETE, postUrl, Void.class, headers, null, resultDeleteComment(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader","ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<Void> resultDeleteComment() {
        return response -> {
            Log.d("VolleyFeedLoader","Comment deleted");
            if (listener.getClass() == FragmentComments.class) {
                ((FragmentComments)listener).onCommentDeletedResult();
            }
        };
    }

    // Like functions
    public void getLikes(String module_id, String content_type, String content_id) {
        String postUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/" + content_type + "/" + content_id + "/likes";

        GsonRequest<Like[]> req = new GsonRequest<>(postUrl, Like[].class, headers, resultLikes(), resultErrorListener(postUrl));
        volleyRequestQueue.add(req);
    }
    /**
     * Only an exact EmojiViewHelper or FragmentEmoji listener receives the likes.
     */
    private Response.Listener<Like[]> resultLikes() {
        return likes -> {
            Log.d("VolleyFeedLoader", likes.getClass().getSimpleName() + " fetched: " + likes.length);
            if (listener.getClass() == EmojiViewHelper.class) {
                ((EmojiViewHelper) listener).onLikesResult(Arrays.asList(likes));
            } else if (listener.getClass() == FragmentEmoji.class) {
                ((FragmentEmoji) listener).onLikesResult(Arrays.asList(likes));
            }
        };
    }

    /**
     * A null content_type sends nothing. An unknown type is logged, and the like is still posted
     * with no content id set.
     */
    public void setLike(String module_id, String content_type, String content_id, String emoji) {
        String postUrl = UtilServer.getHost() + "communities/" + community_id + "/likes";

        if(DataController.getInstance().getMeMembership() == null){
            return;
        }

        PostBodyLike request = new PostBodyLike();
        request.module_id = module_id;
        request.membership_id = DataController.getInstance().getMeMembership().get_id();
        request.emoji = emoji;

        if (content_type != null) {
            if (content_type.equalsIgnoreCase("moments")) {
                request.moment_id = content_id;
            } else if (content_type.equalsIgnoreCase("news")){
                request.news_id = content_id;
            } else if (content_type.equalsIgnoreCase("documents")){
                request.document_id = content_id;
            } else if (content_type.equalsIgnoreCase("birthdays")){
                // For birthdays, the content id is the membership being congratulated.
                request.congratulatedMembership_id = content_id;
            } else if ("photos".equalsIgnoreCase(content_type)) {
                request.photo_id = content_id;
            } else if ("comments".equalsIgnoreCase(content_type)) {
                request.comment_id = content_id;
            } else {
                Log.e("VolleyFeedLoader", "No key found for id");
            }

            try {
                GsonRequest<KeyId> req = new GsonRequest<>(Request.Method.POST, postUrl, KeyId.class, headers, request, onSetLikeResult(), resultErrorListener(postUrl));
                volleyRequestQueue.add(req);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("VolleyFeedLoader","ERROR: " + e.getMessage());
            }
        }
    }
    /**
     * A success is passed on only to an exact EmojiViewHelper listener.
     */
    private Response.Listener<KeyId> onSetLikeResult(){
        return response -> {
            Log.i("VolleyFeedLoader","Like added");
            if(listener.getClass() == EmojiViewHelper.class){
                ((EmojiViewHelper)listener).onSetLikeResult();
            }
        };
    }

    public void deleteLike(String like_id) {
        String postUrl = UtilServer.getHost() + "communities/" + community_id + "/likes/" + like_id;
        try {
            GsonRequest<Void> req = new GsonRequest<>(Request.Method.DELETE, postUrl, Void.class, headers, null, onDeleteLikeResult(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader","ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<Void> onDeleteLikeResult(){
        return response -> {
            Log.d("VolleyFeedLoader","Like removed");
            if (listener.getClass() == EmojiViewHelper.class) {
                ((EmojiViewHelper) listener).onDeleteLikeResult();
            } else if (listener.getClass() == FragmentEmoji.class) {
                ((FragmentEmoji) listener).onDeleteLikeResult();
            }
        };
    }

    /**
     * id_key chooses which body field receives id, compared without regard to case. An unknown or
     * null key leaves every id field empty, and the ticket is still posted.
     */
    public void addTicket(String module_id, String page_id, String ticket_type, String body, String id_key, String id){
        String postUrl = UtilServer.getHost() + "communities/" + community_id + "/tickets";

        if(DataController.getInstance().getMeMembership() == null){
            return;
        }

        PostBodyTicket request = new PostBodyTicket();
        // The reporting member, which is separate from membership_id, the reported member.
        request.ticketMembership_id = (DataController.getInstance().getMeMembership().get_id());
        request.community_id = community_id;
        request.type = ticket_type;

        if(module_id != null)
            request.module_id = (module_id);

        if(page_id != null)
            request.page_id = page_id;

        // An empty body is left unset instead of being sent as "".
        if(body != null && body.length() > 0)
            request.body = body;

        if(id_key != null) {
            if (id_key.equalsIgnoreCase("membership_id")) {
                request.membership_id = id;
            } else if (id_key.equalsIgnoreCase("moment_id")) {
                request.moment_id = (id);
            } else if (id_key.equalsIgnoreCase("comment_id")) {
                request.comment_id = (id);
            } else if (id_key.equalsIgnoreCase("album_id")) {
                request.album_id = id;
            } else if (id_key.equalsIgnoreCase("photo_id")) {
                request.photo_id = (id);
            } else {
                Log.d("VolleyFeedLoader", "No key for id");
            }
        }

        try {
            GsonRequest<Void> req = new GsonRequest<>(Request.Method.POST, postUrl, Void.class, headers, request, onAddTicketResult(), resultErrorListener(postUrl));
            volleyRequestQueue.add(req);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader","ERROR: " + e.getMessage());
        }
    }

    /**
     * A success is passed on only to an exact BottomSheetUserReport listener.
     */
    private Response.Listener<Void> onAddTicketResult(){
        return response -> {
            Log.i("VolleyFeedLoader", "Ticket added");

            if(listener.getClass() == BottomSheetUserReport.class){
                ((BottomSheetUserReport)listener).onAddUserReportResult();
            }
        };
    }

    // Generic listeners
    private class SocieResponseListener<T> implements Response.Listener<T> {
        @Override
        public void onResponse(T object) {
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<T>)listener).onResponse(object);
            }
        }
    }
}
