/*
 * Drives one reminder. On construction it either opens the status screen for the id "MY_STATUS",
 * or starts the alert and loads the questionnaire off the main thread, filling the view once
 * loading completes. Each user choice marks the reminder answered and records a postpone or a
 * reject on a result taken from the QuestionnaireDataSource. onTimeout postpones only when none of
 * these has run yet.
 */
package pt.fraunhofer.questionnaires.ui.reminder;

import android.os.AsyncTask;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.questionnaires.domain.IQuestionnaire;
import pt.fraunhofer.questionnaires.domain.QuestionnaireDataSource;
import pt.fraunhofer.questionnaires.domain.QuestionnaireService;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class ReminderPresenter
{

	/**
	 * Three minutes, which is 180000 ms; it is the starting value of remainingTime.
	 */
	private static final long TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(3);
	private static final String TAG = "b";
	private final QuestionnaireDataSource repository;
	private final QuestionnaireService session;
	private final String questionnaireId;
	private final long date;
	private final long notificationId;
	private Timer timer;
	private IQuestionnaire questionnaire;
	/**
	 * Set by onConfirm, postpone and dismiss; once it is true, onTimeout does nothing, so a
	 * reminder the user has already answered is not postponed again when the screen stops.
	 */
	private boolean answered = false;
	private final ReminderView view;
	private long remainingTime;

	public ReminderPresenter(ReminderView view, QuestionnaireDataSource repository, QuestionnaireService session, String questionnaireId, long date, long notificationId)
	{
		this.view = view;
		this.repository = repository;
		this.session = session;
		this.questionnaireId = questionnaireId;
		this.date = date;
		this.notificationId = notificationId;
		this.remainingTime = TIMEOUT_MILLIS;

		// equals is called on the id itself, so a null questionnaire id throws here.
		if(this.questionnaireId.equals("MY_STATUS"))
		{
			this.view.openStatusScreen();
		}
		else
		{
			this.view.startAlert();

			// Running on THREAD_POOL_EXECUTOR lets the load proceed in parallel instead of waiting
			// in the default serial AsyncTask queue.
			new QuestionnaireLoadTask(this.questionnaireId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void onTimeout()
	{
		if(!answered)
		{
			postpone();
		}
	}

	private class QuestionnaireLoadTask extends AsyncTask<Void, Void, Boolean>
	{

		private final String requestedId;

		public QuestionnaireLoadTask(String id)
		{
			this.requestedId = id;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// The result goes into the presenter's shared field, so that postpone and dismiss can
			// later pass it to getResult.
			questionnaire = repository.getQuestionnaire(requestedId);
			return questionnaire != null;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			onLoaded(success);
		}

		protected void onLoaded(Boolean success)
		{
			// When the questionnaire is not found, the failure is only logged, and no title or
			// buttons are shown.
			if(!success)
			{
				AppLog.logErrorWithTag(TAG, "Did not find the questionnaire requested: " + requestedId);
				return;
			}
			view.loadQuestionnaireIcon(questionnaire);
			view.showTitle(questionnaire.getTitle());
			view.showConfirmButton();
			view.showPostponeButton();
			view.showDismissButton();
		}

	}

	public void cancelTimer()
	{
		if(timer != null)
		{
			// Cancelling, purging and clearing the reference makes any later call a no-op.
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	public void onConfirm()
	{
		answered = true;

		// Only an id exactly equal to "MY_STATUS" goes to the status screen.
		if(questionnaireId.equals("MY_STATUS"))
		{
			view.openStatusScreen();
		}
		else
		{
			view.openQuestionnaire(questionnaireId);
		}

		view.finishView();
	}

	public void postpone()
	{
		// For "MY_STATUS" the last stored result under that id is postponed; otherwise it is the
		// result of the loaded questionnaire. The view is then asked to remind again with the same
		// ids and date.
		this.answered = true;

		(questionnaireId.equals("MY_STATUS")
			? repository.getLastResult("MY_STATUS")
			: repository.getResult(questionnaire)).postpone();

		view.remindLater(notificationId, questionnaireId, date);
	}

	public void dismiss()
	{
		// The same result lookup as postpone applies, but the result is rejected and the view
		// closes without scheduling anything.
		this.answered = true;

		(questionnaireId.equals("MY_STATUS")
			? repository.getLastResult("MY_STATUS")
			: repository.getResult(questionnaire)).reject();

		view.finishView();
	}
}
