/* Stand-in for Realm's model base class (see Realm.java). */
package io.realm;

public abstract class RealmObject {
    Realm realm;

    public final boolean isManaged() {
        return realm != null;
    }

    public final boolean isValid() {
        if (realm == null) {
            return true;
        }
        // Membership in the table alone decides here, while Realm also reports objects of a closed
        // Realm as invalid.
        synchronized (realm.configuration.tables) {
            return realm.table(getClass()).contains(this);
        }
    }

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm.checkInTransaction();
        synchronized (realm.configuration.tables) {
            realm.table(getClass()).remove(this);
        }
        realm = null;
    }
}
