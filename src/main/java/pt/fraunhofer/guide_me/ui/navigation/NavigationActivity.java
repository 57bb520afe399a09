/*
 * Guides the user to a destination read from the launching intent, showing a heading arrow, a turn
 * icon, an instruction and a distance, and speaking the instruction aloud. initNavigation builds a
 * NavigationController and a HeadingSensorTracker, starts text-to-speech and arms a one-shot
 * 20-second timer; onStart registers this activity as a listener and onStop removes it. The
 * navigation screen replaces the processing screen only once three flags, each set by a different
 * callback, are all true: route ready, location fixed and speech language checked. After that,
 * location events choose the instruction and icon, record the current state, and post a delayed
 * spoken message whose wording depends on that state.
 */
package pt.fraunhofer.guide_me.ui.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.golivewear.dialogs.CancelableInformDialogActivity;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.GuideMeFacade.ModeOfTravel;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.guide_me.navigation_utils.HeadingArrowView;
import pt.fraunhofer.guide_me.navigation_utils.HeadingSensorTracker;
import pt.fraunhofer.guide_me.navigation_utils.LocationUpdateListener;
import pt.fraunhofer.guide_me.navigation_utils.OrientationListener;
import pt.fraunhofer.guide_me.navigation_utils.instructions.steps.RouteStep;
import pt.fraunhofer.guide_me.util.ManeuverIcons;
import pt.fraunhofer.guide_me.util.SpeechTextFormatter;
import pt.fraunhofer.guide_me.util.ToastUtils;
import pt.fraunhofer.guide_me.util.Utils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.custom_activities.SubscriptionDependantActivity;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILocationMonitoringSettings;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.homesmartcompanion.util.units.DistanceUnit;
import pt.fraunhofer.homesmartcompanion.util.units.UnitConverter;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.spinners.LoadingSpinner;

/**
 * Receives three callback streams: text-to-speech initialisation through onInit, compass changes
 * from HeadingSensorTracker, and route and location events from NavigationController.
 */
public class NavigationActivity extends SubscriptionDependantActivity implements TextToSpeech.OnInitListener,
        OrientationListener, LocationUpdateListener {

    /**
     * Used as the log tag and as the tag of both wake locks this class requests.
     */
    private static final String logTag = NavigationActivity.class.getSimpleName();

    // Handler used to speak instructions
    private final Handler handler = new Handler();
    // Speaks the current instruction or the distance to keep on course
    private final Runnable speakRunnable = new Runnable() {
        // Rebuilt by chooseMessage on every run; when currentState is none of the four handled
        // codes it keeps the text from the previous run.
        private String message;

        private void showDistanceMessage(int m) {
            String distance = formatDistance(m, false);
            // Uses the full unit name (abbreviate false), because the text is spoken rather than
            // shown.
            message = SpeechTextFormatter.formatForSpeech(getString(R.string.stayOnCourse)) + " " +
                    getString(R.string.for_) + " " +
                    getString(R.string.approximately) + " " +
                    distance;
        }

        private void showInstructionMessage() {
            // Reads the instruction back from the on-screen TextView, so the speech matches
            // whatever updateInstruction last set there.
            message = SpeechTextFormatter.formatForSpeech(String.valueOf(mInstruction.getText()));
            // Once the controller reports the trip finished, the reached-destination string
            // replaces the instruction.
            if (navigationManager.isFinished()) {
                message = getString(R.string.reachedDestination);
            }
        }

        private void chooseMessage() {
            // States 1005 and 1003 speak the instruction; 1006 and 1008 speak the distance to the
            // current waypoint, cut to whole meters by the int cast.
            if (currentState == 1005 || currentState == 1003) {
                showInstructionMessage();
            } else if (currentState == 1006 || currentState == 1008) {
                showDistanceMessage((int) navigationManager.computeDistanceToWaypoint());
            }
        }

        @Override
        public void run() {
            // The message is chosen when the runnable fires, not when it is posted, so it reflects
            // the state after the delay.
            chooseMessage();
            String utteranceId = UUID.randomUUID().toString();
            // The four-argument speak overload with an utterance id exists from API 21; older
            // devices use the three-argument form. QUEUE_FLUSH drops any speech still queued.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            } else {
                textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    };

    /**
     * Audio settings
     */
    private int savedVolume = 0;

    /**
     * UI
     */
    @BindView(R.id.repeatInstructionButton) FlatButton mAudioInstructionButton;
    /**
     * Also the text source for speakRunnable.
     */
    @BindView(R.id.instruction) TextView mInstruction;
    /**
     * Each press skips to the controller's next step, or ends navigation at the last waypoint.
     */
    @BindView(R.id.debugButton) Button mDebugButton;
    @BindView(R.id.distance) TextView mDistance;
    /**
     * Passed to HeadingSensorTracker in initNavigation, so it must be bound before that call.
     */
    @BindView(R.id.heading) HeadingArrowView mHeadingArrow;
    @BindView(R.id.navigation_spinner) LoadingSpinner mNavigationSpinner;
    @BindView(R.id.fix_location_spinner) LoadingSpinner mLocationFixSpinner;
    @BindView(R.id.text_to_speech_spinner) LoadingSpinner mTextToSpeechSpinner;
    @BindView(R.id.fix_location_done) ImageView mFixLocationDoneImg;
    @BindView(R.id.navigation_done) ImageView mNavigationDoneImg;
    @BindView(R.id.text_to_speech_done) ImageView mTextToSpeechDoneImg;
    @BindView(R.id.after_navigation) RelativeLayout mAfterNavigationLayout;
    @BindView(R.id.in_navigation) RelativeLayout mInNavigationLayout;
    @BindView(R.id.destinationAddress) TextView mDestinationAddress;
    /**
     * Shown until tryShowNavigationUi succeeds; mInNavigationLayout then replaces it, and
     * mAfterNavigationLayout replaces that at the end.
     */
    @BindView(R.id.processing_request) RelativeLayout mProcessingLayout;
    /**
     * Shows either a turn icon from the bearing, a maneuver icon from the turn code, or the
     * travel-mode icon.
     */
    @BindView(R.id.staticInstruction) ImageView mStaticInstruction;
    @BindView(R.id.homeView) ImageView mHomeView;

    private ILocationMonitoringSettings settings;

    private GpsManager gpsManager;
    private NavigationController navigationManager;
    private HeadingSensorTracker headingSensor;
    /**
     * One-shot task scheduled 20 s after start; it and its timer are cancelled in onDestroy.
     */
    private TimerTask locationTimeoutTask;
    private Timer locationTimer;

    /**
     * Set by event 1004 and cleared by the next 1001, which also dismisses the calibration dialog.
     */
    private boolean rerouting; //indicates whether service is rerouting navigation
    private LanguageCheckTask languageTask;

    /**
     * Readiness flags, all reset in initNavigation; 1001 sets navigationReady, 1002 sets
     * locationFixed and LanguageCheckTask sets ttsReady.
     */
    public boolean locationFixed, ttsReady, navigationReady;
    /**
     * Last event code stored by onLocationUpdate for 1003, 1005, 1006 and 1008; read by
     * handleNavigationStep and speakRunnable to pick text.
     */
    private int currentState;
    /**
     * Cleared when speech initialisation or the language check fails; then speakInstruction posts
     * nothing and the repeat button stays hidden.
     */
    private boolean speechEnabled = true;
    private TextToSpeech textToSpeech;
    /**
     * Partial wake lock taken in onCreate and released in onDestroy, so guidance keeps running
     * while the screen is off.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guideme_fragment_navigation);
        // Views must be bound before initNavigation, which hands mHeadingArrow to
        // HeadingSensorTracker.
        ButterKnife.bind(this);

        initNavigation();
        // initNavigation returns early when no GpsManager exists; nothing else was created, so the
        // activity ends here.
        if (gpsManager == null) {
            finish();
            return;
        }
        showDestinationAddress();
        keepScreenOn();

        // A controller that is not ready after setDestination means no usable destination came in
        // the intent; the user gets a toast and the activity finishes.
        if (!navigationManager.isReady()) {
            finishWithInvalidDestination();
        }

        // Acquired only when not already held, matching the single release in onDestroy.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        maximizeVolume();
    }

    @Override
    protected void onStart() {
        // Switches the shared status to NAVIGATION, passing whether geocoding is disabled as the
        // second argument.
        GuideMeState guideMeState = gpsManager.getGuideMeState();
        guideMeState.changeStatus(GuideMeState.Status.NAVIGATION, !guideMeState.isGeocodingEnabled());
        // Listener registration here is undone in onStop, so heading and location callbacks only
        // arrive while the activity is visible.
        headingSensor.addListener(this);
        headingSensor.registerListeners();
        navigationManager.addListener(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        headingSensor.removeListener(this);
        headingSensor.unregisterListeners();
        navigationManager.removeListener(this);
        // Also cancels any route fetch still in progress and stops vibration when the activity
        // leaves the screen.
        navigationManager.cancelFetch();
        gpsManager.stopVibration();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the early exit in onCreate: when gpsManager was missing, the speech engine,
        // controller and wake lock were never created.
        if (gpsManager == null) {
            super.onDestroy();
            return;
        }
        if (languageTask != null) {
            languageTask.cancel(true);
        }
        releaseTts();
        textToSpeech.stop();
        navigationManager.stop();
        // Returns the shared status to NEED_FIX now that this activity no longer drives
        // navigation.
        gpsManager.getGuideMeState().changeStatus(GuideMeState.Status.NEED_FIX, false);

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (locationTimeoutTask != null) {
            locationTimeoutTask.cancel();
        }
        if (locationTimer != null) {
            locationTimer.cancel();
        }

        // Restores the volume saved by maximizeVolume, under the same two conditions that let it
        // be saved.
        if (settings.isMaximizeVolume() && !DeviceInfo.isTestEnvironment()) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }

        super.onDestroy();
    }

    /**
     * Request code of the location-timeout dialog; only this code makes onActivityResult finish
     * the activity, so dialogs started with 100 just close.
     */
    private static final int REQ_CODE_INFORM = 20000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_INFORM) {
            finish();
        }
    }

    /**
     * Saves the current music-stream volume into savedVolume, then sets the maximum; flag 0
     * changes it without showing the volume panel.
     */
    private void maximizeVolume() {
        if (settings.isMaximizeVolume()) {
            if (!DeviceInfo.isTestEnvironment()) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
            }
        }
    }

    /**
     * States 1006 and 1008 show the stay-on-course text with the travel-mode icon; other states
     * point the icon toward the step's end and show either a first-instruction string chosen by
     * mode of travel or the step's resolved text.
     */
    private void handleNavigationStep(RouteStep currentInstruction) {
        if (currentState == 1006 || currentState == 1008) {
            // Stay on course
            updateInstruction(getString(R.string.stayOnCourse));
            showTravelModeIcon();
        } else {
            showDirectionTo(currentInstruction.getEndLocation());
            if (navigationManager.isFirstWaypoint()) {
                if (navigationManager.getModeOfTravel() == GuideMeFacade.ModeOfTravel.WALKING) {
                    updateInstruction(getString(R.string.firstInstructionWalking));
                } else {
                    updateInstruction(getString(R.string.firstInstructionBiking));
                }
            } else {
                updateInstruction(currentInstruction.getResolvedInstruction().text);
            }
        }
        // Drops any pending speech before speakInstruction posts a new one, so at most one is
        // queued.
        handler.removeCallbacks(speakRunnable); // clean previous queue
        // The speech fires 1400 ms later, after the setText posted by updateInstruction has run,
        // so speakRunnable reads the new text.
        speakInstruction();
    }


    private void showDirectionTo(final LatLng destination) {
        // A turn code of 0 means no maneuver icon applies, so the icon falls back to the bearing
        // toward the step's end location.
        float relativeHeadingToTarget = navigationManager.getBearingToWaypoint(destination);
        int currentInstruction = navigationManager.getCurrentTurnCode();
        if (currentInstruction == 0) {
            showTurnIcon(relativeHeadingToTarget);
        } else {
            showManeuverIcon(currentInstruction);
        }
    }

    /**
     * Takes a one-second wake lock, stops speech in progress and posts speakRunnable 1400 ms
     * later; nothing is posted when speech is disabled or the engine is null.
     */
    private void speakInstruction() {
        DeviceInfo.acquireWakeLock(logTag, 1000);
        if (textToSpeech != null && speechEnabled) {
            if (textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            }
            handler.postDelayed(speakRunnable, 1400);
        }
    }

    private void showTravelModeIcon() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (navigationManager.getModeOfTravel() == GuideMeFacade.ModeOfTravel.WALKING) {
                    mStaticInstruction.setImageResource(R.drawable.ic_guide_walk);
                } else {
                    mStaticInstruction.setImageResource(R.drawable.ic_guide_cycle);
                }
            }
        });
    }

    /**
     * Wraps the angle once into the range -180 to 180; for example 200 becomes -160 and shows the
     * left icon. Within 15 degrees either side shows straight ahead; values from 179 to 180 in
     * size match no branch and leave the icon unchanged.
     */
    private void showTurnIcon(float relativeHeadingToTarget) {
        if (relativeHeadingToTarget < -180) {
            relativeHeadingToTarget += 360;
        } else if (relativeHeadingToTarget > 180) {
            relativeHeadingToTarget -= 360;
        }

        if (relativeHeadingToTarget >= -15 && relativeHeadingToTarget <= 15) {
            // head up
            mStaticInstruction.setImageResource(R.drawable.ic_go_forward);
        } else if (relativeHeadingToTarget > 15 && relativeHeadingToTarget < 179) {
            // head right
            mStaticInstruction.setImageResource(R.drawable.ic_go_right);
        } else if (relativeHeadingToTarget > -179 && relativeHeadingToTarget < -15) {
            // head left
            mStaticInstruction.setImageResource(R.drawable.ic_go_left);
        }
    }

    /**
     * Maps the controller's turn code to a drawable and sets it on the UI thread.
     */
    private void showManeuverIcon(final int currentInstruction) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int step = ManeuverIcons.getTurnIcon(currentInstruction);
                mStaticInstruction.setImageResource(step);
            }
        });
    }

    @OnClick(R.id.debugButton)
    public void onDebugClick() {
        // This path leaves currentState unchanged, so the spoken text follows the state of the
        // last location event.
        if (!navigationManager.isLastWaypoint()) {
            handler.removeCallbacks(speakRunnable); // clean previous queue
            handleNavigationStep(navigationManager.getNextStep());
        } else {
            stopNavigation();
        }
    }

    /**
     * Replays the current message; speakRunnable rebuilds it at run time, so the replay reflects
     * the latest instruction or distance.
     */
    @OnClick(R.id.repeatInstructionButton)
    public void onSoundInsctructionClick() {
        speakInstruction();
    }

    /**
     * The repeat button is hidden in both branches; tryShowNavigationUi shows it again later, and
     * only when speech is enabled.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            mAudioInstructionButton.setVisibility(View.GONE);
            // Cancels an earlier language check so only one task reports ttsReady.
            if (languageTask != null) {
                languageTask.cancel(true);
            }
            languageTask = new LanguageCheckTask();
            // THREAD_POOL_EXECUTOR keeps the check from waiting behind other AsyncTasks on the
            // default serial executor.
            languageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, textToSpeech);
        } else {
            // shut down the feature temporary
            mAudioInstructionButton.setVisibility(View.GONE);
            speechEnabled = false;
            AppLog.logWarnWithTag(logTag, "Could not initialize TextToSpeech.");
        }
    }

    @Override
    public void onHeadingChanged(float newHeading) {
        // Heading updates are ignored while the controller still needs a route or the navigation
        // screen cannot be shown yet.
        if (navigationManager.needsRoute()) {
            return;
        }

        if (!tryShowNavigationUi()) {
            return;
        }

        // Relative heading is the device heading minus the bearing to the waypoint; for example a
        // heading of 90 and a bearing of 30 give 60, and -60 goes to normalizeAngle before the int
        // cast sets the arrow target.
        float relativeHeadingToTarget = newHeading - navigationManager.getBearingToWaypoint();
        int tick = (int) HeadingSensorTracker.normalizeAngle(-relativeHeadingToTarget);

        mHeadingArrow.getThread().setTargetAngle(tick);
    }

    /**
     * Only a true value opens the compass-interference dialog; false does nothing, and request
     * code 100 means closing the dialog does not finish this activity.
     */
    @Override
    public void onAccuracyStateChanged(boolean inaccurate) {
        // bad heading accuracy, report to the user
        if (inaccurate) {
            Intent intent = new Intent(this, CancelableInformDialogActivity.class);
            intent.putExtra(CancelableInformDialogActivity.EXTRA_MESSAGE, getResources().getString(R.string.compass_interference));
            intent.putExtra(CancelableInformDialogActivity.EXTRA_TYPE_KEY, 1);
            intent.putExtra(CancelableInformDialogActivity.EXTRA_DISMISS_ACTION, CancelableInformDialogActivity.DISMISS_ACTION);
            intent.putExtra(CancelableInformDialogActivity.EXTRA_ICON, R.drawable.ic_eight_motion);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Dispatches controller events: the pre-check ends navigation whenever the trip is finished or
     * the event is 1005, and the switch then runs the event's own handling.
     */
    @Override
    public void onLocationUpdate(int event, LocationFhp location, RouteStep currentInstruction, double distancetoNextWaypoint) {
        // Navigation finished or stopped
        if (navigationManager.isFinished() || event == 1005) {
            currentState = event;
            stopNavigation();
        }

        switch (event) {
            case 1001:
                // navigation ready
                mNavigationSpinner.setVisibility(View.GONE);
                mNavigationDoneImg.setVisibility(View.VISIBLE);
                navigationReady = true;

                // The calibration dialog is dismissed once, when the first route after a reroute is
                // ready, and the flag is cleared.
                if (rerouting) {
                    rerouting = false;
                    headingSensor.dismissCalibrationDialog();
                }

                tryShowNavigationUi();
                // A compass that is already inaccurate when the route arrives gets reported at
                // once, except in the test environment.
                if (headingSensor.isInaccurate() && !DeviceInfo.isTestEnvironment()) {
                    onAccuracyStateChanged(true);
                }
                break;
            case 1002:
                // location fixed
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // hide loading spinner and show done image
                        mLocationFixSpinner.setVisibility(View.GONE);
                        mFixLocationDoneImg.setVisibility(View.VISIBLE);
                        showTravelModeIcon();
                    }
                });
                locationFixed = true;
                tryShowNavigationUi();
                break;
            case 1003:
                currentState = event;
                handleNavigationStep(currentInstruction);
                updateDistance((int) distancetoNextWaypoint);
                break;
            case 1004:
                // rerouting
                rerouting = true;
                // Opens a cancelable rerouting dialog and updates the distance; currentState is
                // left unchanged.
                showRerouting();
                updateDistance((int) distancetoNextWaypoint);
                break;
            case 1005:
                // navigation stopped
                currentState = event;
                stopNavigation();
                break;
            case 1006:
                currentState = event;
                handleNavigationStep(currentInstruction);
                updateDistance((int) distancetoNextWaypoint);
                showTravelModeIcon();
                break;
            case 1007:
                // This event never changes currentState; it only shows the after-navigation screen
                // when finished and refreshes the distance.
                if (navigationManager.isFinished()) {
                    showAfterNavigation();
                }
                updateDistance((int) distancetoNextWaypoint);
                break;
            // Unlike 1006, this state refreshes the icon and instruction but not the distance.
            case 1008:
                currentState = event;
                handleNavigationStep(currentInstruction);
                showTravelModeIcon();
                break;
            default:
                break;
        }
    }

    private void showRerouting() {
        // Uses request code 100 rather than REQ_CODE_INFORM, so closing the dialog does not end
        // the activity.
        Intent intent = new Intent(this, CancelableInformDialogActivity.class);
        intent.putExtra(CancelableInformDialogActivity.EXTRA_MESSAGE, getResources().getString(R.string.rerouting));
        intent.putExtra(CancelableInformDialogActivity.EXTRA_TYPE_KEY, 1);
        intent.putExtra(CancelableInformDialogActivity.EXTRA_DISMISS_ACTION, CancelableInformDialogActivity.DISMISS_ACTION);
        startActivityForResult(intent, 100);
    }

    /**
     * Shows the abbreviated form, such as the unit's abbreviation rather than its full name.
     */
    private void updateDistance(final int distance) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDistance.setText(formatDistance(distance, true));
            }
        });
    }

    private void updateInstruction(final String instruction) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInstruction.setText(instruction);
            }
        });
    }

    /**
     * Returns true on each call while all three flags are set and the trip is not finished,
     * showing the navigation screen and registering heading listeners again each time. Once
     * finished it returns false, which also stops arrow updates.
     */
    private boolean tryShowNavigationUi() {
        if (navigationReady && locationFixed && ttsReady) {
            if (!navigationManager.isFinished()) {
                mProcessingLayout.setVisibility(View.GONE);
                mInNavigationLayout.setVisibility(View.VISIBLE);
                if (speechEnabled) {
                    mAudioInstructionButton.setVisibility(View.VISIBLE);
                }

                headingSensor.registerListeners();
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the speech language on a worker thread and reports the outcome on the main thread
     * through onPostExecute.
     */
    private class LanguageCheckTask extends AsyncTask<TextToSpeech, Void, Boolean> {

        protected Boolean doInBackground(TextToSpeech... params) {
            return checkLanguageAvailable(params);
        }

        protected Boolean checkLanguageAvailable(TextToSpeech... params) {
            // A cancelled task delivers its result to onCancelled, not onPostExecute, so this
            // early false never changes the flags.
            if (isCancelled()) {
                return false;
            }
            int result = params[0].setLanguage(Locale.getDefault());
            // Only missing data and an unsupported language count as failure; every other
            // setLanguage result enables speech.
            return result != TextToSpeech.LANG_MISSING_DATA &&
                    result != TextToSpeech.LANG_NOT_SUPPORTED;
        }

        protected void onPostExecute(Boolean result) {
            onLanguageChecked(result);
        }

        /**
         * Both outcomes set ttsReady, so a missing language only turns speech off and never blocks
         * the navigation screen.
         */
        protected void onLanguageChecked(Boolean result) {
            if (result) {
                mTextToSpeechDoneImg.setImageResource(R.drawable.ic_check);
            } else {
                mTextToSpeechDoneImg.setImageResource(R.drawable.ic_cross);
                AppLog.logWarnWithTag(logTag, "Language is not available.");
            }
            speechEnabled = result;
            ttsReady = true;
            mTextToSpeechSpinner.setVisibility(View.GONE);
            mTextToSpeechDoneImg.setVisibility(View.VISIBLE);
            tryShowNavigationUi();
        }
    }

    /**********************************************************************************************
     * Utilities
     *********************************************************************************************/

    private PointOfInterest resolveDestination(Intent intent,
                                               NavigationController controller) {
        // 500.0 lies outside valid latitude and longitude ranges, so it marks a coordinate missing
        // from the intent.
        double destLat = intent.getDoubleExtra(NavigationExtras.DESTINATION_LATITUDE, 500.0);
        double destLong = intent.getDoubleExtra(NavigationExtras.DESTINATION_LONGITUDE, 500.0);

        if (destLat != 500.0 && destLong != 500.0) {
            LatLng dst = new LatLng(destLat, destLong);

            // Resolve destination into a Point Of Interest
            // Check if the destination is the safe zone

            Safezone safezone = gpsManager.getGuideMeState().getSafeZone();
            // An exact match with the safe zone's coordinates gives a POI built from the safe
            // zone; other points are looked up through the POI helper.
            if (safezone != null && safezone.getLatLng().equals(dst)) {
                // create POI from Safezone with its custom icon
                return new PointOfInterest(safezone);
            } else {
                // check with POI manager if in DB
                return gpsManager.getPoiHelper().getPoi(dst);
            }
        } else {
            // With either coordinate missing the controller gets a null destination, and
            // initNavigation sets the same null again.
            controller.setDestination((PointOfInterest) null);
            return null;
        }
    }

    /**
     * Drops pending speech, switches to the after-navigation screen and speaks once more; when the
     * controller is finished the message becomes the reached-destination string.
     */
    private void stopNavigation() {
        handler.removeCallbacks(speakRunnable);
        showAfterNavigation();
        speakInstruction();
    }

    public String formatDistance(int meters, boolean abbreviate) {
        // The unit is chosen by user settings for the size of the value; the converted value then
        // goes to Utils.floorToMultiple with a step of 5.
        DistanceUnit selectedUnit = UnitConverter.forUserSettings().getDistanceUnitForValue(meters);
        int selectedValue = Utils.floorToMultiple(selectedUnit.convert(meters, DistanceUnit.METER), 5);
        String selectedName;

        if (abbreviate) {
            // When abbreviating, only the chosen unit's abbreviation is used.
            selectedName = selectedUnit.getAbbrev();
        } else {
            selectedName = getString(selectedUnit.getNameStringId());
        }

        return selectedValue + " " + selectedName;
    }

    /**
     * A value equal to BIKING's name gives BIKING, any other value gives WALKING, and a missing
     * extra gives null, which is passed on to the controller.
     */
    private ModeOfTravel getModeOfTravel(Intent intent) {
        if (intent.hasExtra(NavigationExtras.MODE_OF_TRAVEL)) {
            if (intent.getStringExtra(NavigationExtras.MODE_OF_TRAVEL).equals(ModeOfTravel.BIKING.toString())) {
                return ModeOfTravel.BIKING;
            }
            return ModeOfTravel.WALKING;
        }
        return null;
    }

    /**
     * The start point is optional; when the latitude extra is present, a GPS-provider Location is
     * wrapped in a LocationFhp and given both coordinates.
     */
    private LocationFhp getStartLocation(Intent intent) {
        if (intent.hasExtra(NavigationExtras.CURRENT_LATITUDE)) {
            Double startLat = intent.getDoubleExtra(NavigationExtras.CURRENT_LATITUDE, 500.0);
            Double startLng = intent.getDoubleExtra(NavigationExtras.CURRENT_LONGITUDE, 500.0);
            LocationFhp loc = new LocationFhp(new Location(LocationManager.GPS_PROVIDER));
            loc.setLatitude(startLat);
            loc.setLongitude(startLng);
            return loc;
        }
        return null;
    }

    private void finishWithInvalidDestination() {
        AppLog.logWarnWithTag(logTag, "Did not receive any valid coordinates to start navigation!");
        ToastUtils.showLongToast((getString(R.string.navigation_invalid_destination)));
        finish();
    }

    /**
     * Order matters: the controller needs gpsManager, resolveDestination needs both, and the
     * heading tracker needs the bound arrow view.
     */
    private void initNavigation() {
        settings = SettingsManager.getInstance().getRepository().getLocationMonitoringSettings();
        gpsManager = GuideMeFacade.getInstance().getGpsManager();

        if (gpsManager == null) {
            AppLog.logDebugWithTag(logTag, "GpsManager can't be null!");
            return;
        }
        // some initializations
        locationFixed = false;
        ttsReady = false;
        navigationReady = false;
        rerouting = false;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it is acquired in
        // onCreate.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag);
        // Initialisation finishes asynchronously in onInit, which starts the language check.
        textToSpeech = new TextToSpeech(this, this);

        Intent mainIntent = getIntent();

        //get all the objects required for navigation manager
        GuideMeFacade.ModeOfTravel modeOfTravel = getModeOfTravel(mainIntent);
        LocationFhp startLocation = getStartLocation(mainIntent); //start location is optional

        //get locale language
        Resources res = SmartCompanionApplication.getAppContext().getResources();
        // The controller gets the application's current configuration locale.
        Configuration conf = res.getConfiguration();
        Locale locale = conf.locale;

        navigationManager = new NavigationController(this, gpsManager,
                SmartCompanionApplication.getAppContext().getString(R.string.mapquest_key),
                modeOfTravel,
                locale);

        PointOfInterest destination = resolveDestination(mainIntent, navigationManager);
        navigationManager.setDestination(destination);
        navigationManager.setCurrentLocation(startLocation);

        // setup other modules
        headingSensor = new HeadingSensorTracker(getApplicationContext(), mHeadingArrow);

        // setup location timeout
        locationTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, so the check is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!tryShowNavigationUi()) {
                            Intent intent = new Intent(NavigationActivity.this, InformDialogActivity.class);
                            intent.putExtra(InformDialogActivity.EXTRA_MESSAGE, getString(R.string.retryLocationLookup));
                            intent.putExtra(InformDialogActivity.EXTRA_TYPE_KEY, 1);
                            startActivityForResult(intent, REQ_CODE_INFORM);
                        }
                    }
                });
            }
        };

        locationTimer = new Timer();
        // One-shot delay of 20000 ms; the task runs once and is never rescheduled.
        locationTimer.schedule(locationTimeoutTask, 20000);

    }

    private void showDestinationAddress() {
        mDestinationAddress.setText(navigationManager.getDestinationName());
    }

    private void keepScreenOn() {
        GpsManager.configureActivityWindow(this, true, false);
        // Lets the activity appear over the lock screen and dismiss the keyguard.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED // Show above lock
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Stops current speech and shuts the engine down; onDestroy calls this before any other
     * teardown.
     */
    private void releaseTts() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    /*
     * After Navigation UI
     */
    private void showAfterNavigation() {
        // Uses the destination's icon, or the default POI icon when there is none, and hides the
        // navigation layout, arrow and repeat button.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Drawable icon = navigationManager.getDestinationIcon();
                if (icon == null) {
                    icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_guideme_poi_default);
                }
                mHomeView.setImageDrawable(icon);
                mInNavigationLayout.setVisibility(View.GONE);
                mAfterNavigationLayout.setVisibility(View.VISIBLE);
                mHeadingArrow.setVisibility(View.GONE);
                mAudioInstructionButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the GUIDE_ME entry from the application's apps holder for the superclass.
     */
    @Override
    public AppFacade getAppFacade() {
        return SmartCompanionApplication.getAppsHolder().getApp(AppIds.GUIDE_ME);
    }
}
