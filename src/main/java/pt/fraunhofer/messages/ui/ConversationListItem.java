/*
 * List row that shows one Conversation: the first recipient's display address, the message count,
 * the first recipient's avatar and, when asked, a selection checkbox. bindConversation fills the
 * views and registers the row as a ContactEntry listener. unbind removes that registration, so
 * each bind should be paired with an unbind before the row is dropped. Contact changes arrive
 * through onConversationChanged and are posted to a Handler that redraws the same fields. The
 * checked state lives on the Conversation, not the row, so the Checkable methods read and write it
 * there and mirror it onto the checkbox.
 */
package pt.fraunhofer.messages.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.messages.adapter.ConversationListAdapter;
import pt.fraunhofer.messages.data.ContactEntry;
import pt.fraunhofer.messages.data.Conversation;
import pt.fraunhofer.messages.helpers.AddressUtils;
import pt.fraunhofer.smartcompanion.lib.views.spinners.FlatCheckBox;

public class ConversationListItem extends RelativeLayout implements Checkable,
  ContactEntry.RecipientListener {

  private Conversation conversation;
  /**
   * Created with no looper argument, so it uses the looper of the thread that builds the row;
   * runnables posted from listener callbacks run there and may touch views.
   */
  private final Handler handler = new Handler();

  @BindView(R.id.from_num_messages) TextView mFromNumMessages;
  @BindView(R.id.name) TextView mFromView;
  @BindView(R.id.avatar) ImageView mAvatarView;
  @BindView(R.id.contact_check) FlatCheckBox mContactCheck;

  public ConversationListItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The four view fields are null until this bind, so bindConversation must not run before
    // inflation finishes.
    ButterKnife.bind(this);
    mAvatarView.setAdjustViewBounds(true);
  }

  /**
   * Stores the conversation, then sets every visible field from it; both branches of each
   * visibility choice set a state, so a recycled row is fully overwritten.
   */
  public final void bindConversation(Conversation conversation, boolean enableCheck) {
    this.conversation = conversation;
    if (enableCheck) {
      mContactCheck.setVisibility(VISIBLE);
      // The checkbox takes no clicks or focus, so taps reach the list row and checking goes
      // through the row's own toggle().
      mContactCheck.setClickable(false);
      mContactCheck.setFocusable(false);
      mContactCheck.setChecked(this.conversation.isChecked());
    } else {
      mContactCheck.setVisibility(GONE);
    }

    List<ContactEntry> contacts = this.conversation.getRecipients();
    // With no recipients the entry is null and AddressUtils receives null; updateAvatar uses the
    // default photo in that case.
    ContactEntry entry = contacts.isEmpty() ? null : contacts.get(0);
    int msgCount = this.conversation.getMessageCount();
    String address = AddressUtils.getDisplayAddress(getContext(), entry);
    mFromView.setText(address);
    // A count of zero hides the badge rather than showing 0.
    if (msgCount == 0) {
      mFromNumMessages.setVisibility(GONE);
    } else {
      mFromNumMessages.setVisibility(VISIBLE);
      mFromNumMessages.setText(String.valueOf(msgCount));
    }
    // From here onConversationChanged fires on contact updates until unbind() is called.
    ContactEntry.addListener(this);
    updateAvatar();
  }

  public final void unbind() {
    ContactEntry.removeListener(this);
  }

  private void updateAvatar() {
    ContactEntry entry;
    List<ContactEntry> contacts = conversation.getRecipients();
    if (!contacts.isEmpty()) {
      entry = contacts.get(0);
    } else {
      entry = null;
    }

    // The adapter's shared default photo is both the fallback passed to getAvatar and the image
    // used directly when there is no recipient.
    Drawable visibleAvatar = entry != null
      ? entry.getAvatar(getContext(), ConversationListAdapter.defaultPhoto)
      : ConversationListAdapter.defaultPhoto;

    mAvatarView.setImageDrawable(visibleAvatar);
    mAvatarView.setVisibility(VISIBLE);
  }

  public Conversation getConversation() {
    return conversation;
  }

  @Override
  public void onConversationChanged() {
    // The callback may come from another thread, so the redraw is posted to the handler instead of
    // running inline.
    handler.post(new Runnable() {
      @Override
      public void run() {
        refreshViews();
      }
    });
  }

  /**
   * Repeats the address, count and avatar steps of bindConversation without touching the checkbox
   * or the listener registration.
   */
  private void refreshViews() {
    List<ContactEntry> contacts = conversation.getRecipients();
    ContactEntry entry = contacts.isEmpty() ? null : contacts.get(0);
    int msgCount = conversation.getMessageCount();
    String address = AddressUtils.getDisplayAddress(getContext(), entry);
    mFromView.setText(address);
    if (msgCount == 0) {
      mFromNumMessages.setVisibility(GONE);
    } else {
      mFromNumMessages.setVisibility(VISIBLE);
      mFromNumMessages.setText(String.valueOf(msgCount));
    }
    updateAvatar();
  }

  @Override
  public void setChecked(boolean checked) {
    // Before a conversation is bound there is nowhere to store the state, so the call is ignored
    // and isChecked reports false.
    if (conversation == null) {
      return;
    }
    conversation.setChecked(checked);
    mContactCheck.setChecked(checked);
  }

  @Override
  public boolean isChecked() {
    return conversation != null && conversation.isChecked();
  }

  @Override
  public void toggle() {
    if (conversation == null) {
      return;
    }
    // Model and checkbox are flipped separately; they stay in step only if they matched before,
    // which bindConversation sets up when the checkbox is shown.
    conversation.setChecked(!conversation.isChecked());
    mContactCheck.toggle();
  }
}
