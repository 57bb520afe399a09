/*
 * Shows the device's media items in a grid and lets the user open, share or delete them, or pick
 * one photo for a caller. ItemLoadTask queries the content resolver in the background and hands a
 * sorted list to GalleryAdapter, which draws thumbnails through the shared ImageLoader with
 * displayOptions. selectionMode decides what a tap does: value 1 opens the item, value 2 toggles
 * it in selectedItems for share or delete. In pick mode a tap runs ScaleCropTask instead, which
 * writes a square JPEG to the cache directory and returns its path as the result. Receivers are
 * registered in onStart and unregistered in onStop, and both tasks are cancelled there.
 */
package pt.fraunhofer.camera.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.camera.GalleryItem;
import pt.fraunhofer.camera.GalleryQuery;
import pt.fraunhofer.camera.MediaStoreHelper;
import pt.fraunhofer.camera.Util;
import pt.fraunhofer.camera.drive.DriveSyncManager;
import pt.fraunhofer.camera.drive.DriveIntentService;
import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.SpinnerDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.util.BitmapUtils;
import pt.fraunhofer.smartcompanion.lib.views.ActionButtonLinearLayout;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.TouchableImageView;

/**
 * This activity represents the Gallery of the App.
 */
public class GalleryActivity extends FragmentActivity {

    private static final String LOG_TAG = "GalleryActivity";
    /**
     * Created with the activity on the main thread. The delete thread posts onDeleteFinished
     * through it, and ItemLoadTask obtains its result Messages from it.
     */
    private final Handler handler = new Handler();
    /**
     * Value 1 is view mode and value 2 is select mode; with any other value, taps outside pick
     * mode do nothing.
     */
    private int selectionMode = 1;
    private ActionButtonLinearLayout actionButtonLayout;
    private GalleryActivity.GalleryAdapter adapter;
    private DisplayImageOptions displayOptions;
    private FlatButton selectItemsButton, takePhotoButton;
    /**
     * Holds at most one live load; loadItems cancels the previous task before it starts a new one.
     */
    private GalleryActivity.ItemLoadTask loadTask;
    private View noItemsView;
    private GridView gridView;
    private ProgressBar loadingBar;
    private ImageLoader imageLoader;
    /**
     * Items the user ticked, in tap order. Each one also has its selected flag set, so bindView
     * can restore the tick when a view is recycled. It is nulled in releaseResources.
     */
    private List<GalleryItem> selectedItems;
    private FrameLayout gridContainer;
    /**
     * Set only by setupPickMode during onCreate, so it never changes for the life of the activity.
     */
    private boolean pickMode = false;
    private ScaleCropTask scaleCropTask;
    /**
     * An eject or unmount ends the gallery, because startInformDialog finishes the activity after
     * it shows the message. A mount broadcast is received but ignored.
     */
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case Intent.ACTION_MEDIA_MOUNTED:
                    break;
                case Intent.ACTION_MEDIA_EJECT:
                    startInformDialog(getString(R.string.access_sd_fail));
                    break;
                case Intent.ACTION_MEDIA_UNMOUNTED:
                    startInformDialog(getString(R.string.preparing_sd));
                    break;
            }
        }
    };

    /**
     * Removes a deleted item from the adapter.
     */
    private final BroadcastReceiver itemDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                Log.d(LOG_TAG, "Updating dataset: " + adapter.getCount());
                // The default of -1 covers a missing extra, and negative indexes are dropped here.
                // removeAt also ignores indexes past the end.
                int position = intent.getIntExtra("ITEM_DELETED_INDEX", -1);
                if (position >= 0) {
                    adapter.removeAt(position);
                }
            }
        }
    };
    /**
     * Reloads the whole grid each time DriveIntentService reports that the local folder changed.
     */
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadItems();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_fragment_galleryactivity);
        LauncherHelper.applyStandardStatusBar(this);

        Intent intent = this.getIntent();

        // Setup Image loader
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // A stub drawable covers the loading, empty-URI and failed cases. Images are cached on
        // disk and fade in over 300 ms. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888,
        // which halves thumbnail memory.
        builder.considerExifParams(true)
                .showImageOnLoading(R.drawable.gallery_stub_image)
                .showImageForEmptyUri(R.drawable.gallery_stub_image)
                .showImageOnFail(R.drawable.gallery_stub_image)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .bitmapConfig(Bitmap.Config.RGB_565);

        displayOptions = builder.build();
        imageLoader = ImageLoader.getInstance();
        // init resources
        actionButtonLayout = (ActionButtonLinearLayout) findViewById(R.id.action_button_linear_layout);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        selectItemsButton = (FlatButton) findViewById(R.id.select_items_button);
        takePhotoButton = (FlatButton) findViewById(R.id.take_photo_button);
        gridContainer = (FrameLayout) findViewById(R.id.gridview_container);
        noItemsView = findViewById(R.id.no_items_view);

        // Only an extra explicitly set to true turns on pick mode. This must run after the
        // findViewById calls above, because setupPickMode changes takePhotoButton,
        // selectItemsButton and gridContainer.
        if (intent.hasExtra("PHOTO_PICK_EXTRA") &&
                intent.getBooleanExtra("PHOTO_PICK_EXTRA", false)) {
            setupPickMode();
        }

        gridView = (GridView) findViewById(R.id.gridview);
        // In pick mode every tap starts a save. Otherwise selectionMode picks between opening the
        // item and toggling its tick.
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (!pickMode) {
                    if (selectionMode == 1) {
                        openItem(position);
                    }
                    else if (selectionMode == 2) {
                        toggleSelection(v, position);
                    }
                }
                else {
                    // The spinner opens first and is dismissed by ScaleCropTask.onPostExecute. The
                    // item's title is used as the content URI string of the image.
                    startSavingDialog();
                    GalleryItem imageUri = ((GalleryAdapter) parent.getAdapter()).getItemAt(position);

                    // The constructor reads the whole file into memory before the task starts.
                    // Only decoding, cropping and writing run in the background.
                    scaleCropTask = new ScaleCropTask(imageUri.getTitle(), imageUri.getOrientation());
                    // From Honeycomb on, the thread pool lets this run alongside a pending
                    // ItemLoadTask instead of waiting on the default serial executor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        scaleCropTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else {
                        scaleCropTask.execute();
                    }
                }
            }
        });

        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the activity with result code 787 and the launching intent instead of a
                // chosen image.
                setResult(787, getIntent());
                finish();
            }
        });

        selectedItems = new ArrayList<>();
    }

    /**
     * The take-photo button appears only while the camera app entry is active. The grid is
     * anchored above that button, and the select button is hidden because pick mode has no
     * multi-select.
     */
    private void setupPickMode() {
        if (SmartCompanionApplication.getAppsHolder().findApp(AppIds.CAMERA, false).isActive()) {
            takePhotoButton.setVisibility(View.VISIBLE);
        }
        else {
            takePhotoButton.setVisibility(View.GONE);
        }
        pickMode = true;
        selectItemsButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) gridContainer.getLayoutParams();
        param.addRule(RelativeLayout.ABOVE, R.id.take_photo_button);
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Detaches the adapter and nulls the fields that hold views and items. A null adapter tells
     * the delete callbacks that the activity is gone. Clearing the ImageLoader memory cache and
     * every ImageView drawable under the content view stops views from holding decoded bitmaps.
     */
    private void releaseResources() {
        // remove adapter
        gridView.setAdapter(null);
        actionButtonLayout = null;
        selectedItems = null;
        adapter = null;
        gridView = null;
        if (imageLoader.isInited()) {
            AppLog.logDebugWithTag(LOG_TAG, "ImageLoader: clearing up memory cache");
            imageLoader.clearMemoryCache();
        }
        clearImages((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.logDebugWithTag(LOG_TAG, "onRestart");
    }

    /**
     * The adapter is created once per activity instance. Items reload on every start so the grid
     * shows changes made while the activity was stopped, and receivers are registered to pair with
     * onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (adapter == null) {
            adapter = new GalleryActivity.GalleryAdapter();
            gridView.setAdapter(adapter);
        }
        loadItems();
        registerReceivers();
    }

    /**
     * Unregistering here matches the registration in onStart. A cancelled AsyncTask skips
     * onPostExecute, so a crop that is stopped here never sets a result or finishes the activity.
     */
    @Override
    protected void onStop() {
        unregisterReceivers();
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        if (scaleCropTask != null && !scaleCropTask.isCancelled()) {
            scaleCropTask.cancel(true);
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pauses image loading while the grid scrolls and flings (both flags true), then resumes
        // it when scrolling stops.
        setScrollListener();
    }

    /**
     * Register necessary receivers.
     */
    private void registerReceivers() {
        registerMediaReceiver();
        // Uses the global registerReceiver rather than LocalBroadcastManager, so this receiver
        // only gets intents sent with sendBroadcast.
        registerReceiver(itemDeletedReceiver, new IntentFilter("ON_ITEM_DELETED_ACTION"));
        registerReceiver(reloadReceiver, new IntentFilter(DriveIntentService.ACTION_LOCAL_FOLDER_CHANGED));
    }

    /**
     * Unregister receivers.
     */
    private void unregisterReceivers() {
        // Every unregister call needs a matching earlier registration, or Android throws
        // IllegalArgumentException. onStart always registers all three before onStop can run.
        unregisterReceiver(mediaReceiver);
        this.unregisterReceiver(itemDeletedReceiver);
        this.unregisterReceiver(reloadReceiver);
    }

    private void registerMediaReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: data URI. A filter with no data scheme only matches
        // intents that have no data, so without this line none of the three actions would arrive.
        iFilter.addDataScheme("file");
        this.registerReceiver(mediaReceiver, iFilter);
    }

    /**
     * Any running load is cancelled with interruption, and a new task is started with the current
     * pickMode.
     */
    private void loadItems() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = new GalleryActivity.ItemLoadTask(pickMode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            loadTask.execute();
        }
    }

    /**
     * Only the grid position is passed, not the item itself.
     */
    private void openItem(int position) {
        Intent intent = new Intent(GalleryActivity.this, GalleryItemActivity.class);
        intent.putExtra("IMAGE_POSITION", position);
        startActivity(intent);
    }

    private void setScrollListener() {
        gridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
    }

    /**
     * The adapter keeps the passed list as its data, and the notify call redraws the grid.
     */
    private void updateAdapter(ArrayList<GalleryItem> imageList) {
        adapter.setItems(imageList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Finishes the gallery right after it opens the dialog. SD card events and the last item being
     * removed both end the activity this way.
     */
    private void startInformDialog(String message) {
        Intent dialogIntent = new Intent(GalleryActivity.this, InformDialogActivity.class);
        dialogIntent.putExtra(pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity.EXTRA_MESSAGE, message);
        startActivity(dialogIntent);
        finish();
    }

    /**
     * Dispatches on the view id. Ids other than these three are ignored.
     */
    public void onActionButtonClick(View v) {
        switch (v.getId()) {
            case R.id.select_items_button:
                enterSelectMode();
                break;
            case R.id.share_selected_items:
                shareSelectedItems();
                break;
            case R.id.delete_selected_items:
                confirmDelete();
                break;
        }
    }

    private void shareSelectedItems() {

        // An empty selection and an oversized selection each show an inform dialog of type 1. Only
        // a valid selection opens the contact list, with request code 3.
        if (selectedItems.isEmpty()) {
            Intent openIntent = new Intent(this, InformDialogActivity.class);
            openIntent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_no_items_selected_text);
            openIntent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
            startActivity(openIntent);
        }
        else if (GalleryQuery.exceedsTotalSizeLimit(selectedItems)) {
            Intent openIntent = new Intent(this, InformDialogActivity.class);
            openIntent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_exceeded_items_size);
            openIntent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
            startActivity(openIntent);
        }
        else {
            // The cast holds because onCreate creates selectedItems as an ArrayList.
            startActivityForResult(new Intent(this, GalleryContactList.class)
                    .putParcelableArrayListExtra(GalleryContactList.ITEMS_URI_EXTRA, (ArrayList<GalleryItem>) selectedItems), 3);
        }
    }

    /**
     * Enter select mode.
     * A. Change layout: hide the select button and show the hidden action bar
     * and move to the grid to allow space for the action panel
     * B. Change the status to SELECT MODE
     *
     * @return true if select mode was entered
     */
    private boolean enterSelectMode() {

        if (selectionMode == 1) {
            selectionMode = 2;// Select mode started, user can select items to perform operations
            actionButtonLayout.show();
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) gridContainer.getLayoutParams();

            // ABOVE now points at the action bar. requestLayout is needed because the LayoutParams
            // object is changed in place, and the change has no effect until the next layout pass.
            param.addRule(RelativeLayout.ABOVE, R.id.action_button_linear_layout);
            selectItemsButton.setVisibility(View.GONE);
            gridContainer.requestLayout();
            return true;
        }
        return false;
    }

    /**
     * Exit select mode.
     * A. Change layout: restore layout.
     * B. Change the status to VIEW MODE
     * C. Untick items in the gridview
     *
     * @return true if select mode was exited
     */
    private boolean exitSelectMode() {

        if (selectionMode == 2) {
            selectionMode = 1;
            // The selection is cleared and the adapter notified, so visible items drop their
            // checked state.
            clearSelection(true);
            actionButtonLayout.hide();
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) gridContainer.getLayoutParams();
            // Anchors the grid back above the select button and shows that button again.
            param.addRule(RelativeLayout.ABOVE, R.id.select_items_button);
            selectItemsButton.setVisibility(View.VISIBLE);
            gridContainer.requestLayout();
            return true;
        }
        return false;
    }

    /**
     * Clears each item's selected flag before emptying the list. Otherwise recycled views would
     * still be drawn ticked through bindView. It does nothing once releaseResources has nulled the
     * list.
     */
    private void clearSelection(boolean updateDataset) {
        if (selectedItems == null) {
            return;
        }
        for (GalleryItem item : selectedItems) {
            AppLog.logDebugWithTag(LOG_TAG, "item: " + item.getFolder());
            item.setSelected(false);
        }
        selectedItems.clear();
        if (updateDataset) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * List membership, the item's selected flag and the view's tick state are changed together, so
     * all three always agree. An out-of-range position yields a null item and is only logged.
     */
    private void toggleSelection(View v, int position) {
        TouchableImageView itemView = (TouchableImageView) v;
        GalleryItem item = adapter.getItemAt(position);
        if (item == null) {
            Log.e(LOG_TAG, "Could not find clicked gallery item!");
            return;
        }
        if (!selectedItems.contains(item)) {
            selectedItems.add(item);
            item.setSelected(true);
            itemView.setState(true);
        }
        else {
            selectedItems.remove(item);
            item.setSelected(false);
            itemView.setState(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 is the share contact list: OK leaves select mode, while cancel keeps select
        // mode but clears the ticks. Request 1 is the delete question. Request 2 is the progress
        // spinner, which is closed here.
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    exitSelectMode();
                }
                else if (resultCode == RESULT_CANCELED) {
                    clearSelection(true);
                }
                break;
            case 1:
                // Positive Response from GalleryItem deletion
                if (resultCode == RESULT_OK) {
                    deleteSelectedItems();
                }
                break;
            case 2:
                finishActivity(2);

        }
    }

    /**
     * The spinner opens with request code 2 before the worker thread starts. The thread runs
     * deleteItems, then posts onDeleteFinished back to the main thread through handler.
     */
    private void deleteSelectedItems() {
        // Process activity to start Delete Process
        showProgress();

        // Delete Items process
        new Thread() {
            @Override
            public void run() {

                deleteItems();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDeleteFinished();
                    }
                });
            }
        }.start();
    }

    private void showProgress() {
        startProgressActivity();
    }

    /**
     * Runs on the worker thread. Each item's title is parsed as its content URI. Adapter changes
     * are posted to the UI thread, and each posted runnable checks for a null adapter because the
     * activity may have been destroyed in the meantime.
     */
    private void deleteItems() {
        int deleteCount = 1;
        int amount = selectedItems.size();
        for (final GalleryItem item : selectedItems) {
            Uri uri = Uri.parse(item.getTitle());

            // The Drive copy is removed only when the media store delete succeeds. Every selected
            // item is dropped from the adapter either way.
            if (MediaStoreHelper.deleteMediaItem(getContentResolver(), uri)) {
                DriveSyncManager drive = DriveSyncManager.getInstance();
                drive.removeFile(item.getPath(), item.getName());
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.removeItem(item);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            deleteCount++;
            updateDeleteProgress(deleteCount, amount);
        }
    }

    private void updateDeleteProgress(final int deleteCount, final int amount) {
        // The new text goes to the open spinner as an ACTION_UPDATE_TITLE broadcast, sent from the
        // UI thread.
        final String message = buildProgressText(deleteCount, amount);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent spinnerDialogIntent = new Intent(SpinnerDialogActivity.ACTION_UPDATE_TITLE);
                spinnerDialogIntent.putExtra(SpinnerDialogActivity.EXTRA_MESSAGE, message);
                GalleryActivity.this.sendBroadcast(spinnerDialogIntent);
            }
        });
    }

    /**
     * Emptying the adapter before the reload is needed. For example, with 10 items and 3 deleted,
     * removeItem leaves 7 and the query returns 7. Without the empty list, previousCount 7 would
     * equal 7 and ItemLoadTask would skip the update. With it, previousCount is 0, so the sorted
     * list is applied.
     */
    private void onDeleteFinished() {
        finishActivity(2);
        // The adapter is null once releaseResources ran: the activity was destroyed meanwhile.
        if (adapter != null) {
            adapter.setItems(new ArrayList<GalleryItem>());
            adapter.notifyDataSetChanged();
            exitSelectMode();
            loadItems();
        }
    }

    /**
     * An empty selection only shows an inform dialog. Otherwise the question dialog's answer
     * returns with request code 1, and only RESULT_OK deletes.
     */
    private void confirmDelete() {
        if (selectedItems.isEmpty()) {
            Intent openIntent = new Intent(this, InformDialogActivity.class);
            openIntent.putExtra(InformDialogActivity.EXTRA_MESSAGE, R.string.dialog_no_items_selected_text);
            openIntent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
            startActivity(openIntent);
        }
        else {
            Intent openIntent = new Intent(GalleryActivity.this, QuestionDialogActivity.class);
            openIntent.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, R.string.dialog_delete_items_text);
            openIntent.putExtra(QuestionDialogActivity.EXTRA_TYPE_KEY, 1);
            openIntent.putExtra(InformDialogActivity.EXTRA_ICON, R.drawable.ic_delete_large);
            startActivityForResult(
                    openIntent,
                    1);
        }
    }

    /**
     * Uses the application context and request code 2, which onActivityResult and onDeleteFinished
     * close with finishActivity(2). The first text shows 1 out of the selection size, for example
     * (1/4) for four items.
     */
    private void startProgressActivity() {
        Intent authIntent = new Intent(getApplicationContext(), SpinnerDialogActivity.class);
        authIntent.putExtra(SpinnerDialogActivity.EXTRA_MESSAGE, buildProgressText(1, selectedItems.size()));
        authIntent.putExtra(SpinnerDialogActivity.EXTRA_TYPE, 1);
        startActivityForResult(authIntent, 2);
    }

    /**
     * Started without a result code, so it is closed only by the ACTION_DISMISS local broadcast
     * from ScaleCropTask.
     */
    private void startSavingDialog() {
        Intent authIntent = new Intent(this, SpinnerDialogActivity.class);
        authIntent.putExtra(SpinnerDialogActivity.EXTRA_MESSAGE, getString(R.string.saving_picture_text));
        authIntent.putExtra(SpinnerDialogActivity.EXTRA_TYPE, 3);
        startActivity(authIntent);
    }

    private String buildProgressText(final int deleteCount, final int amount) {
        // For example, buildProgressText(1, 4) returns the deleting text followed by " (1/4)".
        return getString(R.string.dialog_deleting_items) + " (" + deleteCount + "/" + amount + ")";
    }

    public void onBackButtonClick(View view) {
        handleBack();
    }

    /**
     * Handle back press, return to the standard view mode.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * In pick mode, back returns RESULT_CANCELED. Otherwise the first back leaves select mode and
     * a back in view mode finishes the activity.
     */
    private void handleBack() {
        if (pickMode) {
            setResult(RESULT_CANCELED);
            finish();
        }
        if (!exitSelectMode()) {
            finish();
        }
    }

    /**
     * Walks the view tree depth-first and removes the drawable from every ImageView it finds.
     */
    private void clearImages(ViewGroup viewContainer) {
        View view;
        for (int i = 0; i < viewContainer.getChildCount(); i++) {
            view = viewContainer.getChildAt(i);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }
            else if (view instanceof ViewGroup)
                clearImages((ViewGroup) view);
        }
    }

    /**
     * An inner class, so it reads the activity's displayOptions and can call startInformDialog.
     */
    public class GalleryAdapter extends BaseAdapter {

        private List<GalleryItem> items;
        private final LayoutInflater inflater;

        GalleryAdapter() {
            items = new ArrayList<>();
            inflater = getLayoutInflater();
        }

        /**
         * Returns null when the position is outside the list, because getItem checks the range.
         */
        public GalleryItem getItemAt(int position) {
            return (GalleryItem) getItem(position);
        }

        public List<GalleryItem> getItems() {
            return items;
        }

        /**
         * A null list is ignored so the adapter never holds null. The given list itself becomes
         * the backing data.
         */
        public void setItems(ArrayList<GalleryItem> items) {
            if (items != null) {
                this.items = items;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when an item is removed.
            return position;
        }

        /**
         * Recycled views are reused, so bindView must reset every piece of per-item state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final View view;
            if (convertView == null) {
                view = createView(position, parent);
            }
            else {
                view = convertView;
            }
            bindView(view, position);
            return view;
        }

        private View createView(int position, ViewGroup parent) {
            return inflater.inflate(R.layout.gallery_item_thumbnail, parent, false);
        }

        /**
         * The tag holds the title last loaded into this view, and the image loads again only when
         * the title differs. This avoids reloading on each notifyDataSetChanged. The tick and
         * video state are always reapplied, because a recycled view still carries the previous
         * item's state.
         */
        private void bindView(final View view, int position) {

            GalleryItem item = items.get(position);
            if (item != null) {

                final TouchableImageView imageView = (TouchableImageView) view;
                imageView.setState(item.isSelected());
                imageView.setVideoItem(item.isVideo());

                if (view.getTag() == null || !view.getTag().equals(item.getTitle())) {
                    ImageLoader.getInstance().displayImage(item.getTitle(), imageView, displayOptions);
                    view.setTag(item.getTitle());
                }
            }
        }

        /**
         * An out-of-range position is ignored. When the last item is removed, the empty-gallery
         * dialog opens and the activity finishes.
         */
        public void removeAt(int position) {
            if (position < 0 || position >= items.size()) {
                return;
            }
            items.remove(position);
            notifyDataSetChanged();
            // Pop up gallery empty dialog
            if (adapter.getCount() == 0) {
                startInformDialog(getString(R.string.empty_gallery));
            }
        }

        /**
         * Does not notify observers; the caller in deleteItems does. A missing item (index -1) is
         * ignored.
         */
        public void removeItem(GalleryItem item) {
            int location = items.indexOf(item);
            if (location > -1) {
                items.remove(location);
            }
        }
    }

    /**
     * The field named videoMode receives pickMode. When it is true, only image items are queried;
     * otherwise all items are queried. previousCount is -1 when no adapter existed at start.
     */
    private class ItemLoadTask extends AsyncTask<Void, Void, Message> {
        private boolean videoMode = false;
        private int previousCount;

        ItemLoadTask(boolean videoMode) {
            this.videoMode = videoMode;
        }

        @Override
        protected void onPreExecute() {
            // The loading bar only appears when the grid is empty, so a reload over existing items
            // shows no bar.
            if (adapter != null) {
                previousCount = adapter.getItems().size();
                if (adapter.getCount() <= 0) {
                    loadingBar.setVisibility(View.VISIBLE);
                    loadingBar.setAlpha(1);
                }
            }
            else {
                previousCount = -1;
            }
        }

        @Override
        protected Message doInBackground(Void... params) {

            GalleryItem[] itemsArray;
            if (!videoMode) {
                itemsArray = GalleryQuery.getAllItems(getContentResolver());
            }
            else {
                itemsArray = GalleryQuery.getImageItems(getContentResolver());
            }

            // Only counts are compared. If the adapter held 12 items and the query returns 12, the
            // Message has what -1 and the current list stays.
            if (itemsArray.length > 0 && previousCount != -1 && previousCount == itemsArray.length) {
                Message msg = handler.obtainMessage();
                msg.what = -1;
                return msg;
            }
            else if (itemsArray.length > 0) {
                // Arrays.sort uses GalleryItem's own ordering. what 2 marks a new list, carried in
                // obj.
                Arrays.sort(itemsArray);
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = new ArrayList<>(Arrays.asList(itemsArray));
                return msg;
            }
            // A query with zero items returns null, which handleLoaded shows as the empty view.
            return null;
        }

        @Override
        protected void onPostExecute(Message msg) {
            handleLoaded(msg);
        }

        /**
         * Any non-null Message shows the grid, and only a new list is applied with the fade-out.
         * The select button returns only in view mode outside pick mode.
         */
        protected void handleLoaded(Message msg) {
            if (msg != null) {
                if (msg.what != -1) {
                    updateAdapter((ArrayList<GalleryItem>) msg.obj);

                    Animation animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
                    loadingBar.startAnimation(animFadeOut);
                }
                loadingBar.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                noItemsView.setVisibility(View.GONE);
                if (!pickMode && selectionMode == 1) {
                    selectItemsButton.setVisibility(View.VISIBLE);
                }
            }
            else {
                loadingBar.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                noItemsView.setVisibility(View.VISIBLE);
                if (!pickMode && selectItemsButton != null) {
                    selectItemsButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * targetSize receives the item's orientation and is passed on to cropSquare. saved records
     * whether the JPEG was written. outputPath uses a timestamped name in the cache directory.
     */
    private class ScaleCropTask extends AsyncTask<Boolean, Integer, Void> {
        final String outputPath;
        byte[] imageBytes;
        int cropSize = -1;
        int targetSize = 0;
        boolean saved = false;

        ScaleCropTask(String title, int orientation) {
            AppLog.logDebugWithTag(LOG_TAG, "constructor ScaleCrop");
            targetSize = orientation;
            String fileName = Util.formatImageName(System.currentTimeMillis()) + ".jpg";
            outputPath = getCacheDir().getAbsolutePath() + "/" + fileName;
            try {
                imageBytes = readBytes(title);
            }
            catch (IOException e) {
                AppLog.logDebugWithTag(LOG_TAG, "error getting galleryitem byte array");
                e.printStackTrace();
            }
            cropSize = ContactsProviderUtils.getMaxPhotoDimension(getContentResolver());
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            // For a maximum dimension d from the contacts provider, it passes d and d*d. If
            // imageBytes stayed null or decoding failed, nothing is written and saved stays false.
            Bitmap croppedImage = BitmapUtils.decodeSampled(imageBytes, cropSize, cropSize * cropSize);
            if (croppedImage != null) {
                croppedImage = BitmapUtils.cropSquare(croppedImage, targetSize);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(outputPath);
                    // JPEG quality 90. saved is true only when compress reports success. Any
                    // exception leaves saved false, and the finally block closes the stream.
                    saved = croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Uses LocalBroadcastManager, unlike the delete progress updates, which use the global
            // sendBroadcast.
            LocalBroadcastManager.getInstance(GalleryActivity.this).sendBroadcast(new Intent(SpinnerDialogActivity.ACTION_DISMISS));

            Intent intent = new Intent();
            intent.putExtra("result_image_path", outputPath);
            // The result always carries outputPath. When decoding or writing failed, the result
            // code is RESULT_CANCELED.
            setResult(saved ? RESULT_OK : RESULT_CANCELED, intent);
            finish();
        }

        /**
         * Reads in 1024-byte chunks into memory. A null stream yields an empty array. Both streams
         * are closed even when reading fails, and the IOException reaches the constructor, where
         * imageBytes then stays null.
         */
        private byte[] readBytes(String path) throws IOException {
            InputStream inputStream = null;
            ByteArrayOutputStream byteBuffer = null;
            byte[] byteArray;
            try {
                inputStream = getContentResolver().openInputStream(Uri.parse(path));
                byteBuffer = new ByteArrayOutputStream();
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                int len = 0;
                while (inputStream != null && (len = inputStream.read(buffer)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }

                byteArray = byteBuffer.toByteArray();
            }
            finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (byteBuffer != null) {
                    byteBuffer.close();
                }
            }
            return byteArray;
        }
    }
}
