/*
 * Shows a full-screen questionnaire reminder and hands its button taps to a ReminderPresenter,
 * which calls back through the ReminderView methods to raise the alert, fill in the title, icon
 * and buttons, or navigate. onCreate reads the notification id, the notification time and the
 * questionnaire id from the launch extras that createIntent writes. Without extras it finishes at
 * once and leaves presenter null, so later lifecycle callbacks check for that. A postponed
 * reminder comes back by posting a delayed runnable that calls createIntent with the same three
 * values. The alert started through the shared QuestionnaireService is stopped on every button tap
 * and in the guarded part of onStop.
 */
package pt.fraunhofer.questionnaires.ui.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.domain.utils.GeneralUtils;
import pt.fraunhofer.questionnaires.R;
import pt.fraunhofer.questionnaires.domain.IQuestionnaire;
import pt.fraunhofer.questionnaires.domain.QuestionnaireService;
import pt.fraunhofer.questionnaires.QuestionnaireController;
import pt.fraunhofer.questionnaires.ui.questionnaire.QuestionnaireActivity;
import pt.fraunhofer.smartcompanion.lib.activities.NotificationActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class NotificationQuestionnaireActivity extends NotificationActivity implements ReminderView
{

	private static final String TAG = NotificationQuestionnaireActivity.class.getSimpleName();
	/**
	 * Each key starts with this class's simple name, so its extras cannot clash with keys built
	 * the same way by other classes.
	 */
	public static final String EXTRA_ID = TAG + ".ID";
	public static final String EXTRA_DATE = TAG + ".DATE";
	public static final String EXTRA_QUESTIONNAIRE = TAG + ".QUESTIONNAIRE";

	private ReminderPresenter presenter;
	private QuestionnaireService session;
	/**
	 * Becomes true the first time the window gains focus and never goes back to false, so onStop
	 * can tell a reminder that was actually shown from one stopped before it appeared.
	 */
	private boolean hasFocus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		if(extras == null)
		{
			AppLog.logErrorWithTag(TAG, "Activity called without sending extras");
			finish();
			return;
		}

		session = QuestionnaireController.getInstance().getFacade();

		// This fills the base class field that setTime and onRefresh read; Bundle.getLong returns
		// 0 when the key is absent.
		notificationTime = extras.getLong(EXTRA_DATE);
		String questionnaireId = extras.getString(EXTRA_QUESTIONNAIRE);
		long notificationId = extras.getLong(EXTRA_ID);
		// The constructor calls straight back into this activity, through openStatusScreen or
		// startAlert, and both use session, so session has to be assigned before this line.
		presenter = new ReminderPresenter(
			this,
			QuestionnaireController.getInstance().getDataSource(),
			QuestionnaireController.getInstance().getFacade(),
			questionnaireId,
			notificationTime,
			notificationId
		);
	}

	@Override
	public void startAlert()
	{
		session.startAlert(getApplicationContext());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if(!this.hasFocus && hasFocus)
		{
			this.hasFocus = true;
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Nothing was set up when the activity was started without extras
		if(presenter == null)
		{
			return;
		}

		// Only act once the notification has been shown or the activity is closing
		if(!isFinishing() && !hasFocus)
		{
			return;
		}

		// onTimeout postpones only when no button was chosen; postponing runs remindLater, which
		// schedules a relaunch in 10 minutes and finishes this activity.
		presenter.onTimeout();
		session.stopAlert();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(presenter != null)
		{
			presenter.cancelTimer();
		}
	}

	@Override
	public void showTitle(String title)
	{
		setMessage(title);
		showReminderHeader();
	}

	public void showReminderHeader()
	{
		setTitleText(getString(R.string.questionnaire_reminder));
		setIconResource(R.drawable.ic_questionmark);
		setTime(notificationTime);
	}

	@Override
	public void openStatusScreen()
	{
		startActivity(session.createStatusIntent(this));
		finish();
	}

	@Override
	public void openQuestionnaire(String id)
	{
		startActivity(QuestionnaireActivity.intentForId(this, id));
	}

	@Override
	public void remindLater(final long notificationId, final String questionnaireId, final long date)
	{
		// new Handler() binds to the calling thread's looper, which here is the main thread
		// because onStop and button taps run there; the posted runnable keeps the activity as its
		// context and still fires after this activity has finished.
		final Context activity = this;
		Handler postponeHandler = new Handler();
		postponeHandler.postDelayed(
			new Runnable()
			{
				@Override
				public void run()
				{
					startActivity(NotificationQuestionnaireActivity.createIntent(activity, notificationId, date, questionnaireId));
				}
			},
			TimeUnit.MINUTES.toMillis(10));
		// The current screen closes right away, and the reminder comes back only through the
		// delayed relaunch.
		closeNotification();
	}

	@Override
	public void loadQuestionnaireIcon(IQuestionnaire questionnaire)
	{
		questionnaire.loadIcon(this);
	}

	@Override
	public void finishView()
	{
		finish();
	}

	@Override
	public void showConfirmButton()
	{
		setConfirmButton(getString(R.string.answer_questionnaire), ContextCompat.getDrawable(this, R.drawable.ic_check));
	}

	@Override
	public void showPostponeButton()
	{
		setNeutralButton(getString(R.string.option_postpone), ContextCompat.getDrawable(this, R.drawable.ic_history));
	}

	@Override
	public void showDismissButton()
	{
		setCancelButton(getString(R.string.option_dismiss), ContextCompat.getDrawable(this, R.drawable.ic_cross));
	}

	@Override
	public void onActionButtonClick(View v)
	{
		// The alert is silenced before dispatch, so a tap on any of the three buttons stops it; a
		// view whose id matches none of them reaches no presenter method.
		session.stopAlert();

		int viewId = v.getId();

		if(viewId == R.id.confirmation_button)
		{
			presenter.onConfirm();
		}
		else if(viewId == R.id.neutral_button)
		{
			presenter.postpone();
		}
		else if(viewId == R.id.cancel_button)
		{
			presenter.dismiss();
		}
	}

	@Override
	public void onRefresh()
	{
		long now = Calendar.getInstance().getTimeInMillis();

		// The base class calls this every 10 seconds. Example: notified at 10:00 and now 10:05
		// gives 300000 ms ≥ 60000, so "time since" is shown; notified at 10:05 and now 10:00 gives
		// "time until"; within one minute either way the warning is hidden.
		if(now - notificationTime >= 60000L)
		{
			setTimeWarning(GeneralUtils.RelativeTime.getTimeSince(getApplicationContext(), notificationTime));
		}
		else if(notificationTime - now >= 60000L)
		{
			setTimeWarning(GeneralUtils.RelativeTime.getTimeUntil(getApplicationContext(), notificationTime));
		}
		else
		{
			hideTimeWarning();
		}
	}

	public static Intent createIntent(Context context, long notificationId, long date, String questionnaireId)
	{
		// The intent comes from the agenda facade with FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, and the
		// extras added below use the same keys onCreate reads.
		Intent intent = AgendaDependencies.getInstance()
			.getAgendaFacade()
			.createActivityIntent(context,
				NotificationQuestionnaireActivity.class,
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
			);
		intent.putExtra(EXTRA_ID, notificationId);
		intent.putExtra(EXTRA_DATE, date);
		intent.putExtra(EXTRA_QUESTIONNAIRE, questionnaireId);
		return intent;
	}
}
