/*
 * Connects ConversationListItem's four view fields to the children of an inflated layout by
 * resource id, and clears them again on unbind. Each lookup is required and typed, so a missing id
 * or a view of the wrong class fails at bind time, naming the field in the message.
 */
package pt.fraunhofer.messages.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.spinners.FlatCheckBox;

public class ConversationListItem_ViewBinding implements Unbinder {
  private ConversationListItem target;

  public ConversationListItem_ViewBinding(ConversationListItem target, View source) {
    this.target = target;

    target.mFromNumMessages = Utils.findRequiredViewAsType(source, R.id.from_num_messages, "field 'mFromNumMessages'", TextView.class);
    target.mFromView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mFromView'", TextView.class);
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatarView'", ImageView.class);
    target.mContactCheck = Utils.findRequiredViewAsType(source, R.id.contact_check, "field 'mContactCheck'", FlatCheckBox.class);
  }

  @Override
  public void unbind() {
    ConversationListItem target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFromNumMessages = null;
    target.mFromView = null;
    target.mAvatarView = null;
    target.mContactCheck = null;
  }
}
