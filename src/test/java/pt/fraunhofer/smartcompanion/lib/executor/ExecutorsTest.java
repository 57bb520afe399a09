package pt.fraunhofer.smartcompanion.lib.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;
import pt.fraunhofer.smartcompanion.lib.util.FavouritesStore;

@RunWith(RobolectricTestRunner.class)
public class ExecutorsTest {

    @Test
    public void aTaskRunsInTheBackgroundAndPostsItsResultToTheMainThread() throws InterruptedException {
        final List<String> seen = new ArrayList<>();
        BaseTask task = new BaseTask(BackgroundExecutor.getInstance(), MainThreadExecutor.getInstance()) {
            @Override
            public void run() {
                final boolean inBackground = Looper.myLooper() != Looper.getMainLooper();
                poster.post(new Runnable() {
                    @Override public void run() { seen.add("loaded in background: " + inBackground); }
                });
            }
        };
        task.execute();
        for (int i = 0; i < 200 && seen.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("loaded in background: true", seen.get(0));
    }

    @Test
    public void aTaskThatFailsIsNoLongerRunning() throws InterruptedException {
        BaseTask task = new BaseTask(BackgroundExecutor.getInstance(), MainThreadExecutor.getInstance()) {
            @Override
            public void run() {
                throw new IllegalStateException("the medication store is not open");
            }
        };
        task.execute();
        for (int i = 0; i < 200 && task.isRunning(); i++) {
            Thread.sleep(10);
        }
        assertFalse(task.isRunning());
    }

    @Test
    public void favouritesKeepTheirOrderWhenOneIsRemoved() {
        FavouritesStore.addFavourite(RuntimeEnvironment.getApplication(), 12);
        FavouritesStore.addFavourite(RuntimeEnvironment.getApplication(), 3);
        FavouritesStore.addFavourite(RuntimeEnvironment.getApplication(), 123);
        FavouritesStore.removeFavourite(RuntimeEnvironment.getApplication(), 12);
        assertEquals(",3,123", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("SORTED_FAVOURITES_KEY", null));
    }
}
