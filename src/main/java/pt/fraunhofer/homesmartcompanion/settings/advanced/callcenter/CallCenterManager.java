/*
 * Keeps an in-memory, lock-guarded copy of the call center list and tells java.util.Observable
 * observers when the stored data changes. setRepository must run first: it stores the repository,
 * loads the current container through initialize, and registers a DataListener on the storage's
 * call center registry. Each load, whether from initialize or from onDataChanged, copies every
 * entry into a CallCenter supplied by the repository. It also refreshes that entry's cached image
 * under a URI built from the container id and the entry id. findCallCenterById and
 * getSelectedCallCenter read the copied list, and getRepository throws until a repository has been
 * set.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import pt.fraunhofer.camera.CouchImageDownloader;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.CallCentersRepository;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICaregiversInformationSettings;
import pt.fraunhofer.homesmartcompanion.storage.DataListener;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class CallCenterManager extends Observable {
    private static final String TAG = "a";

    private List<CallCenter> callCenters = new ArrayList<>();
    private CallCentersRepository repository;
    /**
     * Id of the container loaded last: the container's getId after initialize, then the
     * callbackTag of each data change; lock does not guard it.
     */
    private String currentId;

    /**
     * Reloads the list on every storage change and calls setChanged before notifyObservers,
     * because Observable notifies observers only when its changed flag is set.
     */
    private final DataListener<ICallCenters> listener = new DataListener<ICallCenters>() {
        @Override
        public void onDataChanged(boolean fromLocal, boolean fromRemote, ICallCenters newData, String callbackTag) {
            AppLog.logDebugWithTag(TAG, "onUpdate");
            currentId = callbackTag;
            loadCallCenters(newData);
            setChanged();
            notifyObservers();
        }

        // This listener always reports itself as neither loading nor syncing.
        @Override
        public boolean isLoading() {
            return false;
        }

        @Override
        public boolean isSyncing() {
            return false;
        }
    };
    /**
     * Guards reads and replacement of callCenters; currentId and repository are written outside
     * it.
     */
    private final Object lock = new Object();

    private CallCenterManager() {}

    /**
     * The holder class is initialized on the first call, so the instance is created lazily, and
     * JVM class initialization makes that creation thread safe.
     */
    public static CallCenterManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setRepository(CallCentersRepository repository) {
        // The repository has to be stored before initialize runs, because initialize reaches it
        // through getRepository, which would otherwise throw IllegalStateException.
        this.repository = repository;
        initialize();

        CouchManager.getInstance().getStorage().getCallCenterRegistry().addListener(listener);
    }

    /**
     * Returns null when the settings turn call center use off, when the stored id is empty, or
     * when no loaded entry has that id.
     */
    public CallCenter getSelectedCallCenter() {
        ICaregiversInformationSettings settings = SettingsManager.getInstance().getRepository().getCaregiversInformationSettings();
        CallCenter item = null;

        if (settings.isUseCallCenter()) {
            item = findCallCenterById(settings.getCallCenter());
        }

        return item;
    }

    private void loadCallCenters(ICallCenters container) {
        List<CallCenter> callCentersEntries = container.getCallCentersList();
        synchronized (lock) {
            // Clearing the old list before the field is replaced also empties any list that an
            // earlier getCallCenters call handed out.
            callCenters.clear();
            callCenters = new ArrayList<CallCenter>(callCentersEntries.size());
            for (CallCenter entry : callCentersEntries) {
                AppLog.logDebugWithTag(TAG, "Loading Call Center: " + entry.getName());
                callCenters.add(copyCallCenter(entry));
                // Image caching runs while the lock is held, so lookups wait until a request has
                // been issued for every entry's image.
                cacheImage(container, entry);
            }
        }
    }

    private void initialize() {
        ICallCenters callCenters = getInstance().getRepository().getCallCenters();
        currentId = callCenters.getId();
        loadCallCenters(callCenters);
    }

    private void cacheImage(ICallCenters container, CallCenter entry) {
        DisplayImageOptions options = buildDisplayOptions(entry.getImageUrl());
        Uri uri = CouchImageDownloader.buildCouchUri(container.getId(), entry.getId());
        AppLog.logDebugWithTag(TAG, "callCenterImageUri: " + uri);
        ImageLoader imageLoader = ImageLoader.getInstance();
        String uriString = uri.toString();
        // The URI depends only on the two ids, so a changed image keeps the same URI; removing the
        // memory and disk copies first makes the load below fetch the image again.
        removeCachedImage(imageLoader, uriString);
        // With a null listener, the loaded image is only kept in the caches for later display.
        ImageLoader.getInstance().loadImage(uriString, options, null);
    }

    private void removeCachedImage(ImageLoader imageLoader, String uri) {
        MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
        // The disk cache may hold no file for this URI, which is why the result is checked for
        // null and existence.
        File file = imageLoader.getDiskCache().get(uri);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    private CallCenter copyCallCenter(CallCenter entry) {
        CallCenter callCenter = getInstance().getRepository().getCallCenter();
        callCenter.setImageUrl(null); // the image is loaded separately through the couch URI, see cacheImage
        callCenter.setId(entry.getId());
        callCenter.setName(entry.getName());
        callCenter.setPhone(entry.getPhone());
        return callCenter;
    }

    public static int getPlaceholderResId() {
        return R.drawable.ic_launcher_callcenter;
    }

    /**
     * Passes the entry's image URL as the downloader extra, so the downloader receives it along
     * with the couch URI; RGB_565 uses two bytes per pixel instead of four, and the same
     * placeholder shows while loading and on failure.
     */
    public static DisplayImageOptions buildDisplayOptions(Object entry) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(getPlaceholderResId())
                .showImageOnFail(getPlaceholderResId())
                .extraForDownloader(entry)
                .build();
    }

    /**
     * For example, after a data change with callbackTag "x", this returns "x" until the next
     * change.
     */
    public String getRepositoryId() {
        return currentId;
    }

    @JsonIgnore
    public boolean hasCallCenters() {
        synchronized (lock) {
            return !callCenters.isEmpty();
        }
    }

    public CallCenter findCallCenterById(String id) {
        // TextUtils.isEmpty is true for both null and "", so either one returns null without
        // taking the lock.
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        CallCenter item = null;
        synchronized (lock) {
            // Linear scan that stops at the first entry whose id equals the argument exactly, so
            // when ids repeat, the earlier entry wins.
            for (int i = 0, iL = callCenters.size(); i < iL; i++ ) {
                CallCenter entry = callCenters.get(i);
                if (id.equals(entry.getId())) {
                    item = entry;
                    break;
                }
            }
        }

        return item;
    }

    public List<CallCenter> getCallCenters() {
        synchronized (lock) {
            // Hands out the current list object itself rather than a copy.
            return callCenters;
        }
    }

    public CallCentersRepository getRepository() {
        if (repository == null) {
            throw new IllegalStateException("The call centers repository class is null. Did you forget to call init method?");
        }
        return repository;
    }

    private static class SingletonHolder {
        private static final CallCenterManager INSTANCE = new CallCenterManager();
    }
}
