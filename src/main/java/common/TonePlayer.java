package common;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the DTMF tone of a keypad key, '0'-'9', '*' and '#', for a short moment.
 */
public final class TonePlayer {

    private static final int TONE_MS = 150;
    private static TonePlayer instance;

    private final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

    private TonePlayer() {
    }

    public static synchronized TonePlayer getInstance() {
        if (instance == null) {
            instance = new TonePlayer();
        }
        return instance;
    }

    public void playTone(char key) {
        int tone;
        if (key >= '0' && key <= '9') {
            tone = ToneGenerator.TONE_DTMF_0 + (key - '0');
        } else if (key == '*') {
            tone = ToneGenerator.TONE_DTMF_S;
        } else if (key == '#') {
            tone = ToneGenerator.TONE_DTMF_P;
        } else {
            return;
        }
        generator.startTone(tone, TONE_MS);
    }
}
