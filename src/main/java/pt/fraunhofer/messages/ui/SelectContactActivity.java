/*
 * Offers two ways to pick a message recipient: typing a number in InsertNumberActivity or choosing
 * one from MessagesContactListActivity. onActionButtonClick chooses the path from the clicked view
 * id, and both the back view and the Back key just finish this screen.
 */
package pt.fraunhofer.messages.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import pt.fraunhofer.homesmartcompanion.R;

public class SelectContactActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_fragment_selectcontactinput);
    }

    public void onActionButtonClick(View view) {
        // Ids not listed fall through with no action.
        switch (view.getId()) {
            case R.id.back:
                finishScreen();
                break;
            case R.id.container_first_option:
                openInsertNumber();
                break;
            case R.id.container_second_option:
                openMessagesContactList();
                break;
        }
    }

    private void openInsertNumber() {
        Intent i = new Intent(this, InsertNumberActivity.class);
        // The validation reference 4 is handed on to InsertNumberActivity under this key.
        i.putExtra("pt.fraunhofer.smartcompanion.libvalidation.VALIDATION_REF_EXTRA", 4);
        startActivity(i);
    }

    private void openMessagesContactList() {
        // Reuses the intent that opened this screen, so any extras it carries reach the contact
        // list; only its target class changes.
        Intent i = getIntent();
        i.setClass(this, MessagesContactListActivity.class);
        startActivity(i);
    }

    private void finishScreen() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finishScreen();
    }
}
