/*
 * Stores medication reminders, their taken/not-taken history and their photos through the Android
 * calendar and media providers. Reminders and history entries are calendar events limited to the
 * medication calendar ids from CalendarUtils. Range lookups go through queryInstances on the
 * Instances table, so a recurring reminder yields one row per occurrence, while name and id
 * lookups read the Events table. The showAllEvents flag is fixed at construction and drops the
 * exact-title and location filters. Recording history first moves the reminder's recurrence
 * forward and then saves a separate history event, and photos are scaled, JPEG-encoded and handed
 * to the registry host for upload.
 */
package pt.fraunhofer.medication.domain.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.agenda.domain.event.EventModelMedicationHistory;
import pt.fraunhofer.agenda.domain.utils.CalendarUtils;
import pt.fraunhofer.agenda.domain.utils.CalendarEventWriter;
import pt.fraunhofer.agenda.domain.utils.EventProjections;
import pt.fraunhofer.medication.MedicationRegistry;
import pt.fraunhofer.medication.domain.image.ImageCodec;
import pt.fraunhofer.medication.domain.image.ImageHolder;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class CalendarMedicationRepository implements MedicationRepository {

    private static final String TAG = "b";

    private final Context context;
    /**
     * When true, the exact-title filter in queryInstances and the eventLocation filter in
     * getMedicationsByName are left out.
     */
    private final Boolean showAllEvents;

    public CalendarMedicationRepository(final Context context, final boolean showAllEvents) {
        this.context = context;
        this.showAllEvents = showAllEvents;
    }

    @Override
    public List<EventModelMedication> getMedicationsBetween(final long start, final long end) {

        // Yields one row per occurrence starting inside [start, end], sorted by start time; with
        // showAllEvents off, only rows titled "Medication Reminder" pass.
        Cursor cursor1 = this.queryInstances(start, end, null, "Medication Reminder");

        ArrayList events = new ArrayList();

        if (cursor1 != null) {
            while (cursor1.moveToNext()) {
                EventModelMedication ev = new EventModelMedication();
                // Each instance row gets its own model, so two occurrences of one recurring
                // reminder give two entries.
                CalendarEventWriter.setModelFromCursor(ev, cursor1, this.context);
                events.add(ev);
            }

            // If the cursor is null, the result is an empty list rather than null.
            cursor1.close();
        }

        return events;
    }

    @Override
    public boolean hasNoMedication(final String medicationName) {
        // Inherits the name lookup's rule: with showAllEvents off, a match needs the name in
        // eventLocation and the title "Medication Reminder".
        return this.getMedicationsByName(medicationName).size() == 0;
    }

    @Override
    public List<EventModelMedicationHistory> getHistoryBetween(final long begin, final long end) {

        Cursor cursor1 = null;

        // With showAllEvents on, no names are passed and the title text goes into a LIKE clause
        // instead; with it off, the two record titles become the exact-title alternatives and no
        // LIKE clause is added.
        if (this.showAllEvents) {
            cursor1 = this.queryInstances(begin, end, "*", new String[0]);
        } else {
            cursor1 = this.queryInstances(begin, end, null, new String[]{"Medication Record: Taken", "Medication Record: Not Taken"});
        }

        ArrayList events = new ArrayList();

        if (cursor1 != null) {
            while (cursor1.moveToNext()) {
                EventModelMedicationHistory ev = new EventModelMedicationHistory();
                CalendarEventWriter.setModelFromCursor(ev, cursor1, this.context);
                events.add(ev);
            }

            cursor1.close();
        }

        return events;
    }

    @Override
    public EventModelMedication getMedication(final long id) {
        String eventId = String.valueOf(id);
        String whereClause = CalendarContract.Events._ID + " = ? ";
        String[] whereArgs = new String[]{eventId};
        // Reads the Events table by _ID, so the row is the event itself and not an occurrence;
        // EVENT_PROJECTION pairs with populateFromCursor here, unlike the instance-based lists.
        Cursor cursor = this.context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, EventProjections.EVENT_PROJECTION, whereClause, whereArgs, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    EventModelMedication event = new EventModelMedication();
                    CalendarEventWriter.populateFromCursor(event, cursor, this.context);
                    return event;
                }
            } finally {
                cursor.close();
            }
        }

        // Reached when the cursor is null or no event has that id.
        return null;
    }

    @Override
    public void deleteMedication(final long eventId) {

        // Deleting through the Events URI removes the whole event, so every occurrence of a
        // recurring reminder goes with it.
        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        this.context.getContentResolver().delete(eventUri, null, null);
    }

    @Override
    public void deletePicture(final String photoPath) {
        // Matches MediaStore image rows whose DATA column equals the cache path derived from
        // photoPath.
        this.context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] {ImageCodec.getCachePath(photoPath)});
    }

    @Override
    public void movePicture(final String oldPhotoPath, final String newPhotoPath) {
        // Both paths are resolved to cache locations before renaming.
        File from = new File(ImageCodec.getCachePath(oldPhotoPath));
        File to = new File(ImageCodec.getCachePath(newPhotoPath));
        from.renameTo(to);
        // The scan broadcast has the media store index the file under its new path; the row for
        // the old path is removed right after.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(to));
        this.context.sendBroadcast(mediaScanIntent);
        this.context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] {ImageCodec.getCachePath(oldPhotoPath)});

        String filename = ImageCodec.getCachePath(oldPhotoPath);
        String mimeType = ImageCodec.getMimeType(filename);
        // The remote name is the sanitized new name, and the MIME type is derived from the file
        // name.
        MedicationRegistry.getInstance().getHost().uploadToDrive(filename, mimeType, ImageCodec.sanitizeFileName(newPhotoPath));
    }

    /**
     * path is a plain file path when fromImageLoader is true and a content URI string otherwise;
     * on FileNotFoundException the method returns before anything is uploaded.
     */
    @Override
    public void savePicture(final String path, final String name, final boolean fromImageLoader) {
        Bitmap bitmap = null;

        InputStream is = null;

        try {
            if (fromImageLoader) {
                File file = new File(path);
                is = new FileInputStream(file);
            } else {
                Uri uri = Uri.parse(path);
                is = this.context.getContentResolver().openInputStream(uri);
            }
            bitmap = BitmapFactory.decodeStream(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } finally {
            // The stream is closed on both the success and the early-return path; a close failure
            // is only logged.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Scales to exactly 720x720 whatever the source shape, so a 1280x960 image is stretched
        // into a square; the last argument turns on filtering while resampling.
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 720, 720, true);
        byte[] imageData = ImageCodec.compressJpeg(thumbnail);

        if (fromImageLoader) {
            // The source file is removed only after the JPEG bytes exist, and only in the
            // file-path case; content URIs are left in place.
            ImageCodec.deleteFile(path);
        }

        // The upload is stamped with the current time, not with any time of the reminder.
        MedicationRegistry.getInstance().getHost().uploadPhoto(this.context.getContentResolver(), ImageCodec.sanitizeFileName(name), System.currentTimeMillis(), imageData);
    }

    @Override
    public boolean createMedication(final String medicationName,
                                    final String medicationPhotoPath,
                                    final String medicationRecurrence,
                                    final long medicationTime,
                                    final String medicationDosage) {

        AppLog.logDebugWithTag(TAG, "createMedication() called with: name = [" + medicationName + "], pictureInBase64 = [" + medicationPhotoPath + "], recurrenceString = [" + medicationRecurrence + "], startDate = [" + medicationTime + "], dosage = [" + medicationDosage + "]");

        EventModelMedication model = new EventModelMedication();
        model.setWasChanged(true);
        model.setMedicationName(medicationName);
        model.setMedicationPhoto(medicationPhotoPath);
        model.setMedicationRecurrence(medicationRecurrence);
        model.setMedicationTime(medicationTime);
        model.setMedicationDosage(medicationDosage);
        // Writes go to the single calendar id and account from CalendarUtils, while reads cover
        // every id from getMedicationCalendarIds.
        model.mCalendarId = CalendarUtils.getMedicationCalendarId(this.context);
        model.mOwnerAccount = CalendarUtils.getAccountName(this.context);

        // saveEvent's boolean is passed straight back to the caller.
        return new CalendarEventWriter(this.context).saveEvent(model, null, 0);
    }

    @Override
    public void recordHistory(final EventModelMedication medicationRecord, final long startTime, boolean taken) {

        EventModelMedicationHistory model = new EventModelMedicationHistory(medicationRecord, startTime, taken);
        CalendarEventWriter eventWriter = new CalendarEventWriter(this.context);
        // The reminder's recurrence is moved to the next repetition after startTime before the
        // history event is saved.
        eventWriter.updateRecurrence(medicationRecord.mUri, medicationRecord.getNextRepetitionDate(startTime), medicationRecord.getMedicationRecurrence());

        model.mCalendarId = CalendarUtils.getMedicationCalendarId(this.context);
        model.mOwnerAccount = CalendarUtils.getAccountName(this.context);
        // Cleared right before saving, after updateRecurrence has already used
        // medicationRecord.mUri.
        model.mUri = null;

        eventWriter.saveEvent(model, null, 0);
    }

    @Override
    public ImageHolder getPictureFromPath(String photo) {
        // The stored photo name goes through getCachePath first, unlike getPictureFromUri, which
        // hands its URI straight to loadThumbnail.
        String filename = ImageCodec.getCachePath(photo);
        Bitmap bitmap = ImageCodec.loadThumbnail(this.context, filename);
        return new ImageHolder(bitmap);
    }

    @Override
    public ImageHolder getPictureFromData(String data) {
        // data holds Base64 image text, decoded by ImageCodec.
        return new ImageHolder(ImageCodec.decodeBase64Image(data));
    }

    @Override
    public ImageHolder getPictureFromUri(String uri) {
        Bitmap image = ImageCodec.loadThumbnail(this.context, uri);
        return new ImageHolder(image);
    }

    @Override
    public ImageHolder getPictureFromImageLoader(String uri) {
        // Memory and disk caching let repeat calls skip decoding; IN_SAMPLE_INT downsamples by an
        // integer factor, and RGB_565 stores 2 bytes per pixel with no alpha. loadImageSync blocks
        // the calling thread until the bitmap is ready.
        DisplayImageOptions options = (new DisplayImageOptions.Builder()).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        Bitmap image = ImageLoader.getInstance().loadImageSync(uri, options);
        return new ImageHolder(image);
    }

    @Override
    public List<EventModelMedication> getMedicationsByName(final String name) {

        // The first calendar_id placeholder is always emitted, so at least one id is expected.
        long[] calendarIds = CalendarUtils.getMedicationCalendarIds(this.context);

        int i = 1;
        String whereClause = "( calendar_id = ? ";
        for (; i < calendarIds.length; ++i) {
            whereClause += "OR calendar_id = ? ";
        }

        // Unless all events are shown, the name is matched against the location of medication reminders
        if (this.showAllEvents.booleanValue()) {
            whereClause += ") AND title = ? ";
        } else {
            whereClause += ") AND eventLocation = ? AND title = ? ";
        }

        // Skips rows the provider still keeps but has flagged as deleted.
        whereClause += " AND deleted = 0 ";

        String[] whereArgs;
        // With one calendar id and showAllEvents off, the clause ends "eventLocation = ? AND title
        // = ?" and the args are [id, name, "Medication Reminder"]; with it on, the args are just
        // [id, name].
        if (!this.showAllEvents) {
            whereArgs = new String[calendarIds.length + 2];
        } else {
            whereArgs = new String[calendarIds.length + 1];
        }

        int index;
        for (index = 0; index < calendarIds.length; ++index) {
            whereArgs[index] = String.valueOf(calendarIds[index]);
        }

        // name always lands at index calendarIds.length, right after the ids.
        whereArgs[index++] = name;
        if (!this.showAllEvents) {
            whereArgs[index] = "Medication Reminder";
        }

        Cursor cursor = this.context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, EventProjections.EVENT_PROJECTION, whereClause, whereArgs, null);
        ArrayList events = new ArrayList();

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    EventModelMedication event = new EventModelMedication();
                    CalendarEventWriter.populateFromCursor(event, cursor, this.context);
                    events.add(event);
                }
            } finally {
                cursor.close();
            }
        }

        return events;
    }

    // Queries event instances in the given range, excluding questionnaire and Omron reminders
    private Cursor queryInstances(final long begin, final long end, final String title, final String... names) {

        // Appending begin and end to the Instances URI makes the provider expand recurring events
        // over that window; the selection below filters the expanded rows again by start time.
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, begin);
        ContentUris.appendId(builder, end);

        long[] calendarIds = CalendarUtils.getMedicationCalendarIds(this.context);

        // One placeholder is always written and the loop adds the rest, each joined with OR.
        int i = 1;
        StringBuilder whereClauseBuilder = (new StringBuilder()).append("(").append("calendar_id = ? ");
        for (; i < calendarIds.length; ++i) {
            whereClauseBuilder.append("OR ").append("calendar_id = ? ");
        }

        // One title placeholder is written even when names is empty, so with showAllEvents off
        // callers must pass at least one name.
        if (!this.showAllEvents) {
            whereClauseBuilder.append(") AND (").append("title = ? ");
            for (i = 1; i < names.length; ++i) {
                whereClauseBuilder.append("OR ").append("title = ? ");
            }
        }

        if (title != null) {
            // Matches titles ending with the given text; getMedicationsBetween passes null, so the
            // clause is skipped there.
            whereClauseBuilder.append(") AND (").append("title LIKE '%").append(title).append("' ");
        }

        // "begin <= end AND begin >= start" keeps an occurrence only when its start lies inside
        // [start, end], both ends included.
        whereClauseBuilder.append(") AND (").append("title != ? ").append(") AND (").append("title != ? ").append(") AND ((").append("begin <= ? ").append(" AND ").append("begin >= ? ").append("))");

        String selection = whereClauseBuilder.toString();
        String startTime = String.valueOf(begin);
        String endTime = String.valueOf(end);

        String[] selectionArgs;
        if (!this.showAllEvents) {
            // With two calendar ids and two names and showAllEvents off, 2 + 2 + 4 = 8 args fill
            // the 8 placeholders; with it on, 2 + 4 = 6.
            selectionArgs = new String[names.length + calendarIds.length + 4];
        } else {
            selectionArgs = new String[calendarIds.length + 4];
        }

        int index;
        for (index = 0; index < calendarIds.length; ++index) {
            selectionArgs[index] = String.valueOf(calendarIds[index]);
        }

        if (!this.showAllEvents) {
            for (i = 0; i < names.length; ++i) {
                selectionArgs[index++] = names[i];
            }
        }

        // Fixed args follow the clause order: the two excluded titles, then end for "begin <= ?",
        // then start for "begin >= ?".
        selectionArgs[index++] = "Questionnaire Reminder";
        selectionArgs[index++] = "Omron Reminder";
        selectionArgs[index++] = endTime;
        selectionArgs[index++] = startTime;

        return this.context.getContentResolver().query(builder.build(), EventProjections.INSTANCE_PROJECTION, selection, selectionArgs, CalendarContract.Instances.BEGIN + " ASC");
    }
}
