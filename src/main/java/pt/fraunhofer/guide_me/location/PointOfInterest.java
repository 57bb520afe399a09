/*
 * PointOfInterest is a circular geofence around one place. It keeps the place's reverse-geocoded
 * address, a Street View image held in a LatLng-keyed memory cache and as a PNG under external
 * storage, and a link to a persisted IPoiModel. Address lookups and image downloads run on
 * BackgroundExecutor and return through onAddressesFound and onBitmapReady. Those callbacks store
 * the results and then call syncWithModel. syncWithModel updates or inserts the model only once a
 * sync is marked pending, and never for points built from a safezone. Check-in and check-out
 * callbacks send caregiver messages, save location alerts and log track events.
 */
package pt.fraunhofer.guide_me.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.os.Environment;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import pt.fraunhofer.components.locationlib.location.geofences.CheckInState;
import pt.fraunhofer.components.locationlib.location.geofences.GeofenceState;
import pt.fraunhofer.components.locationlib.location.geofences.circular.CircularGeofence;
import pt.fraunhofer.components.locationlib.location.geofences.persistence.GeofencePrefs;
import pt.fraunhofer.components.locationlib.location.geofences.persistence.ISharedPrefsPersistence.GeofenceNotFoundException;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.couch.IPoiModel;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.TrackEventPojo;
import pt.fraunhofer.guide_me.location.utils.geocoding.AddressCallback;
import pt.fraunhofer.guide_me.location.utils.geocoding.ReverseGeocodeTask;
import pt.fraunhofer.guide_me.location.utils.PoiTextLogger;
import pt.fraunhofer.guide_me.location.utils.streetview.BitmapCallback;
import pt.fraunhofer.guide_me.location.utils.streetview.StreetViewDownloader;
import pt.fraunhofer.guide_me.util.BackgroundExecutor;
import pt.fraunhofer.guide_me.util.BitmapCache;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.AlertRepository;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.IAlertModel;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchCheckInOutAlert;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.util.BitmapUtils;

public class PointOfInterest extends CircularGeofence implements Comparable, AddressCallback, BitmapCallback{

	private final GpsManager locationCore;

	private final static String TAG = PointOfInterest.class.getSimpleName();
	
	/**
	 * Built once per process by the static block from the maps_server string resource and the tile
	 * sizes; %1$s and %2$s take the latitude and the longitude.
	 */
	private static final String streetViewUrlFormat;
	
	private String streetViewFilePath;
	private SafezoneListener streetViewListener;
	/**
	 * Stays -1 until setSequence is called; advanceSequence moves it one step at a time from
	 * there.
	 */
	private int sequence = -1;
	private boolean fromSafezone = false;
	private LocationFhp lastLocation;
	private String address = "";
	private boolean streetViewDownloaded = false;
	private boolean addressResolved = false;
	private boolean notificationEnabled;
	/**
	 * Gates every model write: getSyncAction returns 0 while this is false, so syncWithModel does
	 * nothing.
	 */
	private boolean syncPending = false;

	private IPoiModel poiModel;
	/**
	 * Created lazily by addListener, so it stays null until the first listener is added.
	 */
	private List<AddressCallback> listeners;


	static {
		// Runs when the class is first loaded, so the application context and GuideMeFacade tile
		// sizes must already be available by then.
		streetViewUrlFormat = SmartCompanionApplication.getAppContext().getString(R.string.maps_server) + "/maps/api/streetview"+
				"?fov=90"+
				"&size=" + GuideMeFacade.getMaxTileSize() + "x" + GuideMeFacade.getTileSize() +
				"&location=%1$s,%2$s"+
				"&sensor=false";
	}
	
	@Override
	public int compareTo(Object poi){
		// The cast throws ClassCastException for anything that is not a PointOfInterest; the
		// ordering itself is in compareToPoi.
		return this.compareToPoi((PointOfInterest)poi);
	}

	/** construct for a new point of interest ***/
	public PointOfInterest(Context context, double lat, double lon) {
		super(context, generateId(), lat, lon, 100);
        locationCore = GuideMeFacade.getInstance().getGpsManager();
		streetViewFilePath = createFilePath();
		addressResolved = true;
	}
	
	/*** construct a POI with a known address ***/
	public PointOfInterest(Context context, String address,double lat, double lon) {
		super(context, generateId(), lat,lon,100);
        locationCore = GuideMeFacade.getInstance().getGpsManager();
		// createFilePath also assigns the field itself, so its return value does not need to be
		// kept here.
		createFilePath();
		this.address = address;
		addressResolved = true;
	}

	/*** instantiate a POI from a saved Model ***/
	public PointOfInterest(Context context, IPoiModel model) {
		// The generated id and these coordinates are provisional: bindPoiModel replaces the id
		// with the model's id and sets the centre again from the model.
		super(context, generateId(), model.getLatitude(), model.getLongitude(), 100);
        locationCore = GuideMeFacade.getInstance().getGpsManager();
		createFilePath();
		addressResolved = false;
		streetViewDownloaded = false;
		// bindPoiModel ends in setNotificationEnabled, which calls syncWithModel; syncPending is
		// still false here, so nothing is written back to the model.
		bindPoiModel(model);
	}
	
	/*** restore a POI that the geofence service stored: the place from its saved Model, its check-in from the preferences ***/
	public PointOfInterest(Context context, String id, SharedPreferences prefs) throws GeofenceNotFoundException {
		this(context, findModel(id));
		// When the preferences hold no entry for this id, the point restores as not checked in,
		// with a last check-in/out time of 0.
		this.geofence = new CheckInState(prefs.getBoolean(GeofencePrefs.createGeofenceKey(id, GeofencePrefs.geofenceCheckedIn), false),
				prefs.getLong(GeofencePrefs.createGeofenceKey(id, GeofencePrefs.geofenceLastCheckInOutTime), 0));
	}

	/**
	 * Scans every stored POI in order and returns the first one whose id matches. When none
	 * matches it throws GeofenceNotFoundException, and the restoring constructor throws it too.
	 */
	private static IPoiModel findModel(String id) throws GeofenceNotFoundException {
		for (IPoiModel model : GuideMeFacade.getInstance().getPoiStore().getPois()) {
			if (id.equals(model.getId())) {
				return model;
			}
		}
		throw new GeofenceNotFoundException(id);
	}

	/*** POI's from safezone ***/
	public PointOfInterest(Safezone safezone){
		// Safezone-derived points use a 500 radius instead of the usual 100.
		super(safezone.getContext(), generateId(), safezone.getLatitude(), safezone.getLongitude(), 500);
        locationCore = GuideMeFacade.getInstance().getGpsManager();
		createFilePath();
		this.address = safezone.getAddress() != null ? safezone.getAddress() : "";
		this.fromSafezone = true;
		// fromSafezone is already set, so this call takes the safezone branch: it pushes false to
		// the current safezone only when that safezone exists, has a model and currently has
		// notifications on.
		setNotificationEnabled(false);
		if(address == null || address.equals("")) {
			// An empty address starts an asynchronous reverse geocode, whose result arrives in
			// onAddressesFound.
			requestAddressLookup();
		}
		if (hasStreetViewFile()){
			// With needsDownloading false, an existing image file is decoded on a background
			// thread and put into the cache.
			loadStreetViewAsync(false);
		}
	}

    /**
     * The id is made of the model type, the Couch sync URL and the current time in milliseconds,
     * joined with underscores.
     */
    private static String generateId(){
        return DatabaseModelType.POINT_OF_INTEREST.getType() + "_"
               +CouchManager.getInstance().getSyncUrl()+"_"
               +System.currentTimeMillis();
    }
		
	/**
	 * The file name comes from the coordinates, so latitude 41.15 and longitude -8.61 give
	 * <storage>/POI/poi_41.15_-8.61.png. If getStorageDir throws IllegalStateException, the method
	 * returns null and the field keeps its previous value.
	 */
	private String createFilePath(){
		try{
            streetViewFilePath =  getStorageDir() + File.separator + "poi_" + getLatitude() + "_" + getLongitude() + ".png";
		}catch (IllegalStateException ise){
			AppLog.logErrorWithTag(TAG, "External media not mounted.");
			return null;
		}
        return streetViewFilePath;
	}

	public String getFilePath() {
		return streetViewFilePath;
	}


	/**
	 * Tries the memory cache first, then decodes the PNG on disk and caches the result; returns
	 * null when neither source yields an image.
	 */
	public BitmapDrawable getStreetViewDrawable() {
		Bitmap bmp = BitmapCache.getInstance().get(new LatLng(getLatitude(), getLongitude()));

		if(bmp != null){
			return new BitmapDrawable(SmartCompanionApplication.getInstance().getResources(), bmp);
		} else if (hasFilePath()) {
			File file = new File(streetViewFilePath);

			if(file.exists()) {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = true;
					FileInputStream fis = new FileInputStream(file);
					bmp = BitmapFactory.decodeStream(fis, null, options);
					fis.close();

					BitmapCache.getInstance().put(new LatLng(getLatitude(), getLongitude()), bmp);

					return new BitmapDrawable(SmartCompanionApplication.getInstance().getResources(), bmp);
				} catch (FileNotFoundException fne) {
					// A file that exists but cannot be opened is deleted and its cache entry
					// dropped, so later calls see no file instead of failing again.
					File f = new File(streetViewFilePath);
					if (!f.delete()) {
						AppLog.logErrorWithTag(TAG, "something went wrong while deleting a file (getStreetView())");
					}
					BitmapCache.getInstance().remove(new LatLng(getLatitude(), getLongitude()));
				} catch (IOException io) {
					AppLog.logWarnWithTag(TAG, "Something regarding file related objects went wrong, while trying to get a street view pic from storage:" + io.getMessage());
					io.printStackTrace();
				}
			}
		}

		return null;
	}
	
	public String getAddress() {
		// Cuts the address at its first ", null", so "Rua A 5, null" becomes "Rua A 5"; the
		// trimmed value is stored back into the field.
		if(address != null && address.contains(", null")){
			int idx = address.indexOf(", null");
			address = address.substring(0, idx);
		}
		return address;
	}

	public String getDisplayName(){
		final String address = getAddress();
		// Returns the address whenever it is non-empty; otherwise the coordinates are appended to
		// it.
		if(address != null && !address.equals("")) {
			return address;
		}

		// fallback
		return address + " (" + getLatitude() + "," + getLongitude() + ")";
	}
	
	public void setAddress(String address) {
		// A null argument is stored as an empty string, but the safezone branch below receives the
		// argument exactly as it was given.
		if(address != null) {
			this.address = address;
		} else {
			this.address = "";
		}
		if(isSafezone()) {
			Safezone safezone = locationCore.getGuideMeState().getSafeZone();
			if(safezone!= null) {
				safezone.setAddress(address);
				// Safezone-derived points persist the address through the safezone rather than
				// through a POI model.
				safezone.saveAddress();
			}
		} else {
			// Writes the change to the POI model only when a sync is pending.
			syncWithModel();
		}
	}

	public void setNotificationEnabled(boolean notificationEnabled) {
		this.notificationEnabled = notificationEnabled;
		if (isSafezone()) {
			Safezone safezone = locationCore.getGuideMeState().getSafeZone();
			// Nothing is pushed when no safezone is set, the state is unchanged or the safezone has
			// no model.
			if (safezone == null || safezone.isNotificationsEnabled() == notificationEnabled || safezone.getModel() == null) {
				return;
			}

			safezone.setNotificationState(notificationEnabled, true);
		} else {
			// Ordinary points persist the flag through syncWithModel, which again writes only when
			// a sync is pending.
			syncWithModel();
		}
	}

	public boolean isNotificationEnabled() {
		return notificationEnabled;
	}

	public double getLatitude() {
		// Coordinates come from the superclass circle centre, which bindPoiModel may overwrite.
		return getCenter().getLatitude();
	}
	
	public double getLongitude() {
		return getCenter().getLongitude();
	}

	public LatLng getLatLng() {
		return new LatLng(getLatitude(), getLongitude());
	}

	public boolean hasStreetViewFile() {
		// Unlike hasFilePath, this does not try to build a missing path; it reports false straight
		// away.
		if (streetViewFilePath == null) {
			return false;
		}

		File f = new File(streetViewFilePath);
		return f.exists();
	}

	/**
	 * Decoding runs on a new thread. With needsDownloading true, the thread only checks for the
	 * file and does nothing else.
	 */
	public void loadStreetViewAsync(final boolean needsDownloading) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileInputStream fis = null;
				try {
					if (!hasFilePath()) {
						return;
					}

					File file = new File(streetViewFilePath);
					if (!file.exists()) {
						return;
					}

					if (!needsDownloading) {
						//if file exists nothing will be downloaded
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inScaled = true;
						fis = new FileInputStream(file);
						Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
						// storeStreetView caches the bitmap, rewrites the same file and calls
						// syncWithModel, all on this background thread.
						storeStreetView(bitmap);
					}
				} catch (FileNotFoundException fne) {
					File f = new File(streetViewFilePath);
					if (!f.delete()) {
						AppLog.logErrorWithTag(TAG, "something went wrong while deleting a file (loadStreetViewPicFromExternalStorage())");
					}
					BitmapCache.getInstance().remove(new LatLng(getLatitude(), getLongitude()));
					AppLog.logDebugWithTag(TAG, "SDCard access reading: " + fne.getMessage());
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							// ignored
						}
					}
				}
			}
		}).start();
	}

	public boolean isSameLocation(PointOfInterest poi) {
		// Compares coordinates with exact double equality, with no tolerance.
		return poi != null && getLatitude() == poi.getLatitude() && getLongitude() == poi.getLongitude();
	}

	public boolean isSameLocationAs(PointOfInterest other) {
		return other != null && getLatitude() == other.getLatitude() && getLongitude() == other.getLongitude();
	}

	@SuppressLint("NewApi")
	public void requestAddressLookup(){
		// The result is delivered to onAddressesFound on this object, since this is passed as the
		// callback.
		ReverseGeocodeTask revGeoCoderTask = new ReverseGeocodeTask(
				locationCore.getGuideMeState().getGeocoder(),
				getLatitude(),
				getLongitude(),
				this);
		BackgroundExecutor.getInstance().execute(revGeoCoderTask);
	}

	@Override
	public void onAddressesFound(List<Address> addresses) {
		// Marked resolved even when the lookup returns nothing.
		this.addressResolved = true;
		if(addresses != null && addresses.size() != 0) {
			// Only the first address is used, formatted by formatAddress as its first line plus ",
			// locality".
			String address = formatAddress(addresses.get(0));
			this.setAddress(address);
			AppLog.logDebugWithTag(TAG, "POI address updated to: "+this.address);
		} else {
			// With no result the address stays as it was, but a pending sync is still carried out.
			syncWithModel();
		}

        if(listeners!=null){
            for(AddressCallback listener : this.listeners){
                // Listeners receive the raw list, even when it is null or empty.
                listener.onAddressesFound(addresses);
            }
        }
	}

    public void addListener(AddressCallback listener){
        if(listeners == null){
            this.listeners = new ArrayList<AddressCallback>();
        }

        // contains uses equals, so a listener that is already registered is not added a second
        // time.
        if(!listeners.contains(listener)){
            this.listeners.add(listener);
        }
    }

    public void clearListeners(){
        if(listeners != null)
            listeners.clear();
    }

	public void requestStreetView(){
		// A stored image file stops any new download.
		if (hasStreetViewFile()) {
			return;
		}

		// String.format puts the coordinates into the %1$s and %2$s slots of the static URL
		// template.
		final StreetViewDownloader downloader = new StreetViewDownloader(String.format(streetViewUrlFormat, getLatitude(), getLongitude()), this);
		BackgroundExecutor.getInstance().execute(downloader);
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		// A null bitmap, or one that BitmapUtils.hasStreetView rejects, is neither cached nor
		// saved; the point only syncs.
		if (bitmap == null || !BitmapUtils.hasStreetView(bitmap)){
			syncWithModel();
			return;
		}

		this.streetViewDownloaded = true;
		storeStreetView(bitmap);
		AppLog.logDebugWithTag(TAG, "street view downloaded successfully");
		saveStreetViewFile(bitmap);
		if(streetViewListener != null) {
			// The listener is notified once and then cleared, so later downloads do not call it
			// again.
			streetViewListener.onUpdate();
			clearStreetViewListener();
		}
	}

	public void clearStreetViewListener() {
		this.streetViewListener = null;
	}

	public String getSuperDescription(){
		return super.getId();     
	}

	public void setGeofenceId(String id){
		this.geofenceId = id;
	}
	
	private String formatAddress(Address address) {
		if(address != null && address.getAddressLine(0) != null)
			return address.getAddressLine(0) + formatLocality(address) ;
		return "";
	}
	
	private String formatLocality(Address address) {
		String laddress= "";
		
		if(address != null && address.getLocality()!= null)
			laddress =  ", " + address.getLocality();
		return laddress;
	}

	private void saveStreetViewFile(Bitmap bitmap) {
		// Needs mounted external storage; otherwise nothing is written.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			AppLog.logErrorWithTag(TAG, "Unable to store file due to media not being available");
			return;
		}

		try {
			if (!hasFilePath()) return;
			File f = new File(this.streetViewFilePath);
			
			if(!ensureStreetViewDir()) {
				// A directory that could not be created is only logged; createNewFile then throws
				// an IOException, which the outer catch logs.
				AppLog.logWarnWithTag(TAG, "failed to create dir to store streetview images");
			}

			if (f.exists()) {
				// An existing file is deleted before the new one is created; if the delete fails,
				// the old image is kept and nothing is written.
				if (!f.delete()) {
					AppLog.logErrorWithTag(TAG, "Failed to delete streetview pic.");
					return;
				}
			}
			if (f.createNewFile()) {
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				try {
					fos = new FileOutputStream(f);
					bos = new BufferedOutputStream(fos);
					// bos wraps fos, so the PNG bytes pass through the buffer and reach the file
					// on flush.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
				} catch (IOException ioe) {
					AppLog.logErrorWithTag(TAG, "Error creating street view image file");
				} finally {
					closeQuietly(bos);
					closeQuietly(fos);
				}

				AppLog.logInfo(TAG, "Image stored successfully: " + f.exists());
			} else {
				AppLog.logErrorWithTag(TAG, "Error creating street view image file");
			}
		} catch (Exception fe) {
			AppLog.logDebugWithTag(TAG, "SDCard access writing: "+ fe.getMessage());
		}
	}

	private void closeQuietly(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// Close failures are only logged.
			AppLog.logDebugWithTag(TAG, "Ups: "+e.getMessage());
		}
	}

	/**
	 * Returns true when external storage is mounted and the parent directory of streetViewFilePath
	 * already exists or could be created. The path field must be set before calling this.
	 */
	public boolean ensureStreetViewDir(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File f = new File(this.streetViewFilePath);
			if(!f.getParentFile().exists()) {
				AppLog.logInfo(TAG, "creating dir to store pois' streetview images: " + f.getParentFile().getAbsolutePath());
				if(!f.getParentFile().mkdirs()) {
					AppLog.logWarnWithTag(TAG, "Failed to create dir "+f.getParentFile().getAbsolutePath());
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	private boolean hasFilePath(){
		// A null path is built again lazily, so storage that was mounted after construction still
		// gets a path.
		if(streetViewFilePath == null && createFilePath() == null){
			AppLog.logErrorWithTag(TAG, "mStreetViewFilePath is null. Is external storage mounted?");
			return false;
		}

		return true;
	}

	/**
	 * The steps run in order: memory cache first, then the file on disk, then the model sync.
	 */
	public void storeStreetView(Bitmap bitmap)
	{
		BitmapCache.getInstance().put(new LatLng(getLatitude(), getLongitude()), bitmap);
		saveStreetViewFile(bitmap);
		syncWithModel();
	}

	public void deleteStreetViewImage() {
		// The cache entry is removed even when no file path can be built.
		BitmapCache.getInstance().remove(new LatLng(getLatitude(), getLongitude()));
		if (!hasFilePath()){
			return;
		}

		File file = new File(streetViewFilePath);
		if (!file.exists()) {
			return;
		}

		if(!file.delete()) {
			AppLog.logErrorWithTag(TAG, "Something went wrong while deleting a street view image from external storage");
		}
	}

	public void setSequence(int sequence){
		this.sequence = sequence;
	}

	public int getSequence(){
		return this.sequence;
	}

	public void deleteStreetViewFile() {
		// Leaves the memory cache untouched, unlike deleteStreetViewImage, and ignores any
		// exception.
		try {
			if (!hasFilePath()) return;
			File f = new File(streetViewFilePath);
			if(f.exists()) {
				if (!f.delete()) {
					AppLog.logErrorWithTag(TAG, "Failed to delete streetview pic of " + ((this.address != null)? this.address : "(address unavailable)"));
				}
			}
		} catch (Exception e) {
			// ignored
		}
	}

	public void advanceSequence(boolean forward){
		if (forward){
			this.sequence += 1;
		} else {
			this.sequence -= 1;
		}
	}

	public boolean isSafezone(){
		return this.fromSafezone;
	}

	public int compareToPoi(PointOfInterest poi) {
		// Safezone-derived points sort first. Among points of the same kind, empty addresses sort
		// before non-empty ones, which then follow case-sensitive String order.
		if(this.fromSafezone != poi.isSafezone()) {
			return this.fromSafezone ? -1 : 1;
		}
		if(poi.getAddress().equals("")) {
			// Two empty addresses compare equal, and a non-empty address sorts after an empty one.
			return this.address.equals("") ? 0 : 1;
		}
		if(this.address.equals("")) {
			return -1;
		}
		return this.address.compareTo(poi.getAddress());
	}  
	
	private String getStorageDir(){
		// Any IllegalStateException thrown by getExternalFilesPath passes through here to
		// createFilePath.
		return  GpsManager.getExternalFilesPath()
				+ File.separator 
				+ "POI";
	}

	public void requestSync() {
		// Sets the flag first, so the sync below can act: it updates an existing model or inserts
		// a new one.
		markSyncPending();
		syncWithModel();
	}

	public void markSyncPending() {
		syncPending = true;
	}
	public void setSyncPending(boolean pending){
		this.syncPending = pending;
	}

	private void syncWithModel(){
		// 1: update the stored model, 2: insert a new one
		switch(getSyncAction()){
			case 1:
				updatePoi();
				break;
			case 2:
				insertPoi();
				break;
		}
	}

	/**
	 * Returns 0 for safezone-derived points or when no sync is pending, 1 when a model is bound
	 * and 2 otherwise. For example, a pending point with no model gets 2, and after insertPoi
	 * binds a model it gets 1.
	 */
	public int getSyncAction(){
		if(isSafezone() || !syncPending){
			return 0;
		}
		return poiModel != null? 1 : 2;
	}

	private void insertPoi(){
        AppLog.logDebugWithTag(TAG, "Inserting new POI: "+this);
        // Keeping the returned model makes later syncs update it instead of inserting again.
        poiModel = GuideMeFacade.getInstance().getGuideStore().createPoiModel(this);
        poiModel.createAsync();
    }

    private void updatePoi(){
        // The store may return a different model object, which replaces the bound one.
        poiModel = GuideMeFacade.getInstance().getPoiStore().updatePoi(poiModel, this);
    }

	public void deleteModel() {
		// Does nothing when no model was ever bound or inserted.
		if (poiModel != null) {
			poiModel.deleteAsync();
		}
	}

	private void bindPoiModel(IPoiModel model){
		this.poiModel = model;
		// The model's id becomes the geofence id, so the geofence stays linked to the stored
		// model.
		setGeofenceId(model.getId());
		this.address = model.getAddress() != null ? model.getAddress() : "";
		getCenter().setLatitude(model.getLatitude());
		getCenter().setLongitude(model.getLongitude());
		// Called last, because it may sync and so needs the model, address and centre already in
		// place.
		this.setNotificationEnabled(model.getNotificationValue());
	}

	/**
	 * Returns true when no alert is found or the latest alert is newer than the found one.
	 * Otherwise the found alert is cast to CouchCheckInOutAlert, and the method returns false only
	 * when its POI name equals this point's address.
	 */
	private boolean canCheckIn(){
		AlertRepository repo = AlertManager.getInstance().getRepository();
		Calendar calendar = Calendar.getInstance();
		IAlertModel model = repo.getAlertById(calendar.getTimeInMillis());
		IAlertModel checkOutAlert = repo.getLatestAlert(calendar.getTimeInMillis());

		if (model == null) {
			AppLog.logDebugWithTag(TAG, "canCheckIn: last check in is null");
			return true;
		}

		if (checkOutAlert != null && checkOutAlert.getTimestamp() > model.getTimestamp()) {
			AppLog.logDebugWithTag(TAG, "canCheckIn: last check in is null");
			return true;
		}

		CouchCheckInOutAlert alert = (CouchCheckInOutAlert) model;
		return !alert.getPoiName().equals(getAddress());
	}

	// Geofence stuff

	@Override
	public void onCheckIn(CheckInState checkInState) {
		// The superclass state is updated before any message or alert is sent.
		super.onCheckIn(checkInState);

		// Only the caregiver message and the alert depend on canCheckIn; the track event below is
		// logged either way.
		if (canCheckIn()){
			SmartCompanionApplication.caregivers.sendCheckInOut(
					"CHECK_IN",
					this, isNotificationEnabled());

			AlertManager manager = AlertManager.getInstance();
			manager.getModelFactory()
					.createLocationAlert("CHECK_IN", checkInState, this)
					.saveAsync();
		}

		PoiTextLogger listener = locationCore.getLocationListener();
		if(listener != null && listener.isInitialized()){
			if(isSafezone()){
				// Safezone-derived points log home events; all other points log POI events.
				listener.logTrackEvent(new TrackEventPojo(-1L, TrackEventPojo.TrackEventType.ENTER_HOME, -1L));
			} else {
				listener.logTrackEvent(new TrackEventPojo(-1L, TrackEventPojo.TrackEventType.ENTER_POI, -1L));
			}
		}
	}

	@Override
	public void onCheckOut(CheckInState checkInState) {
		super.onCheckOut(checkInState);

		// Unlike check-in, check-out always sends the caregiver message and saves an alert.
		SmartCompanionApplication.caregivers.sendCheckInOut(
				"CHECK_OUT",
				this, isNotificationEnabled());

		AlertManager manager = AlertManager.getInstance();
		manager.getModelFactory()
				.createLocationAlert("CHECK_OUT", checkInState, this)
				.saveAsync();

		PoiTextLogger listener = locationCore.getLocationListener();
		if(listener != null && listener.isInitialized()){
			if(isSafezone()){
				listener.logTrackEvent(new TrackEventPojo(-1L, TrackEventPojo.TrackEventType.EXIT_HOME, -1L));
			} else {
				listener.logTrackEvent(new TrackEventPojo(-1L, TrackEventPojo.TrackEventType.EXIT_POI, -1L));
			}
		}
	}

	@Override
	public GeofenceState evaluate(LocationFhp location, CheckInState state) {
		// Keeps the location passed in before delegating the evaluation to the superclass.
		this.lastLocation = location;
		return super.evaluate(location, state);
	}

	@Override
	public int updateState(GeofenceState geofenceState) {
		return super.updateState(geofenceState);
	}

	public boolean isModelChanged(IPoiModel model) {
		// Compares with exact equality. Objects.equals handles null addresses, and the address
		// side uses getAddress, so a ", null" suffix is trimmed first.
		return !Objects.equals(model.getAddress(), this.getAddress()) ||
				model.getLatitude() != this.getLatitude() ||
				model.getLongitude() != this.getLongitude() ||
				model.getNotificationValue() != this.isNotificationEnabled();
	}
}
