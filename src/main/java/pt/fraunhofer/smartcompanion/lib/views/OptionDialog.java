/*
 * OptionDialog is an Activity shown as a dim dialog that asks one question and lets the user pick
 * exactly one string from a list of radio buttons. Callers build its launch Intent with one of the
 * createIntent overloads. These reject an empty list and clamp the preselected index. onCreate
 * reads back the same extra keys ("optionList", "optionQuestion", optional "optionQuestionExtra",
 * "optionChecked"), so those keys must stay in step on both sides. Save returns RESULT_OK with the
 * chosen position under "optionChecked"; Back returns RESULT_CANCELED with no data.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class OptionDialog extends FragmentActivity {
	private static final String TAG = OptionDialog.class.getSimpleName();
	private RadioGroup radioGroup;
	/**
	 * Always holds this Activity itself; onBackPressed and the save listener cast it back to
	 * Activity to set the result and finish.
	 */
	private Context activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView; Android refuses feature
		// requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.option_dialog);
		this.activity = this;

		// These extras are the ones written by createIntent, so launching this Activity without
		// that Intent leaves them absent.
		Bundle extras = getIntent().getExtras();
		ArrayList<String> list = extras.getStringArrayList("optionList");
		int checked = extras.getInt("optionChecked");

		// Dim the background behind the dialog
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// dimAmount only has an effect together with FLAG_DIM_BEHIND, added just below.
		params.dimAmount = 0.8f;
		Window window = this.getWindow();
		window.setAttributes(params);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		TextView title = (TextView) findViewById(R.id.label);

		// Whether the key is present, not what it holds, picks the branch: the question and the
		// extra text are joined by two line breaks with the extra in bold, and the result is
		// parsed as HTML; otherwise the question is set as plain text.
		if(getIntent().hasExtra("optionQuestionExtra"))
			title.setText(Html.fromHtml(extras.getString("optionQuestion")
					+ "<br /><br /><b>" + extras.getString("optionQuestionExtra") + "</b>"));
		else
			title.setText(extras.getString("optionQuestion"));

		FlatButton saveButton = (FlatButton) findViewById(R.id.save);
		saveButton.setOnClickListener(saveClickListener);

		// Must run after radioGroup is looked up, because addOption adds each button to it.
		addOptions(list, checked);
	}

	private void addOptions(List<String> options, int checked) {

		// Buttons are added in list order, so a child's position in the group equals its list
		// index; e.g. ["A","B","C"] with checked 1 leaves only "B" checked.
		for (int i = 0; i < options.size(); i++) {
			String option = options.get(i);
			boolean check = (i == checked);

			addOption(option, check);
		}
	}

	private void addOption(final String label, final boolean check) {

		FlatRadioButton radioButton = new FlatRadioButton(this);
		radioButton.setText(label);
		// The button is added to the group before being checked, so getCheckedRadioButtonId in the
		// save listener reports this button.
		radioGroup.addView(radioButton);
		radioButton.setChecked(check);
	}

	@Override
	public void onBackPressed() {
		((Activity) activity).setResult(Activity.RESULT_CANCELED);
		((Activity) activity).finish();
	}

	/// The required elements
	// - List of Strings representing the options
	// - String for the question
	// - Picker default item index
	public static Intent createIntent(Context context, ArrayList<String> optionList, String question, int checkedIndex) {
		// An empty list is logged and yields null, so callers must check the result before
		// starting it. An out-of-range index falls back to the first option: with 3 options, 5 or
		// -1 both become 0.
		if (optionList.size() == 0) {
			AppLog.logErrorWithTag(TAG, "List size cannot be zero.");
			return null;
		}

		if (checkedIndex < 0 || checkedIndex >= optionList.size())
			checkedIndex = 0;

		Intent intent = new Intent(context, OptionDialog.class);
		intent.putStringArrayListExtra("optionList", optionList);
		intent.putExtra("optionQuestion", question);
		intent.putExtra("optionChecked", checkedIndex);

		return intent;
	}

	/**
	 * Same checks and extras as the other overload, plus questionExtra, which onCreate shows in
	 * bold under the question.
	 */
	public static Intent createIntent(Context context, ArrayList<String> optionList, String question, String questionExtra, int checkedIndex) {
		if (optionList.size() == 0) {
			AppLog.logErrorWithTag(TAG, "List size cannot be zero.");
			return null;
		}

		if (checkedIndex < 0 || checkedIndex >= optionList.size())
			checkedIndex = 0;

		Intent intent = new Intent(context, OptionDialog.class);
		intent.putStringArrayListExtra("optionList", optionList);
		intent.putExtra("optionQuestion", question);
		// The key is stored whenever this overload is used, and that alone makes onCreate take the
		// HTML title branch.
		intent.putExtra("optionQuestionExtra", questionExtra);
		intent.putExtra("optionChecked", checkedIndex);

		return intent;
	}

	/**
	 * Turns the checked button's view id into its position among radioGroup's children. Because
	 * addOptions adds options in list order, that position is the index into the original
	 * optionList, and it is returned to the caller under the same "optionChecked" key used on the
	 * way in.
	 */
	private View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			int radioButtonID = radioGroup.getCheckedRadioButtonId();
			FlatRadioButton item = (FlatRadioButton) findViewById(radioButtonID);
			int itemIndex = radioGroup.indexOfChild(item);

			intent.putExtra("optionChecked", itemIndex);
			((Activity) activity).setResult(Activity.RESULT_OK, intent);
			((Activity) activity).finish();
		}
	};
}
