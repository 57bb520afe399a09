/*
 * Coordinates the launcher settings screen. load() runs the interactor, whose callback stores the
 * rows, starts a fresh change list and passes the rows to the view. onClickRow toggles rows and
 * records them in that change list. getSelected turns the rows into app facades and orders them or
 * adds dependents as needed. Both onClickRow and getSelected use the lists set by the callback, so
 * they must run after loading has finished.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp;

import java.util.ArrayList;
import java.util.List;

import o.eT;
import o.fv;
import o.ps;
import o.pu;
import o.qx;

import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.LauncherSettingsManagerInteractor;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements.ILauncherSettingsItem;

public class LauncherSettingsManagerPresenter implements LauncherSettingsManagerMvp.Presenter,
        LauncherSettingsManagerInteractor.CallBack, qx.u2cb<ILauncherSettingsItem>
{
    public static final String TAG = LauncherSettingsManagerPresenter.class.getSimpleName();

    private LauncherSettingsManagerMvp.View mView;
    private LauncherSettingsManagerMvp.Model mModel;
    private LauncherSettingsManagerInteractor mInteractor;
    private List<ILauncherSettingsItem> mButtons;

    private List<ILauncherSettingsItem> mChangedButtons;

    public LauncherSettingsManagerPresenter(
            pu threadExecutor,
            ps mainThread,
            LauncherSettingsManagerMvp.View view,
            LauncherSettingsManagerMvp.Model model)
    {
        this.mView = view;
        this.mModel = model;
        // The presenter registers itself as the interactor's callback, and the same model instance
        // is shared by both.
        this.mInteractor = new LauncherSettingsManagerInteractor(threadExecutor, mainThread, model, this);
    }

    @Override
    public void load()
    {
        this.mInteractor.execute();
    }

    @Override
    public void close()
    {
        this.mInteractor.cancel();
    }

    @Override
    public List<AbstractAppFacade> getSelected(boolean selected)
    {
        List<AbstractAppFacade> list = new ArrayList<>();

        for (ILauncherSettingsItem button : this.mButtons)
        {
            // Header rows are skipped, and only rows whose selection state equals the requested
            // flag are kept.
            if (button.getViewType() == ILauncherSettingsItem.RowType.NORMAL_ITEM.ordinal()
                    && button.isSelected() == selected)
            {
                list.add((AbstractAppFacade) button.getButton().ˏ());
            }
        }

        if (selected)
        {
            // Move the items the user toggled to the end of the list
            for (ILauncherSettingsItem button : this.mChangedButtons)
            {
                // indexOf uses equals. A toggled row that is now unselected is missing from the
                // list (index -1) and is skipped. Moved rows end up in click order, so [A, B, C]
                // with changed [A] becomes [B, C, A].
                int currentIndex = list.indexOf(button.getButton().ˏ());
                if (currentIndex != -1)
                {
                    AbstractAppFacade currentFacade = list.get(currentIndex);
                    list.remove(currentIndex);
                    list.add(currentFacade);
                }
            }
        }

        // Two apps follow the selection state of a third one
        if (!selected)
        {
            // If something was not found, add it here to show the error dialog
            list.addAll(this.mModel.checkForInconsisntItems());
            // If the main app is unselected, its dependent apps are unselected too
            if (list.contains(eT.ˎ().ˎ(fv.ˋॱ, true)))
            {
                // The contains checks stop the two dependent facades from being added twice. For
                // example, [X, main] becomes [X, main, d1, d2], while a list that already holds d1
                // gains only d2.
                if (!list.contains(eT.ˎ().ˎ(fv.ˏॱ, true)))
                {
                    list.add((AbstractAppFacade) eT.ˎ().ˎ(fv.ˏॱ, true));
                }
                if (!list.contains(eT.ˎ().ˎ(fv.ॱˊ, true)))
                {
                    list.add((AbstractAppFacade) eT.ˎ().ˎ(fv.ॱˊ, true));
                }
            }
        }
        else
        {
            // If the main app is not selected, its dependent apps should not be either, remove them
            if (!list.contains(eT.ˎ().ˎ(fv.ˋॱ, true)))
            {
                // remove(Object) drops only the first equal entry and does nothing when the facade
                // is absent.
                list.remove(eT.ˎ().ˎ(fv.ˏॱ, true));
                list.remove(eT.ˎ().ˎ(fv.ॱˊ, true));
            }
        }

        return list;
    }

    @Override
    public void onAllPossibleLauncherElementsReady(List<ILauncherSettingsItem> list)
    {
        this.mButtons = list;
        // Each load starts an empty change list, so toggles made before a reload are forgotten.
        this.mChangedButtons = new ArrayList<>();
        this.mView.finishLoading(list);
    }

    @Override
    public void onClickRow(ILauncherSettingsItem button)
    {
        button.toggle();

        // Clicking the same row twice takes it back out of the change list, because its selection
        // has returned to what it was.
        if (this.mChangedButtons.contains(button))
        {
            this.mChangedButtons.remove(button);
        }
        else
        {
            this.mChangedButtons.add(button);
        }
    }
}
