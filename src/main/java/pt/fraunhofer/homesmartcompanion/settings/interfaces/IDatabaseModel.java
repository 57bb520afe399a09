/*
 * Contract for a serializable, observable stored record. Create, save and delete each come in a
 * blocking form that returns a boolean and an asynchronous form; only saveAsync hands back a
 * Future. Alongside these are accessors for id, type, subtype, android id, shared flag,
 * attachments and revision number.
 */
package pt.fraunhofer.homesmartcompanion.settings.interfaces;

import java.io.Serializable;
import java.util.concurrent.Future;

import pt.fraunhofer.homesmartcompanion.couch.database.attachment.Attachment;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObservable;

public interface IDatabaseModel extends Serializable, DatabaseObservable {

    boolean deleteSync();

    boolean createSync();

    boolean saveSync();

    Future saveAsync();

    void deleteAsync();

    void createAsync();

    void setType(String type);

    long getTimestamp();

    String getId();

    void setId(String id);

    String getType();

    String getSubtype();

    void setAndroidId(String androidId);

    String getAndroidId();

    void setShared(Boolean shared);

    Boolean getShared();

    void appendAttachment(Attachment attachment);

    int getRevisionNumber();

}
