/*
 * The proxy interface that Realm's annotation processor generates for app.chatting.ChatMessage,
 * written by hand for the Realm stand-in: the model's field accessors.
 */
package io.realm;

import java.util.Date;

/**
 * Declares getters only, unlike the interface Realm's processor generates, which pairs each
 * realmGet$ with a realmSet$ setter.
 */
public interface app_chatting_ChatMessageRealmProxyInterface {
    Integer realmGet$count();

    Date realmGet$createdDate();

    String realmGet$thumbnailUrl();

    String realmGet$userName();

    String realmGet$kind();

    String realmGet$imageUrl();

    boolean realmGet$read();

    long realmGet$id();

    String realmGet$messageId();

    String realmGet$contentType();
}
