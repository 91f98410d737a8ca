/*
 * Opens Realm instances for the whole app from one lazily built configuration with a fixed file
 * name and schema version. Schema upgrades run through helper classes loaded by name, one per
 * version step. On the main thread a single cached instance is reused and never closed. Other
 * threads get a new instance on each call and must return it through closeInstance. deleteCurrent
 * removes the database file built under the same name.
 */
package ru.ixrobex.alexangan.zvonilka.realm.dispatcher;

import android.os.Looper;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

import ru.ixrobex.alexangan.zvonilka.realm.migration_helpers.MigrationHelper;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

public class RealmDispatcher {

    public static Realm sharedRealm;

    private static Realm sMainThreadRealm;
    private static RealmConfiguration sCurrentConfig;

    private static final String REALM_ID_0 = "realm.contactId.0";
    /**
     * Raising this requires a matching MigrationHelper class for the new version, since migrate
     * loads one per step.
     */
    private static final int CURRENT_SCHEMA_VERSION = 17;

    public static Realm getRealmInstance() {
        if (sCurrentConfig == null) {
            sCurrentConfig = new RealmConfiguration.Builder()
                    .name(getFilename())
                    .migration(new RealmMigration() {
                        @Override
                        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                            try {
                                // Each step is handled by a helper class named MigrationHelper<targetVersion>
                                while (oldVersion < newVersion) {
                                    // Each step loads MigrationHelper plus the target version.
                                    // Example: old 15 and new 17 runs MigrationHelper16, then
                                    // MigrationHelper17.
                                    final MigrationHelper helper =
                                            (MigrationHelper) Class.forName(MigrationHelper.class.
                                                    getName() + (oldVersion + 1)).newInstance();

                                    if (helper != null) {
                                        helper.onUpgrade(realm);
                                    }
                                    oldVersion++;
                                }
                            } catch (ClassNotFoundException | ClassCastException |
                                    IllegalAccessException | InstantiationException e) {
                                Logger.d(RealmMigration.class.getSimpleName(), "Could not migrate to " +
                                        "schema from schema: " + oldVersion + " to " + newVersion);
                            }
                        }

                        // Realm compares configurations, including their migration, when the same
                        // file is opened again. Making all instances of this migration equal, with
                        // a constant hash, keeps such configurations equal.
                        public boolean equals(Object o) {
                            if (o == null)
                                return false;
                            else
                                return o == this || o instanceof RealmMigration;
                        }

                        public int hashCode() {
                            return 37;
                        }
                    })
                    .schemaVersion(CURRENT_SCHEMA_VERSION)
                    .build();
        }

        // Realm instances are bound to the thread that opened them, so only the main thread can
        // reuse the cached one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (sMainThreadRealm == null) {
                sMainThreadRealm = Realm.getInstance(sCurrentConfig);
            }
            return sMainThreadRealm;
        } else {
            return Realm.getInstance(sCurrentConfig);
        }

    }


    public static void closeInstance(Realm realm) {
        // The cached main-thread instance is deliberately left open; every other instance is
        // closed here.
        if (realm == sMainThreadRealm) {
            return;
        }

        realm.close();
    }

    /**
     * Realm.deleteRealm needs every instance of this file to be closed first, or it throws.
     */
    public static void deleteCurrent() {
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name(REALM_ID_0)
                .build();
        Realm.deleteRealm(realmConfiguration);
    }

    private static String getFilename() {
        return REALM_ID_0;
    }
}
