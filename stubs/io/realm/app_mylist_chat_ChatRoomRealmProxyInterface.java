/*
 * The proxy interface that Realm's annotation processor generates for app.mylist.chat.ChatRoom,
 * written by hand for the Realm stand-in: the model's field accessors.
 */
package io.realm;

import java.util.Date;

public interface app_mylist_chat_ChatRoomRealmProxyInterface {
    int a();

    Date b();

    String c();

    String d();

    boolean g();

    String i();

    long l();

    int m();

    String n();

    String p();

    String q();

    Integer s();

    Date t();

    String v();
}
