package pt.fraunhofer.guide_me.location.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.os.Environment;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.utils.geocoding.AddressCallback;
import pt.fraunhofer.guide_me.location.utils.geocoding.ReverseGeocodeTask;
import pt.fraunhofer.guide_me.location.utils.streetview.BitmapCallback;
import pt.fraunhofer.guide_me.location.utils.streetview.StreetViewDownloader;
import pt.fraunhofer.guide_me.util.BackgroundExecutor;
import pt.fraunhofer.guide_me.util.BitmapCache;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.util.BitmapUtils;

/**
 * This class is actually responsible for storing and recovering the correct StreetView Image for a POI address
 * It downloads the image from the google maps API and stores the file
 *
 */
public class SafezoneStreetView implements AddressCallback, BitmapCallback {

    public static final String TAG = "g";

    /**
     * The first size value is the width and the second the height. Latitude fills %1$s and
     * longitude %2$s through String.format, so 41.15 and -8.61 give "location=41.15,-8.61".
     */
    public static final String STREET_VIEW_URL = SmartCompanionApplication.getAppContext().getString(R.string.maps_server) + "/maps/api/streetview?fov=90&size="
            + GuideMeFacade.getMaxTileSize() + "x" + GuideMeFacade.getTileSize() + "&location=%1$s,%2$s&sensor=false";
    private final Context context;
    private final GpsManager gpsManager;
    private LatLng location;
    private String address;
    private String filePath;

    /**
     * The address lookup runs in the background and is started before the image check, so both can
     * be in flight at once. A stored file is loaded right away. Otherwise a download is started,
     * including when no path can be built.
     */
    public SafezoneStreetView(Context context, String address, GpsManager gpsManager, double latitude, double longitude) {
        super();
        this.address = address;
        this.context = context;
        this.location = new LatLng(latitude, longitude);
        this.gpsManager = gpsManager;
        if (address == null || address.equals("")) {
            requestAddress();
        }
        if (fileExists()) {
            loadImageFromStorage(false);
        } else {
            requestStreetView();
        }
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        // Cuts everything from the first ", null" onward and keeps the result, so "Main St, null,
        // null" becomes "Main St".
        if (address != null && address.contains(", null")) {
            address = address.substring(0, address.indexOf(", null"));
        }
        return address;
    }

    public void setAddress(String address) {
        // Null is stored as an empty string.
        if (address == null) {
            this.address = "";
        } else {
            this.address = address;
        }
    }

    private String getSafezoneDir() {
        return GpsManager.getExternalFilesPath() + File.separator + "Safezone";
    }

    public void requestAddress() {
        // A reverse-geocode task is only started while the facade reports it is not initialized.
        // Its result arrives later in onAddressesFound.
        if (!GuideMeFacade.getInstance().isInitialized()) {
            ReverseGeocodeTask task = new ReverseGeocodeTask(gpsManager.getGuideMeState().getGeocoder(), location.latitude, location.longitude, this);
            BackgroundExecutor.getInstance().execute(task);
        }
    }


    public void requestStreetView() {
        //no need to request the image again if we already have it in storage
        if (!fileExists()) {
            // The download result comes back in onBitmapReady.
            StreetViewDownloader downloader = new StreetViewDownloader(String.format(STREET_VIEW_URL, location.latitude, location.longitude), this);
            BackgroundExecutor.getInstance().execute(downloader);
        } else {
            AppLog.logInfo(TAG, "image for safezone (" + location.latitude + "_" + location.longitude + ") already present");
        }
    }

    /**
     * Clears the memory cache for the given location, but the file removed is the one at this
     * instance's own path. The file step is skipped when no path can be built.
     */
    private void deleteImage(LatLng location) {
        BitmapCache cache = BitmapCache.getInstance();
        cache.remove(location);
        if (!ensureFilePath()) {
            return;
        }
        File viewImage = new File(filePath);
        if (viewImage.exists()) {
            if (!viewImage.delete()) {
                AppLog.logErrorWithTag(TAG, "Something went wrong while deleting a street view image from external storage");
            }
        }
    }


    /**
     * Generates the filepath for Safezone pics. The path is created
     * from the provided latitude and longitude.
     *
     * @return the path.
     */
    public String buildFilePath() {
        try {
            // The name comes straight from the coordinates, so each location maps to one file. For
            // example, 41.15 and -8.61 give "safezone_41.15_-8.61.png". The result is kept in
            // filePath.
            filePath = getSafezoneDir() + File.separator + "safezone_" + location.latitude + "_" + location.longitude + ".png";
            return filePath;
        } catch (IllegalStateException e) {
            AppLog.logErrorWithTag(TAG, "External media not mounted.");
            return null;
        }
    }

    /**
     * Ensures that a filepath is built using {@link #buildFilePath()}.
     * If a filepath has already been built, this does nothing.
     *
     * @return true if a path is successfully built, false if the path
     * is not initialized.
     */
    private boolean ensureFilePath() {
        // location is only set in the constructor, so a path built once stays valid for this
        // instance.
        if (filePath == null) {
            if (buildFilePath() == null) {
                AppLog.logErrorWithTag(TAG, "mFilePath is null. Is external storage mounted?");
                return false;
            }
        }

        return true;
    }

    /**
     * @return true if the stored POI pic file exists.
     */
    public boolean fileExists() {
        //Ensure file path
        if (!ensureFilePath()) {
            // A path that cannot be built counts as no file, which makes the constructor start a
            // download.
            return false;
        } else {
            return new File(filePath).exists();
        }
    }


    /**
     * The bitmap is cached before saving, so getDrawable can return it even if the write fails.
     * The safeplace POI is told to reload afterwards.
     */
    public void onImageReady(Bitmap result) {
        BitmapCache cache = BitmapCache.getInstance();
        cache.put(location, result);
        saveBitmapToFile(result);
        notifySafeplace();
    }


    private void notifySafeplace() {
        PointOfInterest poi = gpsManager.getPoiHelper().getSafeplace();
        if (poi != null) {
            poi.loadStreetViewAsync(true);
        }
    }

    /**
     * You should call {(@link # loadImageFromStorage())}, before requesting to get the image, to assure proper image loading
     *
     * @return the image, of the POI, if available in memory or storage, null otherwise
     */
    public BitmapDrawable getDrawable() {
        //if the image is ready, return it immediately
        BitmapCache cache = BitmapCache.getInstance();
        // Memory is checked first. The file is decoded only on a cache miss, and the result is
        // then cached.
        Bitmap bmp = cache.get(location);
        if (bmp != null) {
            return new BitmapDrawable(SmartCompanionApplication.getInstance().getResources(), bmp);
        }
        FileInputStream fis;
        //Ensure file path
        if (!ensureFilePath()) {
            return null;
        } else {
            File pngFile = new File(filePath);
            //if not, we must try to load it from the storage
            if (pngFile.exists()) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    fis = new FileInputStream(pngFile);
                    Bitmap b = BitmapFactory.decodeStream(fis, null, options);
                    fis.close();
                    cache.put(location, b);
                    return new BitmapDrawable(SmartCompanionApplication.getInstance().getResources(), b);
                } catch (FileNotFoundException e) {
                    // A file that cannot be opened is removed along with its cache entry, so the
                    // next call does not reuse either.
                    if (!(new File(filePath).delete())) {
                        AppLog.logErrorWithTag(TAG, "something went wrong while deleting a file (getStreetView())");
                    }
                    cache.remove(location);
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return null;
    }

    public static boolean ensureParentDir(final String path) {
        //test if there's storage available
        boolean mExternalStorageWriteable;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mExternalStorageWriteable = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageWriteable = false;
        }
        if (mExternalStorageWriteable) {
            File parent = new File(path);
            // The path must have a parent component. An existing parent returns true without
            // creating anything.
            if (!parent.getParentFile().exists()) {
                AppLog.logInfo(TAG, "creating dir to store pois' streetview images: " + parent.getParentFile().getAbsolutePath());
                if (!parent.getParentFile().mkdirs()) {
                    AppLog.logWarnWithTag(TAG, "Failed to create dir " + parent.getParentFile().getAbsolutePath());
                    return false;
                }
            }
            return true;
        }

        // Returns false whenever external storage is not mounted.
        return false;
    }

    private void saveBitmapToFile(Bitmap bitmap) {
        //test if there's storage available
        boolean mExternalStorageWriteable;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mExternalStorageWriteable = true;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageWriteable = false;
        }
        if (mExternalStorageWriteable) {
            try {
                //Ensure file path
                if (!ensureFilePath()) {
                    return;
                }
                File dest = new File(filePath);
                // A failed directory creation is only logged. createNewFile below then fails or
                // throws, and the write is abandoned.
                if (!ensureParentDir(filePath)) {
                    AppLog.logWarnWithTag(TAG, "failed to create dir to store streetview images");
                }
                if (dest.exists()) {
                    // If the old file cannot be deleted it still exists, so the check below skips
                    // writing and the old image is kept.
                    if (!dest.delete()) {
                        AppLog.logErrorWithTag(TAG, "Failed to delete streetview pic.");
                    } else {
                        AppLog.logInfo(TAG, "Image deleted successfully");
                    }
                }

                if (!dest.exists()) {

                    if (dest.createNewFile()) {
                        FileOutputStream out = new FileOutputStream(dest);
                        try {
                            BufferedOutputStream bos = new BufferedOutputStream(out);
                            // PNG is lossless, so the quality value 100 has no effect.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            bos.flush();
                            bos.close();
                        } finally {
                            out.close();
                        }
                        AppLog.logInfo(TAG, "image stored successfully: @" + dest.getAbsolutePath() + " : " + dest.exists());
                    } else {
                        AppLog.logErrorWithTag(TAG, "Error creating street view image file");
                    }
                }
            } catch (Exception ex) {
                // Any failure while writing is only logged and never rethrown.
                AppLog.logDebugWithTag(TAG, "SDCard access writing:" + ex.getMessage());
            }
        } else {
            AppLog.logErrorWithTag(TAG, "Unable to store file due to media not being available");
        }
    }

    /**
     * must be called before requesting the image, for proper asyn image loading
     *
     * @param forceDownload skips loading the stored image when true
     */
    public void loadImageFromStorage(boolean forceDownload) {
        // The stream is closed in finally, whether decoding succeeds or not.
        FileInputStream fis = null;
        try {
            File f;
            //Ensure file path
            if (!ensureFilePath()) {
                return;
            } else {
                f = new File(filePath);
            }
            // With forceDownload true nothing is loaded here, and this method starts no download.
            if (f.exists() && !forceDownload) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = true;
                fis = new FileInputStream(f);
                Bitmap b = BitmapFactory.decodeStream(fis, null, options);
                if (b != null) {
                    onImageReady(b);
                }
            }
        } catch (FileNotFoundException ex) {
            // filePath is set here, because the open can only fail after ensureFilePath succeeded.
            if (!(new File(filePath).delete())) {
                AppLog.logErrorWithTag(TAG, "something went wrong while deleting a file (loadStreetViewPicFromExternalStorage())");
            }
            BitmapCache cache = BitmapCache.getInstance();
            cache.remove(location);
            AppLog.logDebugWithTag(TAG, "SDCard access reading: " + ex.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    //ignore this...
                }
            }
        }

    }


    @Override
    public void onAddressesFound(List<Address> resultAddressList) {
        // Only the first result is used. A null or empty list leaves the current address
        // unchanged.
        if (resultAddressList != null && resultAddressList.size() != 0) {
            address = AddressUtils.formatAddress(resultAddressList.get(0), context);
        }
    }

    @Override
    public void onBitmapReady(Bitmap streetViewImage) {
        // Missing images, and images that BitmapUtils.hasStreetView rejects, clear both the cache
        // entry and any stored file.
        if (streetViewImage == null || !BitmapUtils.hasStreetView(streetViewImage)) {
            deleteImage(location);
        } else {
            onImageReady(streetViewImage);
            //saving to external storage
            saveBitmapToFile(streetViewImage);
            AppLog.logDebugWithTag(TAG, "street view downloaded successfully");
        }
    }

    /**
     * Null until a path has been built.
     */
    public String getFilePath() {
        return filePath;
    }


}
