/*
 * Fetches the launcher rows from the model and hands them to a callback through mMainThread. The
 * constructor passes the executor and main-thread handles to the superclass py. run() stores the
 * model's list in mLauncherBtnsToSave, then, unless the inherited mIsCanceled flag is set, gives
 * mMainThread a Runnable that delivers that list to onAllPossibleLauncherElementsReady.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage;

import java.util.List;

import o.ps;
import o.pu;
import o.py;

import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.LauncherSettingsManagerMvp;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements.ILauncherSettingsItem;

public class LauncherSettingsManagerInteractor extends py
{
    public static final String TAG = LauncherSettingsManagerInteractor.class.getSimpleName();

    private LauncherSettingsManagerMvp.Model mModel;
    private LauncherSettingsManagerInteractor.CallBack mCallBack;
    private List<ILauncherSettingsItem> mLauncherBtnsToSave;

    public LauncherSettingsManagerInteractor(
            final pu threadExecutor,
            final ps mainThread,
            final LauncherSettingsManagerMvp.Model model,
            final LauncherSettingsManagerInteractor.CallBack callBack)
    {
        super(threadExecutor, mainThread);
        this.mModel = model;
        this.mCallBack = callBack;
    }

    @Override
    public void run()
    {
        // The result is kept in a field so that the anonymous Runnable below can read it whenever
        // mMainThread runs it.
        this.mLauncherBtnsToSave = this.mModel.getCurrentLauncherElements();

        // The model has already been queried at this point, so cancelling only suppresses the
        // callback and does not stop the query.
        if (this.mIsCanceled)
        {
            return; // Do not bother with UI updates if request is cancelled.
        }

        this.mMainThread.ॱ(new Runnable()
        {
            @Override
            public void run()
            {
                LauncherSettingsManagerInteractor.this.mCallBack.onAllPossibleLauncherElementsReady(
                        LauncherSettingsManagerInteractor.this.mLauncherBtnsToSave);
            }
        });
    }

    public interface CallBack
    {
        void onAllPossibleLauncherElementsReady(List<ILauncherSettingsItem> buttons);
    }
}
