/*
 * Single stored document holding the subscription type and its expiration date; new instances take
 * their defaults from the license config's subscription store. initialize() must run before the
 * expiry check fires: it loads the instance, registers a change observer and schedules a
 * main-thread check that turns an expired COMPLETE subscription into COMFORT. The check first runs
 * ten minutes after initialize() and then repeats once a day.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.subscription;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.sync.ChangeNotifier;
import pt.fraunhofer.homesmartcompanion.couch.sync.listener.ModelChangeObserver;
import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionType;

@JsonIgnoreProperties(ignoreUnknown = true)
@CouchDocument
@Deprecated
public class Subscription extends ScCouchDocument
{
	private static final String TAG = "Subscription";
	/**
	 * Delay before the first expiry check after initialize(); later checks are spaced by the
	 * handler's daily delay.
	 */
	private static final long checkIntervalMillis = TimeUnit.MINUTES.toMillis(10);

	@JsonProperty("Subscription Type")
	private String subscriptionType = SubscriptionDefaults.config.getLicenseConfig().getSubscriptionStore().getSubscriptionType();

	@JsonProperty("Expiration Date")
	private Long expirationDate = SubscriptionDefaults.config.getLicenseConfig().getSubscriptionStore().getExpirationDate();

	private static Subscription instance;
	private static SubscriptionObserver observer;

	@SuppressLint("HandlerLeak")
	private static final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			downgradeIfExpired();
			handler.sendEmptyMessageDelayed(0, 24 * 3600 * 1000);
		}
	};

	private Subscription()
	{
		super(DatabaseModelType.SUBSCRIPTION.getType());
	}

	/**
	 * Because the method is synchronized, concurrent first calls run the lookup one at a time;
	 * only the first finds instance null.
	 */
	public synchronized static Subscription getInstance()
	{
		if (instance == null)
		{
			Subscription tmp = new Subscription();
			tmp = CouchManager.getInstance().getConnection().getDocumentReader().retrieveSync(tmp.getId(), Subscription.class);
			if (tmp == null)
			{
				tmp = new Subscription();
				tmp.createAsync();
			}
			instance = tmp;
		}

		return instance;
	}

	public static void initialize()
	{
		// Loading the instance first ensures downgradeIfExpired() never sees a null instance when
		// the handler fires.
		getInstance();
		registerObserver();
		// Removing any pending message first keeps repeated initialize() calls from starting
		// parallel daily chains.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, checkIntervalMillis);
	}

	public String getSubscriptionType()
	{
		return subscriptionType;
	}

	private void setSubscriptionType(String subscriptionType)
	{
		this.subscriptionType = subscriptionType;
	}

	public void applySubscriptionChange(SubscriptionType subscriptionType)
	{
		// Stores the enum name and saves it; the expiration date is left unchanged.
		setSubscriptionType(subscriptionType.name());
		saveAsync();
	}

	public Long getExpirationDate()
	{
		return expirationDate;
	}

	public void setExpirationDate(Long expirationDate)
	{
		this.expirationDate = expirationDate;
	}

	@JsonIgnore
	public SubscriptionType getSubscriptionEnumType()
	{
		if (subscriptionType.equalsIgnoreCase(SubscriptionType.COMPLETE.name()))
		{
			return SubscriptionType.COMPLETE;
		}
		if (subscriptionType.equalsIgnoreCase(SubscriptionType.COMFORT.name()))
		{
			return SubscriptionType.COMFORT;
		}
		return SubscriptionType.EASE;
	}

	@JsonIgnore
	public boolean isCompleteSubscription()
	{
		return getSubscriptionEnumType() == SubscriptionType.COMPLETE;
	}

	@JsonIgnore
	public boolean isEaseSubscription()
	{
		return getSubscriptionEnumType() == SubscriptionType.EASE;
	}

	@JsonIgnore
	public boolean isComfortSubscription()
	{
		return getSubscriptionEnumType() == SubscriptionType.COMFORT;
	}

	// Falls back from a complete to a comfort subscription once the complete one has expired
	private static void downgradeIfExpired()
	{
		// expirationDate is unboxed here, so it must be non-null for a COMPLETE subscription.
		// Example: an expiration one second in the past triggers the change. COMFORT and EASE are
		// never touched.
		if (instance.getSubscriptionEnumType() == SubscriptionType.COMPLETE && instance.expirationDate < System.currentTimeMillis())
		{
			Log.i(TAG, "Downgrading subscription type from complete to comfort.");
			instance.subscriptionType = SubscriptionType.COMFORT.name();
			instance.saveAsync();
		}
	}

	//
	//	Observes subscription documents, including local updates
	//
	private static class SubscriptionObserver implements ModelChangeObserver
	{

		@Override
		public DatabaseModelType getModelType()
		{
			return DatabaseModelType.SUBSCRIPTION;
		}

		@Override
		public boolean isObservingLocalUpdates()
		{
			return true;
		}

		@Override
		public void update(JsonNode databaseLogObject, boolean isLocal, boolean replication)
		{
		}
	}

	private static void registerObserver()
	{
		// Each call replaces the stored reference, so unregisterObserver() removes only the
		// observer added last.
		observer = new SubscriptionObserver();
		ChangeNotifier.addObserver(observer);
	}

	protected static void unregisterObserver()
	{
		// This does nothing if no observer was ever registered.
		if (observer != null)
		{
			ChangeNotifier.removeObserver(observer);
		}
	}
}
