/*
 * Settings screen with a launcher-state checkbox and a small-icons checkbox, plus two preview
 * images that slide to show the chosen size. Baseline values are read from stored settings into
 * initialGlpLauncher and initialUseSmallIcons, the checkboxes are set from settings, and
 * hasChanges compares the two. Save writes and finishes; back asks through SaveChangesDialog when
 * there are changes. An observer on the stored settings reapplies checkboxes and baseline whenever
 * loading changes.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.SaveChangesDialog;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGallerySettings;
import pt.fraunhofer.homesmartcompanion.settings.senior.interfaces.ILauncherAppearanceSettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivitySeniorLauncherAppearanceSettings extends SettingsWrapper {

    private static final String TAG = ActivitySeniorLauncherAppearanceSettings.class.getSimpleName();
    @BindView(R.id.launcher_settings) FlatOptionListElement mLauncherElement;
    @BindView(R.id.launcher_settings_state) FlatOptionListElement mLauncherStateElement;
    @BindView(R.id.state_image_big)
    ImageView mLauncherImageBigIcons;
    @BindView(R.id.state_image_small)
    ImageView mLauncherImageSmallIcons;
    /**
     * Baseline values read by loadState and compared by hasChanges; saveSettings moves
     * initialUseSmallIcons forward but not initialGlpLauncher, so the toast check still sees the
     * state read at load.
     */
    private boolean initialGlpLauncher;
    private boolean initialUseSmallIcons;
    private ILauncherAppearanceSettings settings;
    /**
     * Distance the preview icons slide, the sum of both icon widths; it stays -1 until
     * positionIcons has run after layout.
     */
    private float iconsTranslation         = - 1;
    private final DatabaseObserver settingsObserver = new DatabaseObserver() {

        @Override
        public void onLoadingChanged(final boolean loading /*unused*/) {
            // The updates touch checkboxes and views, so they are run on the UI thread.
            ActivitySeniorLauncherAppearanceSettings.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    restoreState();
                    loadState();
                }
            });
        }

        @Override
        public boolean isLoading() {
            return false;
        }
    };

    @OnClick(R.id.launcher_settings_state)
    void onLauncherStateClick() {
        // The state click only toggles the checkbox; unlike the icon click it does not move the
        // preview images.
        mLauncherStateElement.getCheckBox().toggle();
    }

    @OnClick(R.id.launcher_settings)
    void onLauncherElementClick() {
        mLauncherElement.getCheckBox().toggle();
        animateIcons(mLauncherElement.getCheckBox().isChecked(), true);
    }

    @OnClick(R.id.save_btn)
    void saveClick() {
        saveSettings();
        finish();
    }

    @OnClick(R.id.back)
    void backAction() {
        onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.seniorsettings_fragment_seniorlauncherappearencesettings);
        ButterKnife.bind(this);
        initSettings();
        loadState();
        restoreState();
        registerSettingsObserver();
    }

    private void registerSettingsObserver() {
        SettingsManager.getInstance().getRepository().getLauncherAppearanceSettings().registerObserver(settingsObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SettingsManager.getInstance().getRepository().getLauncherAppearanceSettings().removeObserver(settingsObserver);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 1 with RESULT_OK saves, but every result finishes the screen.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                saveSettings();
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (hasChanges()) {
            SaveChangesDialog.startSaveChangesDialog(this);
        } else {
            finish();
        }
    }

    private void restoreState() {
        // When isGlpLauncher is false, the size option and both preview icons are hidden. The
        // state checkbox is always set from settings.
        mLauncherStateElement.getCheckBox().setChecked(settings.isGlpLauncher());
        if (LauncherHelper.isGlpLauncher()) {
            mLauncherElement.getCheckBox().setChecked(settings.isUseSmallIcons());
            animateIcons(mLauncherElement.getCheckBox().isChecked(), false);
        } else {
            mLauncherElement.setVisibility(View.GONE);
            mLauncherImageBigIcons.setVisibility(View.GONE);
            mLauncherImageSmallIcons.setVisibility(View.GONE);
        }
    }

    private void animateIcons(boolean smallSelected, boolean animate) {
        if (animate) {
            if (smallSelected) {
                // With small chosen, big slides right by iconsTranslation and small returns to 0;
                // otherwise small slides left by the same amount.
                mLauncherImageBigIcons.animate().translationX(iconsTranslation);
                mLauncherImageSmallIcons.animate().translationX(0f);
            } else {
                mLauncherImageBigIcons.animate().translationX(0f);
                mLauncherImageSmallIcons.animate().translationX(-iconsTranslation);
            }
        } else {
            positionIcons(smallSelected);
        }
    }

    private void positionIcons(final boolean selectedIsSmall) {
        // Posting waits until the images are laid out so getWidth returns real sizes; with widths
        // 100 and 80, iconsTranslation becomes 180, and choosing small puts big at +180 and small
        // at 0.
        mLauncherImageBigIcons.post(new Runnable() {
            @Override
            public void run() {
                iconsTranslation = mLauncherImageBigIcons.getWidth() + mLauncherImageSmallIcons.getWidth();
                if (selectedIsSmall) {
                    mLauncherImageBigIcons.setTranslationX(iconsTranslation);
                    mLauncherImageSmallIcons.setTranslationX(0f);
                } else {
                    mLauncherImageBigIcons.setTranslationX(0f);
                    mLauncherImageSmallIcons.setTranslationX(-iconsTranslation);
                }
            }
        });
    }

    private void saveSettings() {
        if (hasChanges()) {
            // The icon size is written unless the state checkbox is on while the stored state is
            // off.
            if (!mLauncherStateElement.isChecked() || settings.isGlpLauncher()) {
                settings.setUseSmallIcons(mLauncherElement.getCheckBox().isChecked());
            }
            settings.setGlpDefaultLauncher(mLauncherStateElement.getCheckBox().isChecked());
            settings.saveAsync();

            initialUseSmallIcons = mLauncherElement.getCheckBox().isChecked();

            // When the state element is unchecked, the gallery media is synced at once and the
            // gallery settings are saved too.
            if (!mLauncherStateElement.isChecked()) {
                IGallerySettings settings = SettingsManager.getInstance().getRepository().getGallerySettings();
                settings.getMediaSync().syncNow();
                settings.saveAsync();
            }
        }

        final boolean stateOn = mLauncherStateElement.isChecked();
        // The toast compares the state checkbox with the value read at load.
        if (initialGlpLauncher != stateOn) {
            Toast.makeText(this, getString(R.string.changes_will_take_effect), Toast.LENGTH_LONG).show();
        }
    }

    private boolean hasChanges() {
        final boolean launcherElementState = mLauncherElement.getCheckBox().isChecked();
        final boolean launcherState = mLauncherStateElement.getCheckBox().isChecked();
        // When the state is off both in the checkbox and at load, the icon checkbox is ignored and
        // nothing counts as a change: state false to false with icons flipped returns false, while
        // false to true returns true.
        if (launcherState || initialGlpLauncher) {
            return launcherElementState != initialUseSmallIcons || launcherState != initialGlpLauncher;
        }

        return false;
    }

    private void initSettings() {
        this.settings = SettingsManager.getInstance().getRepository().getLauncherAppearanceSettings();
        if (this.settings == null) {
            Log.e(TAG, "launcherAppearanceSettings not initialized");
        }
    }

    private void loadState() {
        initialGlpLauncher = settings.isGlpLauncher();
        initialUseSmallIcons = settings.isUseSmallIcons();
    }
}
