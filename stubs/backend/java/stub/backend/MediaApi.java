/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * Photo albums and their photos, and the uploads: pictures (images, optionally straight into an
 * album) and amazon_files (any file: videos, documents) are stored with their bytes in the
 * "pictures" and "amazonFiles" collections (bytes under "@bytes") and served back from
 * communities/{cid}/pictures/{id} and communities/{cid}/amazon_files/{id} (with byte ranges,
 * for video players). communities/{cid}/files/{id} describes an uploaded file.
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class MediaApi {

    private static final String C = "communities/{cid}/";
    private static final String CP = C + "modules/{mid}/pages/{pid}/";
    private static final String MP = "v2/app/communities/{cid}/modules/{mid}/pages/{pid}/";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private MediaApi() {
    }

    static void register(Router router) {
        router.get(MP + "albums", MediaApi::albums);
        router.get(MP + "albums/{aid}", call -> albumView(call, album(call), Access.me(call)));
        router.post(MP + "albums", MediaApi::createAlbum);
        router.patch(MP + "albums/{aid}", MediaApi::patchAlbum);
        router.patch(CP + "albums/{aid}", MediaApi::setCover);
        router.delete(MP + "albums/{aid}", MediaApi::deleteAlbum);
        router.get(MP + "albums/{aid}/photos", MediaApi::photos);
        router.get(MP + "albums/{aid}/photos/{id}", MediaApi::photo);
        router.get(CP + "albums/{aid}/photos", MediaApi::mediaItems);
        router.delete(CP + "albums/{aid}/photos/{id}", MediaApi::deletePhoto);

        router.post(C + "pictures", call -> upload(call, "pictures"));
        router.post(C + "amazon_files", call -> upload(call, "amazonFiles"));
        router.open("GET", C + "pictures/{id}", call -> serve(call, "pictures"));
        router.get(C + "amazon_files/{id}", call -> serve(call, "amazonFiles"));
        router.get(C + "files/{id}", MediaApi::fileInfo);
    }

    // ---- albums

    /** Whether the caller may see the album: no groups set, or a member of one of them, or an admin. */
    private static boolean visible(Call call, ObjectNode album, ObjectNode me) {
        List<String> groups = Access.ids(album.path("groups"));
        if (groups.isEmpty() || Access.isAdmin(call)) {
            return true;
        }
        for (String groupId : groups) {
            if (Views.isGroupMember(call.store, groupId, me)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the caller may add photos, as the album's editBy says. */
    private static boolean canAddPhotos(Call call, ObjectNode album, ObjectNode me) {
        if (Access.isAdmin(call)) {
            return true;
        }
        switch (String.valueOf(Json.str(album, "editBy"))) {
            case "EVERYONE":
                return true;
            case "GROUPS":
                return !Access.ids(album.path("groups")).isEmpty() && visible(call, album, me);
            case "ADMINS":
                return Json.str(me, "_id").equals(Json.str(album, "membership_id"));
            default:
                return false;
        }
    }

    private static ObjectNode album(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode album = Access.inCommunity(call, "albums", call.param("aid"));
        if (!visible(call, album, me)) {
            throw HttpError.forbidden();
        }
        return album;
    }

    /** MediaAlbum, with the caller's canAddPhotos and its cover (the chosen one, else the newest photo). */
    private static ObjectNode albumView(Call call, ObjectNode album, ObjectNode me) {
        ObjectNode view = Views.album(call.store, album);
        view.put("canAddPhotos", canAddPhotos(call, album, me));
        if (Json.str(album, "image_id") == null) {
            List<ObjectNode> photos = Lists.sort(call.store.where("pictures", "album_id", Json.str(album, "_id")), "created:desc");
            view.put("image_id", photos.isEmpty() ? null : Json.str(photos.get(0), "_id"));
        }
        return view;
    }

    /** MediaAlbum[]: the page's albums the caller may see, newest first. */
    private static Object albums(Call call) {
        ObjectNode me = Access.me(call);
        Access.module(call);
        List<ObjectNode> albums = new ArrayList<>();
        for (ObjectNode album : Access.ofModule(call, "albums")) {
            if (visible(call, album, me)) {
                albums.add(album);
            }
        }
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode album : Lists.page(call, Lists.sort(call, albums, "created:desc"))) {
            views.add(albumView(call, album, me));
        }
        return views;
    }

    private static void applyAlbum(ObjectNode album, JsonNode input) {
        for (String field : new String[]{"title", "summary", "sortBy", "editBy"}) {
            if (input.hasNonNull(field)) {
                album.set(field, input.get(field));
            }
        }
        if (input.has("groups")) {
            ArrayNode groups = album.putArray("groups");
            Access.ids(input.get("groups")).forEach(id -> groups.addObject().put("_id", id));
        }
        if (Json.date(input, "publishDate") != null) {
            album.put("publishDate", Json.format(Json.date(input, "publishDate")));
        }
    }

    /** KeyId: a new album (admins, or everyone when the module allows adding albums). */
    private static Object createAlbum(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode module = Access.module(call);
        Access.page(call);
        if (!Access.isAdmin(call) && !module.path("preferences").path("canAddAlbums").asBoolean(false)) {
            throw HttpError.forbidden();
        }
        ObjectNode album = Json.obj();
        album.put("community_id", call.param("cid"));
        album.put("module_id", call.param("mid"));
        album.put("page_id", call.param("pid"));
        album.put("membership_id", Json.str(me, "_id"));
        album.put("type", "SOCIE");
        album.put("editBy", "EVERYONE");
        album.put("sortBy", "NEW");
        album.putArray("groups");
        applyAlbum(album, call.body());
        if (Json.str(album, "title") == null || Json.str(album, "title").trim().isEmpty()) {
            throw HttpError.badRequest("Please give the album a title.");
        }
        call.store.insert("albums", album);
        return Access.keyId(album);
    }

    private static ObjectNode ownAlbum(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode album = album(call);
        if (!Access.isAdmin(call) && !Json.str(me, "_id").equals(Json.str(album, "membership_id"))) {
            throw HttpError.forbidden();
        }
        return album;
    }

    private static Object patchAlbum(Call call) {
        ObjectNode album = ownAlbum(call);
        applyAlbum(album, call.body());
        album.put("modified", Json.now());
        return Access.keyId(album);
    }

    /** Sets the album's cover to one of its photos. */
    private static Object setCover(Call call) {
        ObjectNode album = ownAlbum(call);
        String imageId = Access.required(call, "image_id");
        album.put("image_id", imageId);
        album.put("modified", Json.now());
        return Access.keyId(album);
    }

    /** Removes the album with its photos and their comments and likes. */
    private static Object deleteAlbum(Call call) {
        ObjectNode album = ownAlbum(call);
        String id = Json.str(album, "_id");
        for (ObjectNode photo : call.store.where("pictures", "album_id", id)) {
            removePhoto(call.store, photo);
        }
        call.store.remove("albums", id);
        return null;
    }

    // ---- photos

    /** AlbumPhotosResponse: a photo with who added it and its counts. */
    private static ObjectNode photoView(Store store, ObjectNode photo) {
        String id = Json.str(photo, "_id");
        ObjectNode view = Json.obj();
        view.put("_id", id);
        view.put("membership_id", Json.str(photo, "membership_id"));
        view.put("album_id", Json.str(photo, "album_id"));
        view.put("created", Json.str(photo, "created"));
        view.set("appendedMembership", Views.appendedMembership(store, Json.str(photo, "membership_id")));
        view.put("likeCount", Views.count(store, "likes", "photo_id", id));
        view.put("commentCount", Views.count(store, "comments", "photo_id", id));
        return view;
    }

    /** The album's photos in the sort asked for, else the album's own order (NEW: newest first). */
    private static List<ObjectNode> albumPhotos(Call call, ObjectNode album) {
        String order = "OLD".equals(Json.str(album, "sortBy")) ? "created:asc" : "created:desc";
        return Lists.sort(call, call.store.where("pictures", "album_id", Json.str(album, "_id")), order);
    }

    private static Object photos(Call call) {
        ObjectNode album = album(call);
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode photo : Lists.page(call, albumPhotos(call, album))) {
            views.add(photoView(call.store, photo));
        }
        return views;
    }

    private static ObjectNode albumPhoto(Call call, ObjectNode album) {
        ObjectNode photo = call.store.get("pictures", call.param("id"));
        if (photo == null || !Json.str(album, "_id").equals(Json.str(photo, "album_id"))) {
            throw HttpError.notFound();
        }
        return photo;
    }

    private static Object photo(Call call) {
        return photoView(call.store, albumPhoto(call, album(call)));
    }

    /** MediaItem[]: the album's photos with their picture URLs (original and thumbnail) and sizes. */
    private static Object mediaItems(Call call) {
        ObjectNode album = album(call);
        String base = Access.host(call) + "communities/" + call.param("cid") + "/pictures/";
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode photo : Lists.page(call, albumPhotos(call, album))) {
            String id = Json.str(photo, "_id");
            ObjectNode view = Json.obj();
            view.put("_id", id);
            view.put("url", base + id);
            ArrayNode images = view.putArray("images");
            images.addObject().put("url", base + id).put("width", photo.path("width").asInt(0)).put("height", photo.path("height").asInt(0));
            images.addObject().put("url", base + id + "?size=thumbnail").put("width", photo.path("width").asInt(0)).put("height", photo.path("height").asInt(0));
            views.add(view);
        }
        return views;
    }

    private static Object deletePhoto(Call call) {
        ObjectNode me = Access.me(call);
        ObjectNode album = album(call);
        ObjectNode photo = albumPhoto(call, album);
        if (!Access.isAdmin(call) && !Json.str(me, "_id").equals(Json.str(photo, "membership_id"))
                && !Json.str(me, "_id").equals(Json.str(album, "membership_id"))) {
            throw HttpError.forbidden();
        }
        removePhoto(call.store, photo);
        if (Json.str(photo, "_id").equals(Json.str(album, "image_id"))) {
            album.remove("image_id");
        }
        return null;
    }

    private static void removePhoto(Store store, ObjectNode photo) {
        String id = Json.str(photo, "_id");
        store.remove("pictures", id);
        store.removeWhere("comments", c -> id.equals(Json.str(c, "photo_id")));
        store.removeWhere("likes", l -> id.equals(Json.str(l, "photo_id")));
    }

    // ---- uploads

    /** IMAGE, VIDEO or DOCUMENT from the content type or, failing that, the file name. */
    private static String kind(String contentType, String extension) {
        String type = String.valueOf(contentType).toLowerCase(Locale.ROOT);
        String ext = String.valueOf(extension).toLowerCase(Locale.ROOT);
        if (type.startsWith("image/") || ext.matches("jpe?g|png|gif|webp|heic")) {
            return "IMAGE";
        }
        if (type.startsWith("video/") || ext.matches("mp4|mov|3gp|webm|mkv")) {
            return "VIDEO";
        }
        return "DOCUMENT";
    }

    /**
     * {_id}: stores the uploaded file with its bytes. Pictures may go straight into an album
     * (album_id), where the caller must be allowed to add photos.
     */
    private static Object upload(Call call, String collection) {
        ObjectNode me = Access.me(call);
        Multipart.Part part = Multipart.file(Multipart.parse(call));
        if (part.data.length == 0) {
            throw HttpError.badRequest("The file is empty.");
        }
        String fileName = part.fileName == null || part.fileName.isEmpty() ? "file" : part.fileName;
        int dot = fileName.lastIndexOf('.');
        String extension = dot < 0 ? null : fileName.substring(dot + 1);
        ObjectNode upload = Json.obj();
        upload.put("community_id", call.param("cid"));
        upload.put("membership_id", call.query("membership_id") != null ? call.query("membership_id") : Json.str(me, "_id"));
        upload.put("path", call.query("path"));
        upload.put("title", fileName);
        upload.put("extension", extension);
        String contentType = part.contentType != null ? part.contentType : "application/octet-stream";
        upload.put("fileType", contentType);
        upload.put("type", collection.equals("pictures") ? "IMAGE" : kind(contentType, extension));
        String albumId = call.query("album_id");
        if (albumId != null) {
            ObjectNode album = Access.inCommunity(call, "albums", albumId);
            if (!visible(call, album, me) || !canAddPhotos(call, album, me)) {
                throw HttpError.forbidden();
            }
            upload.put("album_id", albumId);
        }
        if ("IMAGE".equals(Json.str(upload, "type"))) {
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(part.data));
                if (image != null) {
                    upload.put("width", image.getWidth());
                    upload.put("height", image.getHeight());
                }
            } catch (Exception | Error ignored) {
                // sizes stay unknown for images the JDK can't read
            }
        }
        upload.put("size", part.data.length);
        upload.put("duration", 0);
        upload.put("@bytes", part.data);
        call.store.insert(collection, upload);
        return Access.keyId(upload);
    }

    /** The stored bytes, whole or the asked byte range (206), with type and file name. */
    private static Object serve(Call call, String collection) {
        ObjectNode upload = call.store.get(collection, call.param("id"));
        if (upload == null && collection.equals("amazonFiles")) {
            upload = call.store.get("pictures", call.param("id"));
        }
        if (upload == null || !call.param("cid").equals(Json.str(upload, "community_id"))) {
            throw HttpError.notFound();
        }
        byte[] data;
        try {
            data = upload.get("@bytes").binaryValue();
        } catch (IOException e) {
            throw new HttpError(500, "The stored file can't be read.");
        }
        String type = Json.str(upload, "fileType") != null ? Json.str(upload, "fileType") : "application/octet-stream";
        String name = String.valueOf(Json.str(upload, "title")).replace("\"", "");
        String disposition = "inline; filename=\"" + new String(name.getBytes(StandardCharsets.US_ASCII), StandardCharsets.US_ASCII) + "\"";
        String range = call.header("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
        if (matcher != null && matcher.matches() && data.length > 0) {
            long start;
            long end;
            if (matcher.group(1).isEmpty()) {
                start = Math.max(0, data.length - Long.parseLong(matcher.group(2)));
                end = data.length - 1;
            } else {
                start = Long.parseLong(matcher.group(1));
                end = matcher.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(matcher.group(2)), data.length - 1);
            }
            if (start >= data.length || start > end) {
                return Reply.empty(416).header("Content-Range", "bytes */" + data.length);
            }
            byte[] slice = Arrays.copyOfRange(data, (int) start, (int) end + 1);
            return Reply.bytes(206, type, slice).header("Content-Range", "bytes " + start + "-" + end + "/" + data.length)
                    .header("Accept-Ranges", "bytes").header("Content-Disposition", disposition);
        }
        return Reply.bytes(type, data).header("Accept-Ranges", "bytes").header("Content-Disposition", disposition);
    }

    /** File: an uploaded file's id, its preview images (none are made here) and duration. */
    private static Object fileInfo(Call call) {
        Access.me(call);
        ObjectNode upload = call.store.get("amazonFiles", call.param("id"));
        if (upload == null) {
            upload = call.store.get("pictures", call.param("id"));
        }
        if (upload == null || !call.param("cid").equals(Json.str(upload, "community_id"))) {
            throw HttpError.notFound();
        }
        ObjectNode view = Json.obj();
        view.put("_id", Json.str(upload, "_id"));
        ArrayNode images = view.putArray("images");
        if ("IMAGE".equals(Json.str(upload, "type"))) {
            images.addObject().put("_id", Json.str(upload, "_id"));
        }
        view.put("duration", upload.path("duration").asInt(0));
        return view;
    }
}
