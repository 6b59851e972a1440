/*
 * Realm model of one row in the chat room list. The constructor fills defaults, the realmGet$
 * methods return the plain fields, and the public getters and setters read and write them. The
 * room transactions in this package fill a row from server JSON through these setters.
 */
package app.mylist.chat;

import io.realm.annotations.PrimaryKey;
import io.realm.RealmObject;
import io.realm.app_mylist_chat_ChatRoomRealmProxyInterface;

import java.util.Date;

public class ChatRoom extends RealmObject implements app_mylist_chat_ChatRoomRealmProxyInterface {
    public String roomId;
    public String userName;
    public String nickname;
    public String profileImage;
    public String lastMessage;
    public String lastMsgType;
    public String roomStatus;
    public int unreadCount;
    public Date lastMsgTime;
    public Date modifiedTime;
    /**
     * This is boxed, so it stays null until setSortOrder is called, because the constructor gives
     * it no default.
     */
    public Integer sortOrder;
    public int badgeCount;
    /**
     * RoomCreateTransaction assigns the current maximum id plus one, or 1 when the table is empty,
     * so deleting the highest row frees its id for the next room.
     */
    @PrimaryKey
    public long id;
    /** The partner's user id; rooms are looked up by it. */
    public Integer userSeqId;

    /**
     * These defaults keep every string non-null except profileImage, while the counts start at 0
     * and sortOrder and userSeqId start as null.
     */
    public ChatRoom() {
        setRoomId("");
        setUserName("");
        setNickname("");
        setLastMessage("");
        // RoomMessageUpdate writes the same codes, and "0001060301" is the status it sets for
        // every message type except 4.
        setLastMsgType("0001060101");
        setRoomStatus("0001060301");
        // These are two separate Date objects, so the two stamps may differ by a millisecond.
        setLastMsgTime(new Date());
        setModifiedTime(new Date());
    }

    // --- Getters ---
    @Override public String realmGet$roomId() { return roomId; }
    @Override public String realmGet$userName() { return userName; }
    @Override public String realmGet$nickname() { return nickname; }
    @Override public String realmGet$lastMessage() { return lastMessage; }
    @Override public String realmGet$profileImage() { return profileImage; }
    @Override public String realmGet$lastMsgType() { return lastMsgType; }
    @Override public Date realmGet$lastMsgTime() { return lastMsgTime; }
    @Override public Date realmGet$modifiedTime() { return modifiedTime; }
    @Override public String realmGet$roomStatus() { return roomStatus; }
    @Override public int realmGet$unreadCount() { return unreadCount; }
    @Override public int realmGet$badgeCount() { return badgeCount; }
    @Override public Integer realmGet$sortOrder() { return sortOrder; }
    /**
     * This one is fixed: always false, with no field behind it.
     */
    @Override public boolean realmGet$ignore() { return false; }
    @Override public long realmGet$id() { return id; }

    public String getRoomId() { return roomId; }
    public int getUnreadCount() { return unreadCount; }
    /**
     * This returns lastMsgTime, not modifiedTime.
     */
    public Date getUpdatedAt() { return lastMsgTime; }
    public String getRoomStatus() { return roomStatus; }
    public String getProfileImage() { return profileImage; }
    public String getNickname() { return nickname; }
    public String getLastMsgType() { return lastMsgType; }
    public String getLastMessage() { return lastMessage; }
    /**
     * This delegates to realmGet$ignore, so it is false for every room.
     */
    public boolean isIgnore() { return realmGet$ignore(); }

    // --- Setters ---
    public void setRoomId(String roomId) { this.roomId = roomId; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public void setLastMessage(String lastMessage) { this.lastMessage = lastMessage; }
    public void setProfileImage(String profileImage) { this.profileImage = profileImage; }
    public void setLastMsgType(String lastMsgType) { this.lastMsgType = lastMsgType; }
    public void setLastMsgTime(Date lastMsgTime) { this.lastMsgTime = lastMsgTime; }
    public void setModifiedTime(Date modifiedTime) { this.modifiedTime = modifiedTime; }
    public void setRoomStatus(String roomStatus) { this.roomStatus = roomStatus; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
    public void setBadgeCount(int badgeCount) { this.badgeCount = badgeCount; }
    public void setSortOrder(Integer sortOrder) { this.sortOrder = sortOrder; }

}
