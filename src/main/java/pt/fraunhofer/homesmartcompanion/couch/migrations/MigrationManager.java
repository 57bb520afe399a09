package pt.fraunhofer.homesmartcompanion.couch.migrations;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o.LogHelper;

/**
 * This is a <code>Singleton</code> class which holds all registered migrations.<br>
 * Add a new migration to the list.<br>
 * Execute all the migrations that are in the list.
 *
 */
public class MigrationManager {

    /*
    ==================================================
                    ATTRIBUTES
    ==================================================
     */
    private static final String TAG = MigrationManager.class.getSimpleName();

    private static MigrationManager sInstance;

    /**
     * Static, so it is shared by every caller and can be filled through addMigration before
     * getInstance is ever called. Registration order is the run order within each pass.
     */
    private static final List<DocumentMigration> MIGRATIONS = new ArrayList<>();

    /*
    ==================================================
                    INITIALIZATION
    ==================================================
     */
    public static MigrationManager getInstance() {
        if (sInstance == null) {
            sInstance = new MigrationManager();
        }
        return sInstance;
    }

    private MigrationManager() {
    }

    /*
    ==================================================
                        PUBLIC METHODS
    ==================================================
     */
    /**
     * Method to run all the migrations that are in the list.<br>
     * Every <code>DocumentValueMigration</code> found is deferred and run after all the other migrations.
     */
    public void runAllMigrations() {
        if (MIGRATIONS.isEmpty()) {
            return;
        }
        // Two passes. Value migrations go last so they act on documents already changed by add,
        // delete and key migrations. The check is an exact class match, so a subclass of
        // DocumentValueMigration runs in the first pass and is not deferred.
        final List<DocumentValueMigration> migrations = new ArrayList<>();
        // First run the migrations other than value migrations
        for (final DocumentMigration migration : MIGRATIONS) {
            // Value migrations are deferred
            if (migration.getClass() == DocumentValueMigration.class) {
                migrations.add((DocumentValueMigration) migration);
            } else {
                migration.migrate();
            }
        }
        // Run the deferred value migrations
        for (final DocumentValueMigration migration : migrations) {
            migration.migrate();
        }
    }

    /**
     * Method to run all the migrations for a specific type and subtype of <code>Document</code>s<br>
     * The second parameter <code>subType</code> can be <code>null</code>.
     */
    public void runMigrationForTypes(final String type, final String subType) {
        if (MIGRATIONS.isEmpty()) {
            return;
        }
        // Same two passes as runAllMigrations. With subType null, every migration of the type
        // runs, whatever its own subtype.
        final List<DocumentValueMigration> migrations = new ArrayList<>();
        // First run the migrations other than value migrations
        for (final DocumentMigration migration : MIGRATIONS) {
            // If there is not subtype to compare
            if (subType == null) {
                // Only compare types
                if (migration.getType().equals(type)) {
                    // Value migrations are deferred
                    if (migration.getClass() == DocumentValueMigration.class) {
                        migrations.add((DocumentValueMigration) migration);
                    } else {
                        migration.migrate();
                    }
                }
            } else {
                // Compare types and subtypes
                if (migration.getType().equals(type) && subType.equals(migration.getSubType())) {
                    // Value migrations are deferred
                    if (migration.getClass() == DocumentValueMigration.class) {
                        migrations.add((DocumentValueMigration) migration);
                    } else {
                        migration.migrate();
                    }
                }
            }
        }
        // Run the deferred value migrations
        for (final DocumentValueMigration migration : migrations) {
            migration.migrate();
        }
    }

    /**
     * type must not be null; the only caller checks it first. A null subType matches every
     * migration of that type, including ones with a null subtype of their own.
     */
    private static List<DocumentMigration> getMigrationsForType(final String type, final String subType) {
        if (MIGRATIONS.isEmpty()) {
            return Collections.emptyList();
        }
        LogHelper.debug(TAG, "Verifying migrations for incoming document: type-" + type + ", subtype-" + subType);

        final List<DocumentMigration> migrations = new ArrayList<>();

        for (final DocumentMigration migration : MIGRATIONS) {
            if (subType == null) {
                // only compare types
                if (type.equals(migration.getType())) {
                    migrations.add(migration);
                    LogHelper.debug(TAG, "Migration found:" + migration.getClass().getName() + ", type-" + migration.getType());
                }
            } else {
                // compare types and subtypes
                if (type.equals(migration.getType()) && subType.equals(migration.getSubType())) {
                    LogHelper.debug(TAG, "Migration found:" + migration.getClass().getName() + ", type-"
                            + migration.getType() + ", subtype-" + migration.getSubType());
                    migrations.add(migration);
                }
            }
        }
        return migrations;
    }

    /**
     * Method to add a <code>DocumentMigration</code> object to the migrations list.
     *
     * @param migration the <code>DocumentMigration</code> object to add to the list.
     *                  Can not be <code>null</code>.
     */
    public static void addMigration(final DocumentMigration migration) {
        // Duplicates are kept, so a migration added twice runs twice.
        MIGRATIONS.add(migration);
    }

    /**
     * Method responsible for execute all the migrations for the specific post sync document.
     *
     * @param incomingJson JsonNode (incoming document from sync)
     */
    public void runMigrationForIncomingJson(final JsonNode incomingJson) {
        String type = null;
        String subType = null;

        // If "type" is absent, get() returns null and the exception leaves both values null. If
        // only "subtype" is absent, type is kept and subType stays null, so the document is
        // matched on type alone. textValue() gives null for a non-text node, so a numeric type is
        // ignored.
        try {
            type = incomingJson.get("type").textValue();
            subType = incomingJson.get("subtype").textValue();
        } catch (Exception e) {
            // ignore
        }

        if (type == null) {
            LogHelper.debug(TAG, "Ignored migration for document without type.");
            return;
        }

        // Get the migrations for the document
        final List<DocumentMigration> migrations = getMigrationsForType(type, subType);

        // If there is no migrations
        if (migrations.isEmpty()) {
            return;
        }
        // Run the migrations
        for (final DocumentMigration migration : migrations) {
            // Runs in registration order. Unlike the other run methods, value migrations are not
            // deferred here. Every migration receives the same incomingJson node.
            migration.runMigrationForIncomingDoc(incomingJson);
        }
    }

}
