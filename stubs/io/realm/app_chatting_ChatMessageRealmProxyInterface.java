/*
 * The proxy interface that Realm's annotation processor generates for app.chatting.ChatMessage,
 * written by hand for the Realm stand-in: the model's field accessors.
 */
package io.realm;

import java.util.Date;

public interface app_chatting_ChatMessageRealmProxyInterface {
    Integer a();

    Date b();

    String c();

    String d();

    String e();

    String f();

    boolean h();

    long j();

    String o();

    String r();
}
