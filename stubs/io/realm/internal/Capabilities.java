/* Stand-in for Realm (see ../Realm.java): what the current thread can do, as Realm's Android side sees it. */
package io.realm.internal;

/**
 * Declares nothing, while Realm's interface declares canDeliverNotification,
 * checkCanDeliverNotification and isMainThread.
 */
public interface Capabilities {
}
