/*
 * Turns app lists into the rows of the settings screen and tracks which apps those rows cover.
 * getItems sets each row's checked state from the selectedApps list given by the caller, and adds
 * a header only when a group has rows. It also records the external apps it listed.
 * getRemainingApps uses that record to find selected external apps that got no row, so getItems
 * must run first.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.contacts.model.ScContactAvatar;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.ContactAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.ExternalAppFacade;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherManager;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements.HeaderSettingsItem;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements.ILauncherSettingsItem;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.view_elements.NormalSettingsItem;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionType;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;

/**
 * Builds the settings rows: fixed basic apps, then removable apps grouped by subscription type.
 * When LauncherHelper.isGlpLauncher() holds, starred contacts and external apps follow.
 */
public class LauncherSettingsModelImpl implements LauncherSettingsContract.LauncherSettingsModel {

    /**
     * Membership in selectedApps, tested with equals, decides which rows start checked;
     * externalApps is reassigned on each getItems call and read by getRemainingApps.
     */
    private Context context;
    private List<AbstractAppFacade> selectedApps;
    private List<ExternalAppFacade> externalApps;

    public LauncherSettingsModelImpl(Context context, List<AbstractAppFacade> selectedApps) {
        this.context = context;
        this.selectedApps = selectedApps;
    }

    @Override
    public List<ILauncherSettingsItem> getItems() {

        List<ScContactAvatar> scContacts = new ArrayList<>();
        // Reset to empty, so a non-GLP launcher lists no external apps and getRemainingApps then
        // returns every selected ExternalAppFacade.
        externalApps = new ArrayList<>();

        if(LauncherHelper.isGlpLauncher()) {
            externalApps = LauncherManager.getInstance().getExternalApps(context, true);
            scContacts = ContactsProviderUtils.queryAvatars(context, ContactsProviderUtils.ContactsFilter.ONLY_STARRED, 1);
        }

        // The capacity is only a size hint; the list grows as rows are added.
        List<ILauncherSettingsItem> items = new ArrayList<>(externalApps.size());

        /*
         * Add basic items
         */
        addHeader(items, context.getString(R.string.subscription_type_basic));
        // Default apps are always checked, since force is true, whatever selectedApps holds.
        for(AppFacade appFacade : SmartCompanionApplication.getAppsHolder().getDefaultApps()) {
            addAppItem(items, appFacade, true);
        }

        /*
         * Add removable basic items and ease items
         */
        addSubscriptionItems(items, SubscriptionType.BASIC, null);
        addSubscriptionItems(items, SubscriptionType.EASE, context.getString(R.string.subscription_type_ease));

        /*
         * Add comfort items
         */
        addSubscriptionItems(items, SubscriptionType.COMFORT, context.getString(R.string.subscription_type_personal_safety));

        /*
         * Add complete items
         */
        addSubscriptionItems(items, SubscriptionType.COMPLETE, null);

        // A non-GLP launcher stops here, leaving externalApps empty.
        if(!LauncherHelper.isGlpLauncher()) {
            return items;
        }

        /*
         * Add starred contacts
         */
        addContactItems(items, scContacts, context.getString(R.string.favourite_contacts));
        /*
         * Add external apps
         */
        addHeader(items, context.getString(R.string.others_apps));
        // External apps start checked only if selectedApps holds them.
        for(ExternalAppFacade appFacade : externalApps) {
            addAppItem(items, appFacade, false);
        }

        return items;
    }

    @Override
    public List<AbstractAppFacade> getRemainingApps() {
        List<AbstractAppFacade> remainingApps = new ArrayList<>();

        // Keeps selected external apps missing from the last listed externalApps. For example,
        // selected [X, ExtA, ExtB], where X is not external, with listed [ExtA], gives [ExtB].
        for(AbstractAppFacade app : selectedApps) {
            if(app instanceof ExternalAppFacade && !externalApps.contains(app)) {
                remainingApps.add(app);
            }
        }

        return remainingApps;
    }

    /**
     * With force the row is always checked; otherwise it is checked only when selectedApps
     * contains app. Each call builds a fresh button through app.createButton(context).
     */
    private void addAppItem(List<ILauncherSettingsItem> items, AppFacade app, boolean force) {
        NormalSettingsItem normalSettingsItem = new NormalSettingsItem(app.createButton(context));

        if(force || selectedApps.contains(app)) {
            normalSettingsItem.setChecked(true);
        }

        items.add(normalSettingsItem);
    }

    private void addHeader(List<ILauncherSettingsItem> items, String headerText) {
        HeaderSettingsItem headerSettingsItem = new HeaderSettingsItem(headerText);
        items.add(headerSettingsItem);
    }

    private void addSubscriptionItems(List<ILauncherSettingsItem> items, SubscriptionType subscriptionType, String headerText) {
        // header tracks whether a header already covers this group; starting true for a null
        // headerText means none is added.
        boolean header = false;
        if(headerText == null) {
            header = true;
        }
        List<AppFacade> commonApps = SmartCompanionApplication.getAppsHolder().getAppsForSubscription(subscriptionType);

        for(AppFacade appFacade : commonApps) {
            // Only active, removable apps get rows. The header is added just before the first of
            // them, so a group with none shows no header.
            if (appFacade.isActive() && appFacade.isRemovable()) {
                if (!header) {
                    addHeader(items, headerText);
                    header = true;
                }

                addAppItem(items, appFacade, false);
            }
        }

    }

    private void addContactItems(List<ILauncherSettingsItem> items, List<ScContactAvatar> scContacts, String headerText) {

        // The header appears only when there is at least one starred contact.
        if(scContacts.size() != 0) {
            addHeader(items, headerText);
        }

        List<ContactAppFacade> contacts = LauncherManager.getInstance().getContactApps();
        for (ScContactAvatar scContact : scContacts) {

            // Each starred contact becomes a row, reusing a launcher contact facade when one
            // matches, so a contact already selected can start checked.
            ContactAppFacade contactApp = findContactApp(contacts, scContact);
            addAppItem(items, contactApp, false);
        }
    }

    private ContactAppFacade findContactApp(List<ContactAppFacade> contacts, ScContactAvatar scContact) {
        for(ContactAppFacade contactAppFacade : contacts) {
            // Matching is by phone number string equality; the first match wins.
            if (contactAppFacade.getPhoneNumber().equals(scContact.getNumber())) {
                return contactAppFacade;
            }
        }

        // With no match, a new facade is built from the contact's id, number and name; it starts
        // checked only if selectedApps holds an equal facade.
        return new ContactAppFacade( scContact.getContactId(), scContact.getNumber(), scContact.getDisplayName());
    }
}
