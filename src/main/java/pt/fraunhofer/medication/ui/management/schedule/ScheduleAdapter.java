/*
 * Feeds a RecyclerView that edits a medication's schedules. The current mode decides the row count
 * and the view type at each position. setData stores a copy of the schedules together with the
 * image, title and texts, and sends no notification. The show methods then set the mode and send
 * change, insert or remove notifications that move the list between layouts. View types 0 to 7 map
 * one to one to holder classes in onCreateViewHolder and onBindViewHolder. Every click goes to the
 * single listener given in the constructor.
 */
package pt.fraunhofer.medication.ui.management.schedule;

import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.agenda.domain.recurrence.schedules.Schedule;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.recycler.AddFieldHolder;
import pt.fraunhofer.smartcompanion.lib.views.recycler.AvatarHolder;
import pt.fraunhofer.smartcompanion.lib.views.recycler.ListItemHolder;

public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "c";
    private final ScheduleAdapterListener listener;
    /**
     * Each pair holds a schedule and its day label. The list is null until setData runs or
     * showSchedules creates it.
     */
    private List<Pair<Schedule, String>> schedules;
    /**
     * image and imageUrl are alternative sources for the header image. setImage clears the URL so
     * the drawable gets used.
     */
    private Drawable image = null;
    private String imageUrl;
    private String title;
    private String startDayText;
    private String repetitionText;

    /**
     * Mode numbers are only compared with each other and are separate from the view type numbers.
     */
    private final static int MODE_SCHEDULES = 1;
    private final static int MODE_DETAILS = 0;
    private final static int MODE_SUMMARY = 3;
    private final static int MODE_EMPTY = 2;
    /**
     * Starting in MODE_EMPTY gives zero rows until another show method is called.
     */
    private int mode = MODE_EMPTY;


    public ScheduleAdapter(ScheduleAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            // View types are 0 image header, 1 start day, 2 repetition, 3 editable schedule, 4 add
            // row, 5 medication header, 6 plain text and 7 summary schedule. getItemViewType must
            // return the same numbers.
            case 0:
                view = inflater.inflate(ImageItemHolder.getLayoutId(), parent, false);
                return new ImageItemHolder(view);
            case 1:
                // Start day, repetition and schedule rows share the generic list item layout and
                // differ only in how their holders fill it.
                view = inflater.inflate(ListItemHolder.getLayoutId(), parent, false);
                return new StartDayHolder(view);
            case 2:
                view = inflater.inflate(ListItemHolder.getLayoutId(), parent, false);
                return new RepetitionHolder(view);
            case 3:
                view = inflater.inflate(ListItemHolder.getLayoutId(), parent, false);
                return new ScheduleHolder(view);
            case 4:
                view = inflater.inflate(AddFieldHolder.getLayoutId(), parent, false);
                return new AddScheduleHolder(view);
            case 5:
                final View medicationView = inflater.inflate(MedicationItemHolder.getLayoutId(), parent, false);
                return new MedicationItemHolder(medicationView);
            case 6:
                final View plainTextView = inflater.inflate(PlainTextHolder.getLayoutId(), parent, false);
                return new PlainTextHolder(plainTextView);
            case 7:
                final View scheduleSummaryView = inflater.inflate(ScheduleSummaryHolder.getLayoutId(), parent, false);
                return new ScheduleSummaryHolder(scheduleSummaryView);
        }

        // Reached only for a view type outside 0 to 7.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                final ImageItemHolder imageHolder = (ImageItemHolder) holder;
                // The header sends photo taps and name taps to separate listener methods.
                imageHolder.bind(image, imageUrl, title, new AvatarHolder.ImageClickListener() {
                    @Override
                    public void onClick() {
                        listener.onPhotoClick();
                    }
                }, new AvatarHolder.NameClickListener() {
                    @Override
                    public void onClick() {
                        listener.onNameClick();
                    }
                });
                break;
            case 1:
                final StartDayHolder startDayHolder = (StartDayHolder) holder;
                startDayHolder.bindWithClickListener(startDayText, listener);
                break;
            case 2:
                final RepetitionHolder recurrenceHolder = (RepetitionHolder) holder;
                recurrenceHolder.bindWithClickListener(repetitionText, listener);
                break;
            case 3:
                final ScheduleHolder scheduleHolder = (ScheduleHolder) holder;
                // Position 0 is the header, so schedule rows start at 1 and read index position -
                // 1.
                scheduleHolder.bindWithListener(schedules.get(position - 1), listener);
                break;
            case 4:
                final AddScheduleHolder addHolder = (AddScheduleHolder) holder;
                addHolder.bind(new AddFieldHolder.Callback() {
                    @Override
                    public void onClick() {
                        listener.onAddScheduleClick();
                    }
                });
                break;
            case 5:
                final MedicationItemHolder medicationHolder = (MedicationItemHolder) holder;
                medicationHolder.bindPlain(image, imageUrl, title);
                break;
            case 6:
                final PlainTextHolder plainTextHolder = (PlainTextHolder) holder;
                // The plain text row shows the repetition text.
                plainTextHolder.bindText(repetitionText);
                break;
            case 7:
                final ScheduleSummaryHolder scheduleSummaryHolder = (ScheduleSummaryHolder) holder;
                // In MODE_SUMMARY, positions 0 and 1 are the medication header and the text row,
                // so schedules start at 2. Example: with 3 schedules, positions 2, 3 and 4 read
                // indices 0, 1 and 2.
                scheduleSummaryHolder.bindPlain(schedules.get(position - 2));
                break;
        }
    }

    /**
     * Example in MODE_SCHEDULES with 2 schedules: 0 is the header, 1 and 2 are schedules, 3
     * is the add row.
     */
    @Override
    public int getItemViewType(int position) {
        switch (mode) {
            case MODE_DETAILS:
                if (position == 0) {
                    return 0;
                }
                if (position == 1) {
                    return 1;
                }
                if (position == 2) {
                    return 2;
                }
                // falls through to the schedule rows
            case MODE_SCHEDULES:
                // In MODE_DETAILS getItemCount is 3, so positions 0 to 2 return above and the
                // fall-through is reached only beyond that count.
                if (position == 0) {
                    return 0;
                }
                // With n schedules, positions 1 to n are schedule rows and n + 1 is the add row,
                // which matches the count of n + 2.
                if (position <= schedules.size()) {
                    return 3;
                }
                return 4;
            case MODE_SUMMARY:
                // Position 0 is type 5, position 1 is type 6, and every later position up to size
                // + 1 is type 7.
                if (position == 0) {
                    return 5;
                }
                if (position == 1) {
                    return 6;
                }
                return 7;
            default:
                // getItemCount returns 0 in this mode, so the RecyclerView asks for no view types
                // here.
                if (position == 0) {
                    return 0;
                }
                return -1;
        }
    }


    @Override
    public int getItemCount() {
        switch (mode) {
            case MODE_SCHEDULES:
                // Header, one row per schedule, and the add row.
                return schedules.size() + 2;
            case MODE_DETAILS:
                // Header, start day and repetition rows.
                return 3;
            case MODE_SUMMARY:
                // Medication header, text row, and one summary row per schedule.
                return schedules.size() + 2;
            default:
                return 0;
        }
    }

    public void setData(final List<Pair<Schedule, String>> schedules, final Drawable image, final String imageUrl, final String title, final String repetitionText, final String startDayText) {
        // The list is copied, so later addSchedule and removeSchedule calls do not touch the
        // caller's list. Nothing is notified here, so a show method must follow for the rows to
        // update.
        this.schedules = new ArrayList<Pair<Schedule, String>>(schedules);
        this.image = image;
        this.imageUrl = imageUrl;
        this.title = title;
        this.repetitionText = repetitionText;
        this.startDayText = startDayText;
    }

    public void showSchedules() {
        mode = MODE_SCHEDULES;
        // Creates an empty list when setData was never called, so size() here and in getItemCount
        // can run.
        if (schedules == null) {
            schedules = new ArrayList<Pair<Schedule, String>>();
        }
        // These notifications move from the three-row detail layout to n + 2 rows. With 0
        // schedules, row 2 is removed and row 1 becomes the add row. With 3 schedules, rows 1 and
        // 2 change and 2 rows are inserted at 3, giving 5.
        if (schedules.size() == 0) {
            notifyItemRemoved(2);
            notifyItemChanged(1);
        } else {
            notifyItemRangeChanged(1, 2);
            if (schedules.size() > 1) {
                notifyItemRangeInserted(3, schedules.size() - 1);
            }
        }
    }

    /**
     * Both branches pass size + 2, the new count in MODE_SUMMARY.
     */
    public void showSummary() {
        if (mode == MODE_DETAILS) {
            mode = MODE_SUMMARY;
            notifyItemRangeChanged(0, schedules.size() + 2);
        } else {
            mode = MODE_SUMMARY;
            notifyItemRangeChanged(0, schedules.size() + 2);
        }
    }

    /**
     * doFetch must be read before mode is overwritten, since it records whether the previous mode
     * was MODE_SCHEDULES.
     */
    public void showDetails() {
        boolean doFetch = false;
        if (mode == MODE_SCHEDULES) {
            doFetch = true;
        }

        mode = MODE_DETAILS;
        if (schedules == null) {
            // Without data, the whole set is refreshed.
            notifyDataSetChanged();
        } else if (doFetch) {
            notifyItemRangeChanged(1, 2);
            // The previous mode had size + 2 rows and MODE_DETAILS has 3, so size - 1 rows from
            // position 3 on are dropped. Example: 4 schedules give 6 rows before, and 3 rows go.
            if (schedules.size() > 1) {
                notifyItemRangeRemoved(3, schedules.size() - 1);
            }
        } else {
            AppLog.logDebugWithTag(TAG, "setDetailMode: mSchedules size: " + schedules.size());
            // From any mode other than MODE_SCHEDULES, all three detail rows are marked changed
            // and the same size - 1 rows from position 3 are removed.
            notifyItemRangeChanged(0, 3);
            if (schedules.size() > 1) {
                notifyItemRangeRemoved(3, schedules.size() - 1);
            }
        }

    }

    public void showEmpty() {
        mode = MODE_EMPTY;
        // A full refresh, because the count drops to 0 from any previous layout.
        notifyDataSetChanged();
    }

    public void setImage(final Drawable image) {
        // Clearing the URL lets the drawable show, because the header holders prefer a non-empty
        // URL.
        imageUrl = null;
        this.image = image;
        // Position 0 is a header row in every mode that has rows.
        notifyItemChanged(0);
    }

    public void setTitle(final String title) {
        this.title = title;
        notifyItemChanged(0);
    }

    /**
     * The start-day row at position 1 exists only in MODE_DETAILS. Other modes just store the text.
     */
    public void setStartDayText(final String startDayText) {
        this.startDayText = startDayText;
        if (mode == MODE_DETAILS) {
            notifyItemChanged(1);
        }
    }

    /**
     * The repetition row at position 2 exists only in MODE_DETAILS. Other modes just store the text.
     */
    public void setRepetitionText(final String repetitionText) {
        this.repetitionText = repetitionText;
        if (mode == MODE_DETAILS) {
            notifyItemChanged(2);
        }
    }

    public void addSchedule(final Schedule schedule, final String day, final int position) {
        // position indexes the schedule list, and the row sits one lower because of the header, so
        // index 0 is row 1. An index past the list size throws IndexOutOfBoundsException from the
        // list.
        schedules.add(position, new Pair<>(schedule, day));
        notifyItemInserted(position + 1);
    }

    public void removeSchedule(final int position) {
        schedules.remove(position);
        // Same offset as addSchedule: removing index 2 removes row 3.
        notifyItemRemoved(position + 1);
    }

    /**
     * One listener object serves every row type and is handed to each holder on bind. The add row,
     * the name and the photo share the holders' onClick(), so each gets a method of its own here.
     */
    public interface ScheduleAdapterListener extends StartDayHolder.StartDayListener, RepetitionHolder.RepetitionListener, ListItemHolder.Action1Listener<Pair<Schedule, String>> {
        /** The "add schedule" row. */
        void onAddScheduleClick();

        /** The medication name. */
        void onNameClick();

        /** The medication photo. */
        void onPhotoClick();
    }
}
