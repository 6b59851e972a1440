/*
 * Only postId is fixed at construction; the other fields start as null or 0 and are set
 * afterwards. Serializable lets a whole post be put into an Intent or a Bundle.
 */
package model;

import java.io.Serializable;

/**
 * One notice-board post as the board list and detail screens show it. type is the board type as
 * position + 1 (1 is the default), date the registration date text.
 */
public final class BoardItem implements Serializable {
    public final int postId;
    public int type;
    public String title;
    public String content;
    public String date;

    public BoardItem(int postId) {
        this.postId = postId;
    }
}
