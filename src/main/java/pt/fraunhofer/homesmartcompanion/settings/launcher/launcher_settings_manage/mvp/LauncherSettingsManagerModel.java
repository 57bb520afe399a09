/*
 * Builds the flat list of header rows and app rows shown on the launcher settings screen and marks
 * which apps are already saved. The order is fixed: a first header, then every custom app from
 * eT.ˎ().ˋ(), then the BASIC, EASE, COMFORT and COMPLETE subscription groups, and, only when
 * he.ॱ() is true, starred contacts and a header followed by the external apps.
 * getCurrentLauncherElements assigns mAllExternalApps, which checkForInconsisntItems reads, so the
 * list must be loaded before the check is called.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import o.eT;
import o.fp;
import o.ft;
import o.fy;
import o.gS;
import o.gd;
import o.he;

import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.contacts.model.ScContactAvatar;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.ContactAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.ExternalAppFacade;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements.ILauncherSettingsItem;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements.LauncherSettingsHeaderItem;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements.LauncherSettingsItem;

public class LauncherSettingsManagerModel implements LauncherSettingsManagerMvp.Model
{
    private Context mContext;
    private List<ExternalAppFacade> mAllExternalApps;
    private List<AbstractAppFacade> mCurrentlySavedLauncherApps;

    public LauncherSettingsManagerModel(Context context, List<AbstractAppFacade> currentlySavedLauncherApps)
    {
        this.mContext = context;
        this.mCurrentlySavedLauncherApps = currentlySavedLauncherApps;
    }

    @Override
    public List<ILauncherSettingsItem> getCurrentLauncherElements()
    {
        // This resets the list to empty on each load. When he.ॱ() is false it stays empty, so
        // checkForInconsisntItems then reports every saved ExternalAppFacade as inconsistent.
        mAllExternalApps = new ArrayList<>();
        List<ScContactAvatar> contacts = new ArrayList<>();

        if (he.ॱ())
        {
            mAllExternalApps = gd.ˊ().ˏ(mContext);
            contacts = ContactsProviderUtils.ˊ(mContext, ContactsProviderUtils.u2ca.ONLY_STARRED, 1);
        }

        List<ILauncherSettingsItem> buttons = new ArrayList<>(mAllExternalApps.size());

        addHeader(buttons, mContext.getString(2132803706));

        for (fp customApp : eT.ˎ().ˋ())
        {
            // Custom apps are always shown as selected, whatever the saved launcher list holds.
            addApp(buttons, customApp, true);
        }

        // BASIC and COMPLETE get a null header, so their apps carry on under the preceding header
        // instead of opening a section of their own.
        addAppsForSubscription(buttons, gS.BASIC, null);
        addAppsForSubscription(buttons, gS.EASE, mContext.getString(2131624032));
        addAppsForSubscription(buttons, gS.COMFORT, mContext.getString(2132803707));
        addAppsForSubscription(buttons, gS.COMPLETE, null);

        // When he.ॱ() is false, the contacts and external-app sections are left out entirely,
        // including their headers.
        if (!he.ॱ())
        {
            return buttons;
        }

        addContacts(buttons, contacts, mContext.getString(2132738191));
        addHeader(buttons, mContext.getString(2131624018));

        for (ExternalAppFacade externalApp : mAllExternalApps)
        {
            addApp(buttons, externalApp, false);
        }

        return buttons;
    }

    @Override
    public List<AbstractAppFacade> checkForInconsisntItems()
    {
        List<AbstractAppFacade> inconsistentItems = new ArrayList<>();
        for (AbstractAppFacade launcherApp : mCurrentlySavedLauncherApps)
        {
            // Only external apps are checked, and contains relies on the facades' equals. For
            // example, with saved [X, Y] where Y is an ExternalAppFacade that was not loaded, the
            // result is [Y].
            if (launcherApp instanceof ExternalAppFacade && !mAllExternalApps.contains(launcherApp))
            {
                inconsistentItems.add(launcherApp);
            }
        }
        return inconsistentItems;
    }

    private void addApp(List<ILauncherSettingsItem> list, fp app, boolean selected)
    {
        LauncherSettingsItem item = new LauncherSettingsItem(app.ॱ(mContext));
        // A row is selected either because the caller forces it or because an equal app is in the
        // saved launcher list.
        if (selected)
        {
            item.setSelected(true);
        }
        else if (mCurrentlySavedLauncherApps.contains(app))
        {
            item.setSelected(true);
        }
        list.add(item);
    }

    private void addHeader(List<ILauncherSettingsItem> list, String header)
    {
        ILauncherSettingsItem item = new LauncherSettingsHeaderItem(header);
        list.add(item);
    }

    private void addAppsForSubscription(List<ILauncherSettingsItem> list, gS subscription, String header)
    {
        // A null header is treated as already added, so no header row is ever written for that
        // group.
        boolean addedHeader = false;
        if (header == null)
        {
            addedHeader = true;
        }

        ft installedApps = eT.ˎ();

        int[] subsAppsIds = fy.ˏ(subscription);

        List<fp> appsInSubscription = new ArrayList<>(subsAppsIds.length);

        for (int subsAppId : subsAppsIds)
        {
            // Each subscription app id is first checked with ˎ(id, false).ᐝॱ(). Only ids that pass
            // are fetched again with ˎ(id, true) and cast to fp.
            if (installedApps.ˎ(subsAppId, false).ᐝॱ())
            {
                appsInSubscription.add((fp) installedApps.ˎ(subsAppId, true));
            }
        }

        for (fp app : appsInSubscription)
        {
            if (app.ʻॱ() && app.ʼ())
            {
                // The header is added lazily, just before the first app that passes both checks. A
                // group in which no app passes therefore leaves no empty header behind.
                if (!addedHeader)
                {
                    addHeader(list, header);
                    addedHeader = true;
                }
                addApp(list, app, false);
            }
        }
    }

    private void addContacts(List<ILauncherSettingsItem> list, List<ScContactAvatar> contacts, String header)
    {
        // A header is written only when there is at least one contact. With no contacts nothing at
        // all is added.
        if (contacts.size() != 0)
        {
            addHeader(list, header);
        }

        gd.ˊ();
        List<ContactAppFacade> contactFacades = gd.ˎ();

        for (ScContactAvatar contact : contacts)
        {
            ContactAppFacade facade = this.getContactFacade(contactFacades, contact);
            addApp(list, facade, false);
        }
    }

    /**
     * This is a linear search that matches the facade's ˋ to the contact's ॱ with equals. When
     * nothing matches, a new facade is built from the contact's fields, and it is selected only if
     * the saved list holds an equal facade.
     */
    private ContactAppFacade getContactFacade(List<ContactAppFacade> installedApps, ScContactAvatar contact)
    {
        for (ContactAppFacade facade : installedApps)
        {
            if (facade.ˋ.equals(contact.ॱ))
            {
                return facade;
            }
        }

        // No matching facade found, build one from the contact
        return new ContactAppFacade(contact.ˏ, contact.ॱ, contact.ˊ);
    }
}
