/*
 * Shows the list of conversations, opens a conversation on tap, and offers a selection mode in
 * which tapped conversations are collected by thread id and deleted after a confirmation dialog.
 * The list loads asynchronously: onStart and adapter data changes start a query through
 * ListQueryHandler, whose callback swaps the adapter cursor, restores the scroll position and
 * shows the action button only when rows exist. selectionMode, selectedIds and the list's click
 * listener change together on entering or leaving selection mode. onStop cancels the query,
 * unbinds visible rows and closes the cursor.
 */
package pt.fraunhofer.messages.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.messages.adapter.ConversationListAdapter;
import pt.fraunhofer.messages.data.ContactEntry;
import pt.fraunhofer.messages.data.Conversation;
import pt.fraunhofer.messages.helpers.ErrorReporter;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatRoundButton;

public class MainActivity extends FragmentActivity {

  private static final String TAG = "MainActivity";

  /**
   * First visible position and its pixel offset; the query callback restores them unless
   * firstTimeHere is set.
   */
  private int listViewIndex = 0;
  private int listViewTop = 0;
  private boolean firstTimeHere = true;
  /**
   * Set in onStart so that only the first list result after each start also asks for folder
   * statistics.
   */
  private boolean startupPending;
  private boolean selectionMode = false;

  private ListQueryHandler queryHandler;
  private ConversationListAdapter adapter;
  /**
   * Thread ids picked in selection mode; null until selection mode is first entered.
   */
  private Set<Long> selectedIds;

  @BindView(R.id.scrolling_list) ListView mListView;
  @BindView(R.id.activity_header) ActivityHeader mHeader;
  @BindView(R.id.no_message_text) TextView mEmptyText;
  @BindView(R.id.new_message) FlatButton mNewMessageBtn;
  @BindView(R.id.confirm_delete) FlatButton mConfirmDeleteBtn;
  @BindView(R.id.action) FlatRoundButton mActionBtn;

  /**
   * Listens for content changes and requeries the conversation list
   */
  private final ConversationListAdapter.DataChangedListener contentChangeListener =
    new ConversationListAdapter.DataChangedListener() {
      @Override
      public void onDataSetChanged() {
        AppLog.logDebugWithTag(TAG, "#onDataSetChanged");
        // Any change the adapter reports reloads the whole list rather than single rows.
        startAsyncQuery();
      }
    };

  /**
   * Listens for clicks on each list item
   */
  private final OnItemClickListener itemClickListener = new OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (view instanceof ConversationListItem) {
        Cursor cursor = (Cursor) mListView.getItemAtPosition(position);
        // The Conversation is rebuilt from the cursor at the tapped position rather than taken
        // from the row view.
        Conversation conv = Conversation.getConversation(MainActivity.this, cursor);
        long conversationId = conv.getThreadId();

        List<ContactEntry> contacts = conv.getRecipients();
        ContactEntry contact = contacts.isEmpty() ? null : contacts.get(0);

        String name = null;
        String number = null;
        // A conversation with no recipient opens with the private-number label and a null address.
        if (contact == null) {
          name = getString(R.string.private_number);
        } else {
          name = contact.getName();
          number = contact.getNumber();
        }

        openMessageList(conversationId, name, number);
      }
    }
  };

  /**
   * Listens for item clicks while in selection mode
   */
  private final OnItemClickListener selectionClickListener = new OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (view instanceof ConversationListItem) {
        ConversationListItem conversationListItem = (ConversationListItem) view;
        // The row is toggled first, then selectedIds mirrors it: the id is removed if present and
        // added otherwise, so a second tap deselects.
        conversationListItem.toggle();

        long conversationId = conversationListItem.getConversation().getThreadId();
        if (selectedIds.contains(conversationId)) {
          selectedIds.remove(conversationId);
        } else {
          selectedIds.add(conversationId);
        }
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppLog.logDebugWithTag(TAG, "#onCreate");
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.messages_fragment_conversationlist);

    Intent intent = getIntent();

    ButterKnife.bind(this);
    LauncherHelper.applyStandardStatusBar(this);

    // These keys match the ones openMessageList writes; without extras the list starts at the top.
    firstTimeHere = intent.getBooleanExtra("pt.fraunhofer.CONVERSATION_LIST_FIRST_TIME_HERE",
      true);
    listViewIndex = intent.getIntExtra("pt.fraunhofer.CONVERSATION_LISTVIEW_INDEX", 0);
    listViewTop = intent.getIntExtra("pt.fraunhofer.CONVERSATION_LISTVIEW_TOP", 0);

    // The handler holds the activity only weakly, so a pending query does not keep a finished
    // activity reachable.
    queryHandler = new ListQueryHandler(getContentResolver(), this);

    mListView.setOnItemClickListener(itemClickListener);
    mListView.setEmptyView(mEmptyText);
    mHeader.setActionIcon(R.drawable.ic_delete);
    setupAdapter();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    AppLog.logDebugWithTag(TAG, "#onDestroy");
  }

  @Override
  protected void onResume() {
    super.onResume();

    // onPause detaches the listener, so only changes reported while resumed start a requery.
    adapter.setListener(contentChangeListener);
  }

  @Override
  protected void onPause() {
    super.onPause();

    adapter.setListener(null);
  }

  private void setupAdapter() {
    // Starts with no cursor; the first query result supplies one.
    adapter = new ConversationListAdapter(this, null);
    adapter.setListener(contentChangeListener);

    mListView.setAdapter(adapter);
    mListView.setRecyclerListener(adapter);
  }

  @Override
  public void onBackPressed() {
    // In selection mode, back leaves selection mode instead of closing the screen.
    if (selectionMode) {
      actionBtnClick();
    } else {
      super.onBackPressed();
    }
  }

  public void onBackButtonClick(View v) {
    closeScreen();
  }

  private void closeScreen() {
    finish();
  }

  @Override
  protected void onStart() {
    super.onStart();
    AppLog.logDebugWithTag(TAG, "#onStart");
    startupPending = true;
    startAsyncQuery();
    // Contact data is refreshed only when the conversation cache is not loaded.
    if (!Conversation.isLoaded()) ContactEntry.refreshAll();
  }

  @Override
  protected void onStop() {
    super.onStop();
    AppLog.logDebugWithTag(TAG, "#onStop");
    // Order: cancel any pending list query, unregister every visible row from contact updates,
    // then close and detach the cursor so the adapter holds no closed cursor.
    cancelQuery();
    clearSelectedItems(null);

    Cursor cursor = adapter.getCursor();
    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }
    adapter.changeCursor(null);
  }

  private void startAsyncQuery() {
    Log.d(TAG, "StartAsyncQuery");

    try {
      // Results arrive in ListQueryHandler.onQueryComplete under CONVERS_LIST_TOKEN; if starting
      // throws SQLiteException it is reported and the list keeps its current cursor.
      Conversation.startQueryForAll(queryHandler, ListQueryHandler.CONVERS_LIST_TOKEN);
    } catch (SQLiteException e) {
      ErrorReporter.handleException(e);
    }
  }

  private void cancelQuery() {
    if (queryHandler != null) {
      queryHandler.cancelOperation(ListQueryHandler.CONVERS_LIST_TOKEN);
    }
  }

  /**
   * A null collection unbinds every visible row, otherwise only rows whose thread id is in it;
   * rows not attached to the ListView are not visited.
   */
  private void clearSelectedItems(Collection<Long> conversationIds) {
    ListView lv = mListView;
    int cc = lv.getChildCount();
    for (int i = 0; i < cc; i++) {
      View v = lv.getChildAt(i);
      if (v instanceof ConversationListItem) {
        ConversationListItem item = (ConversationListItem) v;
        if (conversationIds == null) {
          item.unbind();
        } else {
          long id = item.getConversation().getThreadId();
          if (conversationIds.contains(id)) {
            item.unbind();
          }
        }
      }
    }
  }

  @OnClick(R.id.action)
  void actionBtnClick() {
    // The scroll position is saved before the mode switch so the next query result restores it.
    saveScrollPosition();
    toggleSelectionMode();
  }

  @OnClick(R.id.back)
  void backAction() {
    onBackPressed();
  }

  @OnClick(R.id.confirm_delete)
  void confirmMessageDeleteAction() {
    saveScrollPosition();

    // With nothing selected an information dialog opens under request code 1, which
    // onActivityResult ignores; otherwise a question dialog opens under code 0, whose OK result
    // performs the deletion.
    if (selectedIds.isEmpty()) {
      Intent informDialog = new Intent(MainActivity.this, InformDialogActivity.class);
      informDialog.putExtra(InformDialogActivity.EXTRA_MESSAGE,
        getString(R.string.no_selected_messages_text));
      informDialog.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
      MainActivity.this.startActivityForResult(informDialog, 1);
    } else {
      Intent questionDialog = new Intent(MainActivity.this, QuestionDialogActivity.class);
      questionDialog.putExtra(QuestionDialogActivity.EXTRA_MESSAGE,
        getString(R.string.make_sure_conversation_delete));
      questionDialog.putExtra(QuestionDialogActivity.EXTRA_TYPE_KEY, 1);
      questionDialog.putExtra(QuestionDialogActivity.EXTRA_ICON, R.drawable.ic_delete_large);
      MainActivity.this.startActivityForResult(questionDialog, 0);
    }
  }

  @OnClick(R.id.new_message)
  void launchNewMessageIntent() {
    Intent intent = new Intent(this, SelectContactActivity.class);
    startActivity(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only code 0, the delete confirmation, is handled; after deleting, the toggle leaves
    // selection mode.
    switch (requestCode) {
      case 0:
        if (resultCode == RESULT_OK) {
          deleteSelectedConversations();
          toggleSelectionMode();
        }
        break;
    }
  }

  private void toggleSelectionMode() {
    // Flips the flag and calls the matching routine, which sets the flag again itself.
    selectionMode = !selectionMode;
    if (selectionMode) {
      enterSelectionMode();
    } else {
      exitSelectionMode();
    }
  }

  private void exitSelectionMode() {
    selectionMode = false;
    if (selectedIds != null) {
      selectedIds.clear();
    }
    mListView.setOnItemClickListener(itemClickListener);
    mConfirmDeleteBtn.setVisibility(View.GONE);
    mNewMessageBtn.setVisibility(View.VISIBLE);
    // setShowDetails receives false here because selectionMode was just cleared.
    adapter.setShowDetails(selectionMode);
    adapter.clearSelection();
    mListView.setDivider(
      ContextCompat.getDrawable(this, R.drawable.list_divider));
    mActionBtn.setIconResource(this, R.drawable.ic_delete);
  }

  private void enterSelectionMode() {
    selectionMode = true;

    if (selectedIds != null) {
      selectedIds.clear();
    }
    // A fresh set is made on every entry, so ids from an earlier selection never carry over.
    selectedIds = new HashSet<>();

    mListView.setOnItemClickListener(selectionClickListener);
    mConfirmDeleteBtn.setVisibility(View.VISIBLE);
    mNewMessageBtn.setVisibility(View.GONE);
    adapter.setShowDetails(selectionMode);
    mActionBtn.setIconResource(this, R.drawable.ic_cross);
  }

  private void deleteSelectedConversations() {
    clearSelectedItems(selectedIds);
    // Rows for the chosen threads are unbound first; the delete finishes in
    // ListQueryHandler.onDeleteComplete, which requeries the list.
    Conversation.startDelete(queryHandler, ListQueryHandler.DELETE_CONVERSATION_TOKEN, true, selectedIds);
  }

  private void openMessageList(long threadId, String name, String address) {
    saveScrollPosition();
    Intent intent = MessageList.createIntent(this, threadId, address, name);
    // The list's scroll state is handed to the message screen under the same keys onCreate reads.
    intent.putExtra("pt.fraunhofer.CONVERSATION_LIST_FIRST_TIME_HERE", false);
    intent.putExtra("pt.fraunhofer.CONVERSATION_LISTVIEW_INDEX", listViewIndex);
    intent.putExtra("pt.fraunhofer.CONVERSATION_LISTVIEW_TOP", listViewTop);
    startActivity(intent);
  }

  private void saveScrollPosition() {
    // Example: if row 12 is first visible and scrolled 30 px above the top, index is 12 and top is
    // -30, which setSelectionFromTop later reproduces.
    listViewIndex = mListView.getFirstVisiblePosition();
    View v = mListView.getChildAt(0);
    listViewTop = (v == null) ? 0 : v.getTop();
  }

  /**
   * Receives async results for this activity; each callback first checks that the activity is
   * still reachable and returns if not.
   */
  private static final class ListQueryHandler extends Conversation.ConversationQueryHandler {

    /**
     * Tokens tag each operation so callbacks can tell list, delete and statistics results apart;
     * cancelQuery cancels by the list token.
     */
    static final int CONVERS_LIST_TOKEN = 1701;
    static final int DELETE_CONVERSATION_TOKEN = 1801;
    static final int FOLDER_STATS_TOKEN = 1803;

    private final WeakReference<MainActivity> activityRef;

    public ListQueryHandler(ContentResolver contentResolver, MainActivity activity) {
      super(contentResolver);
      activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
      MainActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      switch (token) {
        case CONVERS_LIST_TOKEN:
          Log.d(TAG, "onQueryComplete");
          // CursorAdapter.changeCursor closes the cursor it replaces.
          activity.adapter.changeCursor(cursor);
          if (activity.startupPending) {
            activity.startupPending = false;
            Conversation.startQueryStats(activity.queryHandler, FOLDER_STATS_TOKEN);
          }

          // firstTimeHere scrolls to the top once; later results restore the saved index and
          // offset.
          if (activity.firstTimeHere) {
            activity.mListView.setSelection(0);
            activity.firstTimeHere = false;
          } else {
            activity.mListView.setSelectionFromTop(activity.listViewIndex, activity.listViewTop);
          }

          // The action button is hidden when the list has no conversations, so selection mode
          // cannot be entered on an empty list.
          if (cursor.getCount() == 0) {
            activity.mActionBtn.setVisibility(View.GONE);
          } else {
            activity.mActionBtn.setVisibility(View.VISIBLE);
          }

          break;

        case FOLDER_STATS_TOKEN:
          // Statistics results are not used here; the cursor is only closed.
          if (cursor != null) {
            cursor.close();
          }
          break;

        default:
          Log.e(TAG, "onQueryComplete called with unknown token " + token);
      }

    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
      // The base class's handling runs before the activity is looked up.
      super.onDeleteComplete(token, cookie, result);

      MainActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      final Context context = activity.getApplicationContext();

      switch (token) {
        case DELETE_CONVERSATION_TOKEN: {
          // a missing cookie stands for all threads
          final long threadId = cookie != null
            ? (Long) cookie
            : -1L;
          AppLog.logDebugWithTag(TAG, "#onDeleteComplete: " + threadId);

          // -1 clears every cached contact; a specific thread only invalidates its conversation's
          // recipients, and a thread not found skips this step.
          if (threadId == -1L) {
            ContactEntry.clearAll(context);
          } else {
            Conversation conv = Conversation.get(context,
              threadId,
              false);
            if (conv != null) {
              List<ContactEntry> contacts = conv.getRecipients();
              for (ContactEntry c : contacts) {
                c.invalidate();
              }
            }
          }

          // In either case the conversation cache is reloaded and the list requeried, so deleted
          // threads leave the screen.
          Conversation.reloadCache(context);

          activity.startAsyncQuery();

          break;
        }
      }
    }
  }

}
