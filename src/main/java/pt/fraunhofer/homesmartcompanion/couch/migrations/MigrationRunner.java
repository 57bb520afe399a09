/*
 * Holds the process-wide list of migrations and runs them in two passes. Each migration whose
 * exact class is not UpdateMigration runs first, in list order, and each UpdateMigration runs
 * afterwards, also in list order.
 */
package pt.fraunhofer.homesmartcompanion.couch.migrations;

import java.util.ArrayList;
import java.util.List;

public class MigrationRunner {

    private static final String logTag = "c";

    private static MigrationRunner instance;
    private static final List<DocumentMigration> migrations = new ArrayList();

    /**
     * Lazily creates the single instance on the first call.
     */
    public static MigrationRunner getInstance() {

        if (instance == null) {
            instance = new MigrationRunner();
        }

        return instance;
    }

    private MigrationRunner() {
    }

    public void runMigrations() {

        if (migrations.isEmpty()) {
            return;
        }

        // update migrations run after all the others
        List<UpdateMigration> updateMigrations = new ArrayList<>();
        for (DocumentMigration migration : migrations) {

            // Compares exact classes, so a subclass of UpdateMigration runs in the first pass
            // rather than being deferred.
            if (migration.getClass() == UpdateMigration.class) {
                updateMigrations.add((UpdateMigration) migration);
            } else {

                migration.migrate();
            }
        }

        for (UpdateMigration migration : updateMigrations) {
            migration.migrate();
        }
    }
}
