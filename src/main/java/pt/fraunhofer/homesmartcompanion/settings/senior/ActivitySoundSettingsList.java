/*
 * Lists the device's sounds of one RingtoneManager type, plays a preview when a row is tapped, and
 * returns the chosen sound's URI to the caller. onCreate reads the sound type and any preselected
 * URI from the intent. Each onResume starts a LoadRingtonesTask that queries a new RingtoneManager
 * off the main thread. On the main thread it then adopts that manager, fills the list and scrolls
 * near the selected row. Previews play on a separate thread that shares pendingRingtone and
 * currentRingtone with the main thread under the activity's lock. The confirm button stops
 * playback and finishes with RESULT_OK.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior;

import android.support.v4.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.activities.ScEnhancedListActivity;
import pt.fraunhofer.smartcompanion.lib.views.BaseButton;

public class ActivitySoundSettingsList extends ScEnhancedListActivity<Uri> {
    private static final String TAG = ActivitySoundSettingsList.class.getSimpleName();
    private RingtoneCursorAdapter ringtoneAdapter;
    private RingtoneManager ringtoneManager;
    /**
     * -1 means no row is selected. The value is set by a tap or looked up from selectedUri when
     * the list loads.
     */
    private int selectedPosition = -1;
    /**
     * Starts as the URI passed in EXTRA_SOUND_URI and is replaced on each tap. It is sent back on
     * confirm and left out of the result when null.
     */
    private Uri selectedUri = null;
    /**
     * The row currently shown as activated, so the next tap can deactivate it. bindView also sets
     * it when the selected row is drawn.
     */
    private View selectedView;
    private LoadRingtonesTask loadTask;
    private Ringtone currentRingtone;
    /**
     * The ringtone asked for by the latest tap, which the playback thread then consumes.
     * initSearchLayout clears it, so a tap whose thread has not run yet plays nothing after a
     * pause or confirm.
     */
    private Ringtone pendingRingtone;
    /**
     * Both extra keys are prefixed with the class name so they do not clash with other extras in
     * the same intent.
     */
    public final static String EXTRA_NOTIFICATION_TYPE = ActivitySoundSettingsList.class.getName() + ".NOTIFICATION_TYPE_EXTRA";
    public final static String EXTRA_SOUND_URI = ActivitySoundSettingsList.class.getName() + ".URI_SOUND_EXTRA";

    @BindView(R.id.no_items_view) TextView mEmptyTv;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This manager is replaced by the load task's manager in showCursor. From then on, tap
        // positions are resolved against the cursor that is actually displayed.
        ringtoneManager = new RingtoneManager(getApplicationContext());

        ButterKnife.bind(this);
        header.setTitle(getString(R.string.activity_settings_sounds_list));
        Intent intent = getIntent();
        // Falls back to TYPE_RINGTONE when the caller gives no type. The load task reads the same
        // extra for the manager it creates.
        int type = intent.getIntExtra(ActivitySoundSettingsList.EXTRA_NOTIFICATION_TYPE, RingtoneManager.TYPE_RINGTONE);
        // initViews yields null when the caller passed no URI, which leaves no row preselected.
        selectedUri = initViews(intent);

        ringtoneManager.setType(type);

        BaseButton confirmButton = (BaseButton) ButterKnife.findById(this, R.id.action_button_1);
        setupConfirmButton(confirmButton);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancelling the previous task keeps its onPostExecute from running, so a stale query
        // cannot replace the adapter's cursor after the new one.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadRingtonesTask();
        // The thread pool executor lets this query run alongside other AsyncTasks instead of
        // waiting behind them on the serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // Stops any preview and drops a pending one, so no sound keeps playing after the screen
        // leaves the foreground.
        initSearchLayout();
    }

    @OnItemClick(R.id.list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter().getItemViewType(position) >= 0) { // negative view types are not ringtone rows
            if (selectedView != null) {
                selectedView.setActivated(false);
            }
            // The new row is activated and remembered before playback starts, so a later tap
            // deactivates exactly this view.
            view.setActivated(true);
            selectedPosition = position;
            selectedView = view;
            previewRingtone(position);
        }
    }

    public static Uri initViews(Intent intent) {

        // With no extra, the method returns null and nothing is preselected.
        String uriString = intent.getStringExtra(ActivitySoundSettingsList.EXTRA_SOUND_URI);
        if(uriString != null) {
            return Uri.parse(uriString);
        }
        return null;
    }

    private void setupConfirmButton(BaseButton view) {
        view.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_check));
        view.setText(R.string.confirm);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        // Stops any preview before the result is returned and the
                                        // activity finishes.
                                        initSearchLayout();
                                        saveScrollPosition();
                                    }
                                }
        );
    }

    /**
     * Puts the URI string into the result only when a sound is selected. Otherwise the caller
     * still gets RESULT_OK, but with no sound extra.
     */
    private void saveScrollPosition() {
        //Return the selected sound back to caller activity
        Intent intent = new Intent();
        if(selectedUri != null) {
            intent.putExtra(EXTRA_SOUND_URI, selectedUri.toString());
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    private void previewRingtone(final int position) {
        // The list position equals the cursor position, because the adapter shows one row per
        // cursor row with no extra rows.
        selectedUri = ringtoneManager.getRingtoneUri(position);
        // Written under the activity's lock so the playback thread sees either this ringtone or a
        // later cleared value, never a half-done update.
        synchronized (this) {
            pendingRingtone = ringtoneManager.getRingtone(position);
        }
        // Each tap starts its own thread. Because playRingtoneAt is synchronized, these threads
        // run one at a time. For example, if taps on rows 3 and 4 come before either thread runs,
        // both threads read row 4's ringtone, and the second one stops and restarts it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                playRingtoneAt(position);
            }
        }).start();
    }

    /**
     * A null pendingRingtone means initSearchLayout cleared it after the tap, so nothing is
     * played.
     */
    private synchronized void playRingtoneAt(int position) {
        Ringtone ringtone = pendingRingtone;
        if (ringtone == null) {
            return;
        }
        // Stops the sound already playing before the new one starts, so only one preview is heard
        // at a time.
        initSearchLayout();
        currentRingtone = ringtone;
        currentRingtone.play();
    }

   /**
    * Shares the activity's lock with playRingtoneAt, so stopping and starting playback never
    * overlap.
    */
   private synchronized void initSearchLayout() {
       pendingRingtone = null;
       if(currentRingtone != null && currentRingtone.isPlaying()) {
           currentRingtone.stop();
       }
   }

    /**
     * Runs when the loaded cursor has no rows. It hides the list and shows the no-ringtones
     * message in its place.
     */
    private void toggleSearch() {
        list.setVisibility(View.GONE);

        mEmptyTv.setVisibility(View.VISIBLE);
        mEmptyTv.setText(R.string.preference_sound_no_ringtones);
    }

    private class LoadRingtonesTask extends AsyncTask<Uri, Void, Cursor> {
        /**
         * Created on the background thread and handed to the activity in showCursor. It owns the
         * cursor the adapter displays.
         */
        private RingtoneManager loadedManager;

        @Override
        protected Cursor doInBackground(Uri... params) {
            return queryRingtones(params);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            showCursor(cursor);
        }

        /**
         * The Uri arguments are ignored. The sound type is read again from the activity's intent,
         * with the same fallback as onCreate.
         */
        protected Cursor queryRingtones(Uri... rootUri) {

            loadedManager = new RingtoneManager(getApplicationContext());
            loadedManager.setType(getIntent().getIntExtra(EXTRA_NOTIFICATION_TYPE, RingtoneManager.TYPE_RINGTONE));
            return loadedManager.getCursor();
        }

        protected void showCursor(Cursor cursor) {
            // Adopting the manager that produced this cursor keeps getRingtoneUri and
            // getRingtone(position) in line with the displayed rows.
            ringtoneManager = loadedManager;
            if(selectedUri != null) {
                // getRingtonePosition returns -1 when the URI is not among the listed sounds,
                // which leaves no row selected.
                selectedPosition = ringtoneManager.getRingtonePosition(selectedUri);
            }
            // The first load creates the adapter. Later loads swap the cursor in with
            // changeCursor, which also closes the previous cursor.
            if (ringtoneAdapter == null) {
                ringtoneAdapter = new RingtoneCursorAdapter(getApplicationContext(), cursor);
                list.setAdapter(ringtoneAdapter);
            } else {
                ringtoneAdapter.changeCursor(cursor);
            }
            if (cursor.getCount() == 0) {
                toggleSearch();
            }
            if(selectedPosition != -1) {
                // Scrolls so that up to two rows appear above the selected one. For example,
                // selectedPosition 5 gives top row 3, and selectedPosition 1 clamps to row 0.
                int topPos = selectedPosition - 2;
                if(topPos < 0) {
                    topPos = 0;
                }
                list.setSelection(topPos);
            }
        }
    }

    class RingtoneCursorAdapter extends CursorAdapter {
        public RingtoneCursorAdapter(Context context, Cursor cursor) {
            super(context,cursor, 0 /*flags*/);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.seniorsettings_list_sound_item, parent, false);
            // The label TextView is stored as the tag so bindView can reach it without searching
            // the row again.
            view.setTag(view.findViewById(R.id.label));
            return view;
        }

        @Override
        public void bindView(View convertView, Context context, Cursor data) {
            final Object tag = convertView.getTag();

            // Rows whose tag is not a TextView are left unbound.
            if (convertView.getTag() instanceof TextView) {
                TextView item;
                item = (TextView)tag;
                // Column 1 is RingtoneManager's title column, so the row shows the sound's title.
                String itemContent = data.getString(1);
                int pos = data.getPosition();
                // Rows are recycled, so the activated state must be set or cleared every time. The
                // matching row becomes selectedView so a later tap can deactivate it.
                if (pos == selectedPosition) {
                    convertView.setActivated(true);
                    selectedView = convertView;
                } else {
                    convertView.setActivated(false);
                }
                item.setText(itemContent);
            }
        }
    }
}
