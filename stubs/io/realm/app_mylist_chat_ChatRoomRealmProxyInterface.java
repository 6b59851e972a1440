/*
 * The proxy interface that Realm's annotation processor generates for app.mylist.chat.ChatRoom,
 * written by hand for the Realm stand-in: the model's field accessors.
 */
package io.realm;

import java.util.Date;

/**
 * Declares getters only, unlike the interface Realm's processor generates, which pairs each
 * realmGet$ with a realmSet$ setter.
 */
public interface app_mylist_chat_ChatRoomRealmProxyInterface {
    int realmGet$unreadCount();

    Date realmGet$modifiedTime();

    String realmGet$nickname();

    String realmGet$roomId();

    boolean realmGet$ignore();

    String realmGet$userName();

    long realmGet$id();

    int realmGet$badgeCount();

    String realmGet$lastMessage();

    String realmGet$profileImage();

    String realmGet$roomStatus();

    Integer realmGet$sortOrder();

    Date realmGet$lastMsgTime();

    String realmGet$lastMsgType();
}
