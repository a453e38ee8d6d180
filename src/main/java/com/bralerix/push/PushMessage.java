package com.bralerix.push;

/**
 * One push message as PushMessageHelper.parseMessage reads it from the payload's "data" object.
 * Missing numbers are 0 (no condition), missing strings empty. A stored message keeps its target
 * as the Intent URI intentUri.
 */
public class PushMessage {
    public int pubId;
    /**
     * 1 plain notification, 6 one image, 7 five images, 3 builtin, 4 removal of a stored message.
     */
    public int msgType;
    /**
     * 101 posts at once; any other value is the trigger id that checkSavedMessage posts it on.
     */
    public int trigCondition;
    /**
     * Packages of the trigger's extra condition, comma separated.
     */
    public String packName;
    /**
     * 1 this keyboard must be the current one, 2 it must not, 3 either.
     */
    public int kbActive;
    /**
     * 1 wifi only, 2 mobile data only, 3 any connection.
     */
    public int network;
    public String startTime;
    public String endTime;
    /**
     * Seconds between the trigger and the notification.
     */
    public int trigDelay;
    public int isPull;

    public String title;
    public String subTitle;
    public String icon;
    public String img1;
    public String img2;
    public String img3;
    public String img4;
    public String img5;
    public int remindShock;
    public int remindRing;
    public int force;
    public String newsType;
    public int newsId;

    public int targetType;
    public String targetValue;
    public String themeKey;
    public int count;
    public String position;

    /**
     * 2 red dots, 4 custom feature settings.
     */
    public int builtinType;
    public RedDotInfo redDots;

    public String intentUri;
}
