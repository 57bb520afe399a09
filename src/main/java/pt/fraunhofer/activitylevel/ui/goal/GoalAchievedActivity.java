/*
 * Celebration screen for a reached goal. createIntent packs a goal type and a goal level into
 * extras, and onCreate reads them back to choose a message string, a medal image and, for known
 * levels, a sound. The MediaPlayer created by playSong is stopped in onStop and released in
 * onDestroy. The done button simply goes back.
 */
package pt.fraunhofer.activitylevel.ui.goal;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.homesmartcompanion.R;

public class GoalAchievedActivity extends AppCompatActivity {

    @BindView(R.id.goal_value_text)
    TextView mGoalText;

    @BindView(R.id.goal_value_medal)
    ImageView mGoalMedal;

    private static final String TAG = GoalAchievedActivity.class.getSimpleName();
    /**
     * The keys are prefixed with the class simple name so they do not clash with other extras in
     * the same Intent.
     */
    private static final String EXTRA_GOAL_TYPE = TAG + ".goal_type";
    private static final String EXTRA_GOAL_LEVEL = TAG + ".goal_level";

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_goal_achieved_activity);
        ButterKnife.bind(this);

        // A missing extra reads as 0. For the goal type that selects the WHO strings, and for the
        // level it selects the default bronze text.
        int goal_type = getIntent().getIntExtra(EXTRA_GOAL_TYPE, 0);
        int goal_level = getIntent().getIntExtra(EXTRA_GOAL_LEVEL, 0);
        int goal_message;
        int bronze, silver, gold;
        Log.d(TAG, "onCreate: GoalType: " + goal_type);
        Log.d(TAG, "onCreate: GoalLevel: " + goal_level);
        // Type 2 picks the Steps strings, type 3 the Calories strings, and any other value the WHO
        // strings.
        switch (goal_type) {
            case 2: {
                bronze = R.string.Steps_bronze;
                silver = R.string.Steps_silver;
                gold = R.string.Steps_gold;
                break;
            }
            case 3: {

                bronze = R.string.Calories_bronze;
                silver = R.string.Calories_silver;
                gold = R.string.Calories_gold;
                break;
            }
            default: {
                bronze = R.string.WHO_bronze;
                silver = R.string.WHO_silver;
                gold = R.string.WHO_gold;
                break;
            }
        }
        // Bronze is the default medal, so level 1 and any unknown level share it.
        int resource_medal = R.drawable.bronze_medal;
        // Example: type 3 with level 2 shows Calories_silver and the silver medal and plays
        // silver_song. Level 0 or 4 shows the bronze message and medal with no sound.
        switch (goal_level) {
            case 1: {
                goal_message = bronze;
                playSong(R.raw.bronze_song);
                break;
            }
            case 2: {
                resource_medal = R.drawable.silver_medal;
                goal_message = silver;
                playSong(R.raw.silver_song);
                break;
            }
            case 3: {
                resource_medal = R.drawable.gold_medal;
                goal_message = gold;
                playSong(R.raw.gold_song);
                break;
            }
            default: {
                goal_message = bronze;
            }

        }
        mGoalMedal.setImageResource(resource_medal);
        mGoalText.setText(goal_message);


    }

    private void playSong(int id) {
        // Each call replaces mediaPlayer. onCreate calls this at most once, so no earlier player
        // is overwritten.
        mediaPlayer = MediaPlayer.create(this, id);
        mediaPlayer.start();
    }

    @OnClick(R.id.done)
    public void onClickDone() {
        onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // No player is created for an unknown goal level
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Release frees the player's resources, and setting the field to null marks it as
            // released.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Pairs with onCreate: the same two keys are written here and read there.
     */
    public static Intent createIntent(Context context, int goal_type, int goal_level) {
        Intent intent = new Intent(context, GoalAchievedActivity.class);
        intent.putExtra(EXTRA_GOAL_TYPE, goal_type);
        intent.putExtra(EXTRA_GOAL_LEVEL, goal_level);
        return intent;
    }

}
