/*
 * File attachment model that can come either from a local content Uri or from a server record
 * identified by id. The Context constructor reads the title, extension and file type from the Uri
 * through FileHelper. The copy constructor duplicates another attachment. getUrl prefers the local
 * Uri and otherwise builds a server path from the community id and the attachment's own id.
 */
package nl.alvinor.socie.model.images_files;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilServer;
import nl.alvinor.socie.util.storage.SaveAble;

public class Attachment extends KeyId implements Serializable, SaveAble {

    private String title;
    private String extension;
    @JsonIgnore private Uri uri;
    private String fileType;
    /**
     * The editing flag is also JSON-ignored and is not copied by the copy constructor.
     */
    @JsonIgnore private boolean editing;

    public Attachment() {

    }

    public Attachment(Context context, Uri uri) {
        this.title = FileHelper.getFileName(context, uri);
        this.extension = FileHelper.getFileExtension(context, uri);
        this.uri = uri;
        this.fileType = FileHelper.getFileType(context, uri);
    }

    public Attachment(String _id, String title, String extension) {
        this.set_id(_id);
        this.title = title;
        this.extension = extension;
    }

    public Attachment(Attachment attachment) {
        this.set_id(attachment.get_id());
        // This throws NullPointerException if the source title is null; the other fields are
        // copied by reference.
        this.title = new String(attachment.getTitle());
        this.extension = attachment.getExtension();
        this.uri = attachment.getUri();
        this.fileType = attachment.getFileType();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Implements the Uri accessor that SaveAble requires.
     */
    @Override
    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public String getUrl(Community community) {
        // An empty Uri string counts as no Uri.
        if(this.uri != null && !this.uri.toString().isEmpty()) {
            return this.uri.toString();
        } else {
            // Without a community the server path cannot be built, so an empty string comes back.
            if (community == null) return "";

            // The host is joined with no slash added: host H, community c1 and id a9 give H +
            // "communities/c1/amazon_files/a9".
            return UtilServer.getHost() + "communities/" + community.get_id() + "/amazon_files/" + get_id();
        }
    }


}
