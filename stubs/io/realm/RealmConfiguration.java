// Stands in for Realm (io.realm), because Realm's native core has no build for this JVM.
package io.realm;

/**
 * Configurations with the same name share one in-memory store.
 */
public class RealmConfiguration {
    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {
        private String mName = "default.realm";

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(mName);
        }
    }
}
