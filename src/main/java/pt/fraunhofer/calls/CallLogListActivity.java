/*
 * Lists call-log rows of one type, incoming, outgoing or missed, chosen by an int extra in the
 * starting intent. onCreate wires up the list and its adapter. onStart restarts the cursor loader
 * and registers observers on the call log and on contacts, which restart the loader on any change;
 * onStop unregisters them. Contact photos are loaded in passes over the visible rows, timed by the
 * touch and scroll listeners through a handler message with what 1, so that no pass runs while the
 * list flings. Clearing the log first shows a confirmation dialog, whose answer comes back with
 * request code 2.
 */
package pt.fraunhofer.calls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.Contacts;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.telecom.TelecomManager;

import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;

/**
 * Shows a list of historic calls.
 * <ul>
 * <li>The calls are filtered by the activity type given in the starting intent.</li>
 * <li>Touching an entry opens the {@link SingleCallActivity} with its details; going back starts the
 * {@link CallLogMenuActivity} activity.</li>
 * <li>If there is no data to be shown, an empty message is shown instead of the list</li>
 * </ul>
 */
public class CallLogListActivity
	extends FragmentActivity
	implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Only these columns are fetched for each row that the loader returns.
	 */
	private static final String PROJECTION[] = {CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.NEW, CallLog.Calls.DATE};
	private static final String TAG = CallLogListActivity.class.getSimpleName();
	private CallLogAdapter mCallLogAdapter;
	/**
	 * True while no finger rests on the list. ListTouchListener sets it, and ScrollListener reads
	 * it when a fling ends to pick the delay before the avatar pass.
	 */
	private boolean mFingerUp = true;
	private boolean mIsFinishing;
	private ListView mListView;
	private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks;
	private LoaderReloadObserver mCallLogContentObserver;
	private LoaderReloadObserver mContactsContentObserver;
	/**
	 * Set when an avatar pass is queued and cleared when the pass runs or when a fling cancels it;
	 * other code reads it through isPendingUpdate.
	 */
	private boolean mPendingAvatarsUpdate;
	/**
	 * Runs avatar passes on the looper of the thread that created the activity. Only message what
	 * 1 is used, and each new request removes the queued one first, so at most one pass waits.
	 */
	private final Handler mScrollHandler = new AvatarUpdateHandler();
	/**
	 * The last scroll state that ScrollListener reported; it starts as idle.
	 */
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * One of Calls.INCOMING_TYPE, OUTGOING_TYPE or MISSED_TYPE, read from the intent. It picks the
	 * query, the title, the dialog text and which log is cleared; any other value sets no title,
	 * no dialog text and clears nothing.
	 */
	private int mActivityType;
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public final void onItemClick(AdapterView<?> l, View v, int position, long arg3)
		{
			try
			{
				final CallLogListActivity activity = CallLogListActivity.this;
				// The row's entry comes from the ViewHolder kept in the view's tag. Any exception
				// here, for example from a view without such a tag, is only printed, and no screen
				// opens.
				CallLogEntry entry = ((CallLogAdapter.ViewHolder)v.getTag()).entry;
				
				Intent intent = new Intent(activity, SingleCallActivity.class);
				
				intent.putExtra(SingleCallActivity.EXTRA_CALL_ID, entry.callId);
			
				// A null or empty name leaves the name extra out instead of sending an empty
				// string.
				boolean hasName = entry.name != null && !entry.name.equals("") ? true : false;
				
				if(hasName)
					intent.putExtra(SingleCallActivity.EXTRA_CONTACT_NAME, entry.name);
				
				intent.putExtra(SingleCallActivity.EXTRA_CONTACT_NUMBER, entry.number);
				// Both a formatted display string and the raw date value are sent.
				intent.putExtra(SingleCallActivity.EXTRA_CALL_DATE, (String) DateUtils.getRelativeDateTimeString(entry.context, entry.date, 0L, 172800000L, 524416));
				intent.putExtra(SingleCallActivity.EXTRA_ORIGINAL_CALL_DATE, entry.date);
				intent.putExtra(SingleCallActivity.EXTRA_CONTACT_ID, entry.contactId);
				intent.putExtra(SingleCallActivity.EXTRA_STARRED, entry.starred);

				// The list type is passed on under the same extra key that onCreate reads.
				intent.putExtra("pt.fraunhofer.homesmartcompanion.activityExtra", mActivityType);
				activity.startActivity(intent);
			}
			catch(Exception e)
			{ e.printStackTrace(); }

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(2132672558);
		
		// Without the type extra the activity finishes at once, and none of the setup below runs.
		if(this.getIntent().hasExtra("pt.fraunhofer.homesmartcompanion.activityExtra"))
		{
			// Get the current activity type (int) ...
			mActivityType = getIntent().getIntExtra("pt.fraunhofer.homesmartcompanion.activityExtra", -1);

			mLoaderCallbacks = this;
			mIsFinishing = false;
			mListView = (ListView) findViewById(2131296906);
			mListView.setOnKeyListener(null);
			// The scroll and touch listeners together decide when avatar passes run.
			mListView.setOnScrollListener(new CallLogListActivity.ScrollListener());
			mListView.setOnTouchListener(new CallLogListActivity.ListTouchListener());
			mListView.setOnItemClickListener(mItemClickListener);

			LayoutInflater layoutinflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Two separate copies of one layout are inflated, because a view can have only one
			// parent; one copy becomes the header and the other the footer.
			FrameLayout framelayout = (FrameLayout)layoutinflater.inflate(2132672676, mListView, false);
			FrameLayout framelayout1 = (FrameLayout)layoutinflater.inflate(2132672676, mListView, false);
			mListView.addHeaderView(framelayout, null, true);
			mListView.addFooterView(framelayout1, null, true);
			mCallLogAdapter = new CallLogAdapter(this);

			mListView.setAdapter(mCallLogAdapter);
			// Missed-call marks are cleared as soon as the list opens, before it loads.
			notifyLauncherGrid();
			setTitle();
		}
		else
		{ this.finish(); }
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// restartLoader is used rather than initLoader, so every start runs a fresh query even if
		// a loader with id 1 already exists.
		getSupportLoaderManager().restartLoader(1, null, this);
		// Observers live only between onStart and onStop. Changes made while the activity is
		// stopped cause no reload, but the next onStart reloads anyway.
		registerContentObservers();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		unregisterContentObservers();
	}
	
	@Override
	public void onBackPressed()
	{ onBack(); }
	
	public void onBackButtonClick(View v)
	{ onBack(); }
	
	private void onBack()
	{
		Intent main = new Intent(this, CallLogMenuActivity.class);
		// CLEAR_TOP reuses an existing menu instance and drops the activities above it, instead of
		// stacking a new menu on top.
		main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(main);
		finish();
	}

	/**
	 * Based on the type of activity that this list belongs to
	 * we choose to update accordingly.
	 * Right now only the Missed call type is supported.
	 * Since the Launcher Grid caches the unchecked missed calls
	 * we need to update the cache so that if we check them <b>NOW</b>
	 * the launcher dont show wrong values.
	 */
	@SuppressLint("InlinedApi")
	private void notifyLauncherGrid()
	{
		// Only the missed-call list clears anything; every other type returns at once.
		if(this.mActivityType != Calls.MISSED_TYPE)
			return;

		// ok get the calls app of the launcher ...
		AppFacade launcherGrid = SmartCompanionApplication.getAppsHolder().findApp(Integer.valueOf(AppIds.CALLS), true);
		// Then clear its missed-call mark ....
		LauncherButtonsManager.getInstance().resetNotifications(launcherGrid);

		Cursor c = null;
		// The data
		ContentValues cv = new ContentValues(2);
		// Setting NEW to 0 marks the matching rows as seen.
		cv.put(android.provider.CallLog.Calls.NEW, 0);
		final String[] keys = new String[] {
				Calls._ID, Calls.NEW,
				Calls.IS_READ
		};

		// The query only checks whether any unseen missed calls exist, so the update is skipped
		// when there are none. Failures are printed and ignored, and the cursor is closed in
		// finally in every case.
		try
		{
			// Retrieve the data that will be updated ...
			c = this.getContentResolver().query(Calls.CONTENT_URI, keys, Calls.TYPE + " = " + Calls.MISSED_TYPE  + " AND " + Calls.NEW + " = '1'", null, null);
			// If its not empty
			if(c != null && c.getCount() > 0)
				// Update the system database
				this.getContentResolver().update(Calls.CONTENT_URI, cv, Calls.TYPE + " = " + Calls.MISSED_TYPE + " AND " + Calls.NEW + " = '1'", null);
		}
		catch(Exception e)
		{ e.printStackTrace(); }
		finally
		{ if(c != null) c.close(); }

	}

	private void setTitle()
	{
		TextView title = (TextView)findViewById(2131297030);
		String s;
		
		// An unknown type returns before either title is set, so the title view keeps the layout's
		// text.
		switch(mActivityType)
		{
			case Calls.INCOMING_TYPE: s = getString(2132738114); break;
			case Calls.MISSED_TYPE: s = getString(2132738115); break;
			case Calls.OUTGOING_TYPE: s = getString(2132738116); break;
			default: return;
		}
		
		setTitle(s);
		title.setText(s);
	}

	/**
	 * Constructs a selection string for filtering the
	 * types of calls to retrieve
	 * @return the string appropriately constructed
	 */
	private String getSelectionString()
	{
		// The placeholders are bound in order to the values from getSelectionArgs. For incoming,
		// the three OR'd terms take its three values, giving type = 1 OR type = 5 OR type = 6.
		if(mActivityType == Calls.INCOMING_TYPE)
			return android.provider.CallLog.Calls.TYPE + " = ?"
					 			+ " OR type=? OR type=?";
		else
			return android.provider.CallLog.Calls.TYPE + " = ?";
	}

	/**
	 * Constructs a selections string array for filtering the
	 * types of calls to retrieve
	 * @return the array appropriately constructed
	 */
	private String[] getSelectionArgs()
	{
		switch(mActivityType)
		{
			case Calls.INCOMING_TYPE: return new String[] { "1", "5", "6" };
			case Calls.OUTGOING_TYPE: return new String[] { "2" };
			case Calls.MISSED_TYPE: return new String[] { "3" };
			default: return null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode)
		{
			// Request 2 is the clear-log confirmation started by onActionButtonClick; only an OK
			// answer clears the log.
			case 2:
				if(resultCode == Activity.RESULT_OK)
					clearSelectedCallLogs();
			break;

			// A result with request code 1 and OK closes this list.
			case 1:
				if(resultCode == Activity.RESULT_OK)
					finish();
			break;
		}
	}

	private void showEmptyCallLog()
	{
		// Hides the list and the view whose click asks to clear the log, and shows a third view in
		// their place.
		findViewById(2131296906).setVisibility(View.GONE);
		findViewById(2131296462).setVisibility(View.GONE);
		findViewById(2131296559).setVisibility(View.VISIBLE);
	}

	private void registerContentObservers()
	{
		// Each observer gets its own new Handler, so onChange runs on this thread's looper. New
		// observers are made on every start to match the unregistration in onStop.
		mCallLogContentObserver = new LoaderReloadObserver(new Handler());
		// Passing true also reports changes under descendant URIs, such as a single call row.
		getApplicationContext().getContentResolver().registerContentObserver(Calls.CONTENT_URI, true, mCallLogContentObserver);
		mContactsContentObserver = new LoaderReloadObserver(new Handler());
		getApplicationContext().getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, mContactsContentObserver);
	}

	private void unregisterContentObservers()
	{
		getApplicationContext().getContentResolver().unregisterContentObserver(mCallLogContentObserver);
		getApplicationContext().getContentResolver().unregisterContentObserver(mContactsContentObserver);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1)
	{
		// The selection and its arguments both follow mActivityType, and rows come back in the
		// provider's default sort order.
		return new CursorLoader(this.getApplicationContext(), Calls.CONTENT_URI, PROJECTION,
				getSelectionString(), getSelectionArgs(), Calls.DEFAULT_SORT_ORDER);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// The adapter receives the cursor before the emptiness check. moveToFirst returns false
		// when there are zero rows, and that switches the screen to the empty view.
		mCallLogAdapter.setCursor(cursor);
		if(!cursor.moveToFirst())
			showEmptyCallLog();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{ mCallLogAdapter.setCursor(null); }

	public int getScrollState()
	{ return mScrollState; }

	public boolean isPendingUpdate()
	{ return mPendingAvatarsUpdate; }

	private void updateAvatars()
	{
		mPendingAvatarsUpdate = false;
		ListView listview = mListView;
		// Counts the children on screen, for example first visible 3 and last visible 9 give 7.
		// Each holder flagged needsAvatarUpdate gets the contact photo and its star, then has its
		// flag cleared so later passes skip it.
		int i = (listview.getLastVisiblePosition() - listview.getFirstVisiblePosition()) + 1;
		for(int j = 0; j < i; j++)
		{
			View view = listview.getChildAt(j);
			CallLogAdapter.ViewHolder viewholder = (CallLogAdapter.ViewHolder)view.getTag();
			if(viewholder != null && viewholder.needsAvatarUpdate)
			{
				ImageView imageview = viewholder.avatarView;

				CallLogEntry calllogentry = viewholder.entry;
				Drawable photo = ContactsProviderUtils.getContactPhoto(this.getApplicationContext(), calllogentry.contactId);
				calllogentry.avatar = photo;

				// A null photo leaves hasAvatar unchanged, but the image view is still set to
				// null.
				if(photo != null)
					calllogentry.hasAvatar = true;

				imageview.setImageDrawable(calllogentry.avatar);
				imageview.setVisibility(View.VISIBLE);
				int star = calllogentry.starred ? View.VISIBLE : View.INVISIBLE;
				viewholder.starView.setVisibility(star);
				viewholder.needsAvatarUpdate = false;
			}
		}

		// Asks the list to redraw once, after all rows in the pass are updated.
		listview.invalidate();
	}

	private void postUpdateAvatars()
	{
		Handler handler = mScrollHandler;
		// Removing queued what-1 messages drops any earlier request, so only this pass waits.
		// Unlike the fling path, this path sends with no delay.
		Message message = handler.obtainMessage(1, this);
		handler.removeMessages(1);
		mPendingAvatarsUpdate = true;
		handler.sendMessage(message);
	}

	final class ListTouchListener
		implements android.view.View.OnTouchListener
	{
		private CallLogListActivity activity;

		@Override
		public final boolean onTouch(View arg0, MotionEvent arg1)
		{
			int i = arg1.getAction();
			// ACTION_UP and ACTION_CANCEL count as the finger lifting; avatars load at once unless
			// the list is flinging.
			activity.mFingerUp = i == MotionEvent.ACTION_UP || i == MotionEvent.ACTION_CANCEL;
			if(activity.mFingerUp && activity.mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				activity.postUpdateAvatars();
			// Returning false lets the list still handle the touch itself for scrolling and
			// clicks.
			return false;
		}

		private ListTouchListener()
		{ activity = CallLogListActivity.this; }
	}

	/**
	 * The activity to update travels in message.obj, so the handler holds no reference to it
	 * between messages.
	 */
	static final class AvatarUpdateHandler extends Handler
	{
		@Override
        public final void handleMessage(Message message)
		{
			switch(message.what)
			{
				case 1: ((CallLogListActivity)message.obj).updateAvatars();  break;
			}

		}

		private AvatarUpdateHandler()
		{}
	}

	final class ScrollListener
		implements android.widget.AbsListView.OnScrollListener
	{
		private CallLogListActivity activity;

		/**
		 * Left empty; only changes of scroll state matter here.
		 */
		@Override
		public final void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
		{}

		@Override
		public final void onScrollStateChanged(AbsListView arg0, int arg1) {
			int scrollState = activity.mScrollState;
			// Leaving the fling state schedules an avatar pass, at once if the finger is up and
			// after 100 ms otherwise; entering it cancels any pending pass.
			if(scrollState == SCROLL_STATE_FLING && arg1 != SCROLL_STATE_FLING)
			{
				Handler handler = activity.mScrollHandler;
				Message message = handler.obtainMessage(1, activity);
				handler.removeMessages(1);
				long delay;
				if(activity.mFingerUp)
					delay = 0L;
				else
					delay = 100L;
				handler.sendMessageDelayed(message, delay);
				activity.mPendingAvatarsUpdate = true;
			}
			else
			{
				// Entering a fling drops the flag and any queued pass, so no photos load while the
				// list moves fast.
				if(arg1 == SCROLL_STATE_FLING)
				{
					activity.mPendingAvatarsUpdate = false;
					activity.mScrollHandler.removeMessages(1);
				}
			}
			// The new state is stored only after the comparison above, which needs the previous
			// state.
			activity.mScrollState = arg1;

		}

		private ScrollListener()
		{ activity = CallLogListActivity.this; }
	}

	final class LoaderReloadObserver extends ContentObserver {

		private CallLogListActivity activity;

		public LoaderReloadObserver(Handler handler)
		{
			super(handler);
			activity = CallLogListActivity.this;
		}

		@Override
		public final boolean deliverSelfNotifications()
		{ return true; }

		@Override
		public final void onChange(boolean flag)
		{
			super.onChange(flag);
			if (!activity.mIsFinishing)
				activity.getSupportLoaderManager().restartLoader(1, null, activity.mLoaderCallbacks);
		}

	}

	public void onActionButtonClick(View view)
	{
		if(view.getId() == 2131296462)
		{
			Intent confirmWarning = new Intent(this, QuestionDialogActivity.class);
			// The dialog's message follows the list type, and the answer returns to
			// onActivityResult as request 2.
			switch(mActivityType)
			{
				case Calls.MISSED_TYPE:
					confirmWarning.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, 2132738165);
				break;
				case Calls.OUTGOING_TYPE:
					confirmWarning.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, 2132738164);
				break;
				case Calls.INCOMING_TYPE:
					confirmWarning.putExtra(QuestionDialogActivity.EXTRA_MESSAGE, 2132738166);
				break;
			}
			confirmWarning.putExtra(QuestionDialogActivity.EXTRA_TYPE_KEY, 1);
			confirmWarning.putExtra(QuestionDialogActivity.EXTRA_ICON, 2132344847);
			startActivityForResult(confirmWarning, 2);
		}
	}

	private void clearSelectedCallLogs()
	{
		// Each type clears only its own kind of call log through CallLogCleaner; an unknown type
		// clears nothing.
		switch(mActivityType)
		{
			case Calls.MISSED_TYPE:
				CallLogCleaner.clearMissedCalls(this);
			break;
			case Calls.OUTGOING_TYPE:
				CallLogCleaner.clearPlacedCalls(this);
			break;
			case Calls.INCOMING_TYPE:
				CallLogCleaner.clearReceivedCalls(this);
			break;
		}
	}

}
