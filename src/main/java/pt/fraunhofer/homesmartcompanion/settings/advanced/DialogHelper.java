/*
 * Builds and shows the small dialogs used on settings screens: a numeric text prompt, a date
 * picker, a single-choice list and a confirmation screen started as an activity. The first three
 * report the user's choice through a one-method callback interface. Each of those callbacks may be
 * null, in which case the choice is dropped. The confirmation screen's result instead reaches the
 * calling activity's onActivityResult under the request code CONFIRM_CHANGES.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;

import o.oU;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.datatype.IDate;

public class DialogHelper {

    /**
     * Request code used by popSettingsConfirmationDialog. Compare against it in onActivityResult
     * to recognise the confirmation result.
     */
    public static final int CONFIRM_CHANGES = 1;

    /**
     * The OK button passes the field's raw text to the callback, unparsed and possibly empty.
     * Cancel just closes the dialog without calling back.
     */
    public static void numberPopup(Context context, String title, String currValue, final OnClickOkNumberPopup onClickOkNumberPopup){

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        final EditText input = new EditText(context);
        input.setInputType(2);
        input.setText(currValue);

        builder.setView(input);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final String string = String.valueOf(input.getText());

                if (onClickOkNumberPopup != null) {
                    onClickOkNumberPopup.onClickOk(string);
                }
            }

        });
        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog alert = builder.create();
        // Asks for the soft keyboard to appear with the dialog. It is set before show so that it
        // applies when the window opens.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        alert.show();
    }

    /**
     * initialDate must not be null, because its fields are read while the dialog is built.
     * Example: an initial month of 3 opens the picker at index 2, and picking that month reports 3
     * back.
     */
    public static void selectDate(Context context, IDate initialDate, String title, final OnClickOkSelectDate onClickOkSelectDate){

        //month has to be -1 because the date select dialog starts the months on 0 and the interface starts them on 1
        Dialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                //month has to be +1 because the date select dialog starts the months on 0 and the interface starts them on 1
                if (onClickOkSelectDate != null) {
                    onClickOkSelectDate.onClickOk(year, month + 1, dayOfMonth);
                }
            }
        }, initialDate.getYear(), initialDate.getMonth() - 1, initialDate.getDay());
        datePickerDialog.setTitle(title);
        datePickerDialog.show();

    }

    public static AlertDialog selectorPopup(Context context, String[] items, int valueSelected, String title, final OnSelectSelectorPopup onSelectSelectorPopup) {
        return selectorPopup(context, items, valueSelected, title, onSelectSelectorPopup, null /*onCancelListener*/);
    }

    /**
     * Tapping an item reports its index and then dismisses the dialog. Leaving by back or by
     * touching outside calls only onCancelListener, which may be null. The shown dialog is
     * returned so the caller can close it later.
     */
    public static AlertDialog selectorPopup(Context context, String[] items, int valueSelected, String title,
            final OnSelectSelectorPopup onSelectSelectorPopup, DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setSingleChoiceItems(items, valueSelected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (onSelectSelectorPopup != null) {
                    onSelectSelectorPopup.onSelect(which);
                }

                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(onCancelListener);

        builder.setTitle(title);
        final AlertDialog alert = builder.create();
        alert.show();

        return alert;

    }

    public static void popSettingsConfirmationDialog(Activity activity) {

        // The message shown comes from the dialog_confirmation_message string resource and is
        // passed under the key that oU defines.
        Intent intent = new Intent(activity, oU.class);

        intent.putExtra(oU.MESSAGE_KEY, activity.getResources().getString(R.string.dialog_confirmation_message));

        activity.startActivityForResult(intent, CONFIRM_CHANGES);
    }


    public interface OnClickOkSelectTimeInterval{

        void onClickOk(int hourFrom, int minuteFrom, int hourTo, int minuteTo);
    }

    public interface OnClickOkSelectDate{
        void onClickOk(int year, int month, int day);
    }

    public interface OnClickOkNumberPopup{
        void onClickOk(String number);
    }

    public interface OnSelectSelectorPopup{
        void onSelect(int which);
    }
}
