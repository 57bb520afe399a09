/*
 * Immutable holder for one attachment's id, content type and data stream, checked when it is
 * constructed.
 */
package pt.fraunhofer.homesmartcompanion.couch.connection.attachment;

import java.io.InputStream;

public class DatabaseAttachment {

    private final String mId;
    private final String mContentType;
    private final InputStream mData;

    public DatabaseAttachment(String id, String contentType, InputStream data) {
        // An empty id or content type is rejected. A null id or content type throws
        // NullPointerException from length(), while a null data stream is accepted.
        if (id.length() == 0 || contentType.length() == 0) {
            throw new IllegalArgumentException("The attachment id and content type must be provided!");
        }
        mId = id;
        mContentType = contentType;
        mData = data;
    }

    public String getId() {
        return mId;
    }

    public String getContentType() {
        return mContentType;
    }

    public InputStream getData() {
        return mData;
    }
}
