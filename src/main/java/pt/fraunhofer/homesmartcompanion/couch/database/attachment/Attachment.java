package pt.fraunhofer.homesmartcompanion.couch.database.attachment;

import java.io.InputStream;

/**
 * Holds what AttachmentAppender writes into a new revision.
 */
public class Attachment {
    private final String id;
    private final String contentType;
    private final InputStream content;

    /**
     * Create an attachment
     * @param content don't close this stream before the attachment is attached to a document.
     */
    public Attachment(String id, String contentType, InputStream content) {
        // An empty id or content type is rejected. A null id or content type fails here with
        // NullPointerException. Content is not checked.
        if(id.length() == 0 || contentType.length() == 0)
            throw new IllegalArgumentException("The attachment id and content type must be provided!");
        this.id = id;
        this.contentType = contentType;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getContent() {
        return content;
    }
}
