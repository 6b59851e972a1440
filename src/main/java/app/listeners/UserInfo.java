/*
 * Serializable holder for one user's profile, filled field by field from a profile response or
 * from sign-up setters. Identity rests only on userSeqId: equals, hashCode and toString read
 * nothing else, so two objects with the same id but different fields are equal.
 */
package app.listeners;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public final class UserInfo implements Serializable {
    public Date birthDate;
    public String birthday;
    public boolean isPublic;
    public boolean isVisible;

    public String nickname;
    public String statusMessage;

    public String description;

    public String username;

    public String url;
    public String datingUrl;

    public String userId;

    public String job;

    public Integer age;

    public String location;
    public Double latitude;
    public Double longitude;
    public Integer questionCount;

    public boolean profileComplete;

    public int pairStatus;

    public Integer userSeqId;

    /** "M" or "F", as the sign-up form sets it. */
    public String gender;

    /** The sign-in channel (LoginType code), its account id and token, kept for sign-up. */
    public String channelType;
    public String channelId;
    public String channelToken;

    /**
     * Defaults are public, visible and pairStatus 1, the same value the profile loader falls back
     * to for an unknown status. Other object fields start null and other booleans false.
     */
    public UserInfo(Integer userSeqId) {
        this.userSeqId = userSeqId;
        this.isPublic = true;
        this.isVisible = true;
        this.pairStatus = 1;
    }

    public void setName(String name) {
        this.username = name;
    }

    public void setMale(boolean male) {
        this.gender = male ? "M" : "F";
    }

    /** month is zero-based, as the date picker gives it. */
    public void setBirth(int day, int month, int year) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // Clearing first resets the time fields, so birthDate falls at midnight, default time
        // zone, of the chosen day. For example, setBirth(5, 0, y) gives January 5 of year y.
        calendar.clear();
        calendar.set(year, month, day);
        this.birthDate = calendar.getTime();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("UserInfoVO(userSeqId=");
        stringBuilder.append(this.userSeqId);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserInfo)) {
            return false;
        }
        UserInfo userInfoVO = (UserInfo) obj;
        // Equal only when both userSeqIds are equal, and two null ids are equal.
        return !Objects.equals(this.userSeqId, userInfoVO.userSeqId) ? false : true;
    }

    @Override
    public int hashCode() {
        Integer userSeqId = this.userSeqId;
        // A null id hashes to 0, consistent with equals treating two null ids as equal.
        return userSeqId == null ? 0 : userSeqId.hashCode();
    }
}
