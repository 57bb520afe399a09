/*
 * Connects DialerKeypadActivity to its layout. The constructor looks up the close button, twelve
 * pad keys and the backspace key by resource id inside the given root view. It stores the close
 * button in the activity's field and gives each view a click listener that calls the matching
 * activity handler. It keeps its own reference to every view so that unbind can detach those
 * listeners and drop the references. unbind may be called once; after it, the activity's
 * mCloseButton is null.
 */
package pt.fraunhofer.calls.dialer.ui;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DialerKeypadActivity_ViewBinding implements Unbinder {
   /**
    * Also serves as the bound marker: unbind sets it to null, and a later unbind call detects
    * that.
    */
   private DialerKeypadActivity target;
   /**
    * Kept separately from target.mCloseButton so that unbind can still remove this view's listener
    * after it has cleared the activity's field.
    */
   private View closeView;
   private View pad0View;
   private View pad1View;
   private View pad2View;
   private View pad3View;
   private View pad4View;
   private View pad5View;
   private View pad6View;
   private View pad7View;
   private View pad8View;
   private View pad9View;
   private View padStarView;
   private View padCardinalView;
   private View backspaceView;

   /**
    * findRequiredView throws when an id is absent from source, and its message names the field or
    * method. So the layout must contain all fourteen views, or construction fails partway through.
    */
   public DialerKeypadActivity_ViewBinding(DialerKeypadActivity target, View source) {
      this.target = target;
      View view = Utils.findRequiredView(source, 2131296401, "field 'mCloseButton' and method 'onClickClose'");
      // castView checks that the view really is a Button and throws instead of assigning a view of
      // another type.
      target.mCloseButton = Utils.castView(view, 2131296401, "field 'mCloseButton'", Button.class);
      this.closeView = view;
      // DebouncingOnClickListener drops further clicks on any debounced view until its pending
      // main-thread reset runs. A quick double tap therefore reaches the handler once.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View v) {
            // Calls through the constructor parameter rather than the field. Nulling this.target
            // alone would not stop it, so unbind must also remove the listener.
            target.onClickClose();
         }
      });
      // The pad keys have only a method binding, so the view is held here but never stored in the
      // activity.
      this.pad0View = Utils.findRequiredView(source, 2131296385, "method 'onClickPad0'");
      this.pad0View.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View v) {
            target.onClickPad0();
         }
      });
      this.pad1View = Utils.findRequiredView(source, 2131296386, "method 'onClickPad1'");
      this.pad1View.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View v) {
            target.onClickPad1();
         }
      });
      this.pad2View = Utils.findRequiredView(source, 2131296387, "method 'onClickPad2'");
      this.pad2View.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View v) {
            target.onClickPad2();
         }
      });
      this.pad3View = Utils.findRequiredView(source, 2131296388, "method 'onClickPad3'");
      this.pad3View.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View v) {
            target.onClickPad3();
         }
      });
      this.pad4View = Utils.findRequiredView(source, 2131296389, "method 'onClickPad4'");
      this.pad4View.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View v) {
            target.onClickPad4();
         }
      });
      this.pad5View = Utils.findRequiredView(source, 2131296390, "method 'onClickPad5'");
      this.pad5View.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View v) {
            target.onClickPad5();
         }
      });
      this.pad6View = Utils.findRequiredView(source, 2131296391, "method 'onClickPad6'");
      this.pad6View.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View v) {
            target.onClickPad6();
         }
      });
      this.pad7View = Utils.findRequiredView(source, 2131296392, "method 'onClickPad7'");
      this.pad7View.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View v) {
            target.onClickPad7();
         }
      });
      this.pad8View = Utils.findRequiredView(source, 2131296393, "method 'onClickPad8'");
      this.pad8View.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View v) {
            target.onClickPad8();
         }
      });
      this.pad9View = Utils.findRequiredView(source, 2131296394, "method 'onClickPad9'");
      this.pad9View.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View v) {
            target.onClickPad9();
         }
      });
      this.padStarView = Utils.findRequiredView(source, 2131296402, "method 'onClickPadStar'");
      this.padStarView.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View v) {
            target.onClickPadStar();
         }
      });
      this.padCardinalView = Utils.findRequiredView(source, 2131296398, "method 'onClickPadCardinal'");
      this.padCardinalView.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View v) {
            target.onClickPadCardinal();
         }
      });
      // Backspace is wired the same way. It is the last lookup, so a missing backspace id fails
      // only after all earlier listeners are set.
      this.backspaceView = Utils.findRequiredView(source, 2131296396, "method 'onClickBackspace'");
      this.backspaceView.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public final void doClick(View v) {
            target.onClickBackspace();
         }
      });
   }

   @Override
   public void unbind() {
      // Read into a local before this.target is nulled, so the activity's field can still be
      // cleared below.
      DialerKeypadActivity boundTarget = this.target;
      if(boundTarget == null) {
         // A second unbind lands here, because the first call nulled target.
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         boundTarget.mCloseButton = null;
         // Removing the listener before dropping the reference matters. The view may outlive this
         // binding, and its listener captures the activity, which would keep it reachable.
         this.closeView.setOnClickListener((View.OnClickListener)null);
         this.closeView = null;
         this.pad0View.setOnClickListener((View.OnClickListener)null);
         this.pad0View = null;
         this.pad1View.setOnClickListener((View.OnClickListener)null);
         this.pad1View = null;
         this.pad2View.setOnClickListener((View.OnClickListener)null);
         this.pad2View = null;
         this.pad3View.setOnClickListener((View.OnClickListener)null);
         this.pad3View = null;
         this.pad4View.setOnClickListener((View.OnClickListener)null);
         this.pad4View = null;
         this.pad5View.setOnClickListener((View.OnClickListener)null);
         this.pad5View = null;
         this.pad6View.setOnClickListener((View.OnClickListener)null);
         this.pad6View = null;
         this.pad7View.setOnClickListener((View.OnClickListener)null);
         this.pad7View = null;
         this.pad8View.setOnClickListener((View.OnClickListener)null);
         this.pad8View = null;
         this.pad9View.setOnClickListener((View.OnClickListener)null);
         this.pad9View = null;
         this.padStarView.setOnClickListener((View.OnClickListener)null);
         this.padStarView = null;
         this.padCardinalView.setOnClickListener((View.OnClickListener)null);
         this.padCardinalView = null;
         this.backspaceView.setOnClickListener((View.OnClickListener)null);
         this.backspaceView = null;
      }
   }
}
