/*
 * Extends MediaController so the controls stay on screen and back key events are reported to an
 * optional listener.
 */
package pt.fraunhofer.homesmartcompanion.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.MediaController;

public class MyMediaController extends MediaController {

    public interface BackKeyListener {
        void onBackKey();
    }

    private final BackKeyListener backListener;

    public MyMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        backListener = null;
    }

    public MyMediaController(final Context context, BackKeyListener backListener) {
        super(context);
        this.backListener = backListener;
    }

    @Override
    public void show(int timeout) {
        // Any requested timeout becomes 0, which MediaController treats as showing until hide() is
        // called.
        super.show(0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs for each back key event, down and up alike, and the event still goes on to default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && backListener != null) {
            backListener.onBackKey();
        }

        return super.dispatchKeyEvent(event);
    }
}
