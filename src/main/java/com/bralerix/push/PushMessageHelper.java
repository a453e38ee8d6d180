/*
 * Turns push payloads into on-screen notifications and built-in keyboard settings. registerMessage
 * parses the payload's JSON into a PushMessage, reports receipt, validates it and then takes one
 * of four routes: apply red-dot flags or a feature refresh, show it at once when trigCondition is
 * 101, store it in PushMessageDb with a serialized target intent for later, or report it as
 * invalid. checkSavedMessage later queries stored messages for a trigger and posts the first
 * notification-type one. Parsing, validation and storage run one task at a time on a single-thread
 * executor, while notifications are built on the main thread through a Handler. Images come either
 * from Glide callbacks or from files downloaded on a separate thread. For plain notifications the
 * shared fields notifyId, iconRef, bigPicRef and the has/loaded flags let late image callbacks
 * repost the current notification with both images.
 */
package com.bralerix.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import okhttp3.HttpUrl;
import okhttp3.Request;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.helper.AnalyticsReporter;
import com.bralerix.helper2.BitmapUtils;
import com.bralerix.helper2.FileUtils;
import com.bralerix.helper2.Logger2;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.helper2.UrlUtils;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.feature.CustomFeatureSetting;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.modularization.Font;
import com.bralerix.recommend.RecommendationManager;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.PrimaryActivity;
import com.bralerix.ui.WebPageActivity;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton, so every field below is shared by all messages handled in the
 * process, including the Glide callbacks of earlier messages.
 */
public class PushMessageHelper {

    /**
     * Used both as the log tag and as the key for Logger2's verbose check that guards every debug
     * log in this class.
     */
    private static final String tag = Logger2.truncateTag("FCM");

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static PushMessageHelper instance;

    /**
     * channelName is used as the channel id both in createChannel and in the
     * NotificationCompat.Builder, so the two must stay equal; channelDesc is passed as the
     * channel's user-visible name.
     */
    private static final String channelName = "channel_PushMsgHelper";
    private static final String channelDesc = "channel_name_PushMsgHelper";

    /**
     * A single worker thread, so registerMessage and checkSavedMessage tasks run strictly in
     * submission order and never overlap each other.
     */
    private ExecutorService executor;
    /**
     * Bound to the main looper: postNotify runs doNotify2 here, and loadBitmapThenNotify hops here
     * because Glide's into() must be called on the main thread.
     */
    private Handler handler;
    private Context context;

    /**
     * Holds the pubId of the notification most recently built by doNotify2; each Glide callback
     * compares its own captured id with this to learn whether it still owns the shared image
     * fields below.
     */
    private int notifyId;
    /**
     * Soft references hold the latest icon and big picture of the current msgType 1 notification
     * so the GC can reclaim them under memory pressure; whichever image arrives second is combined
     * with the one already held here.
     */
    private SoftReference<Bitmap> iconRef;
    private SoftReference<Bitmap> bigPicRef;
    /**
     * Record whether the current message asked for an icon and a big picture, so recycleImages
     * knows which loads to wait for before releasing the references.
     */
    private boolean hasIcon, hasBigPic;
    /**
     * Set once the matching load has either succeeded or failed; both start false for each new
     * msgType 1 notification.
     */
    private boolean iconLoaded, bigPicLoaded;

    /**
     * Only to_theme is read, through its ordinal (4), which buildTargetIntent sends as the
     * push_type extra; reordering or inserting constants before it changes the value the receiving
     * activity sees.
     */
    private enum PushTargetType {
        open_app,
        to_theme_base,
        to_emoji,
        to_font,
        to_theme,
        open_web,
        to_app_store,
    }

    /**
     * Takes the application-wide context from AppContext, so the instance does not hold on to any
     * activity.
     */
    private PushMessageHelper() {
        context = AppContext.getContext();
        handler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Synchronized so that concurrent first calls still create exactly one instance.
     */
    public static synchronized PushMessageHelper getInstance() {
        if (instance == null) {
            instance = new PushMessageHelper();
        }
        return instance;
    }

    /**
     * Runs on the executor thread; it only picks the message, and postNotify moves the actual
     * notification work to the main thread, honouring the message's trigDelay because
     * ignoreTriggerDelay is false.
     */
    private void checkByTriggerCondition(int trigger) {
        PushMessageDb pmd = PushMessageDb.getInstance();
        List<PushMessage> msgList = pmd.queryByTrigger(trigger);
        // A null list from the database means there is nothing to post; an empty list simply skips
        // the loop.
        if (msgList != null) {
            if (Logger2.isVerboseEnabled(tag)) {
                Log.d(tag, "doCheckByTrigCondition() msg list size: " + msgList.size());
            }
            // only the first notification message is posted
            for (PushMessage msg : msgList) {
                // Messages that are not of notification type (msgType 1, 6 or 7) are passed over
                // and left in the database by this loop.
                if (isNotificationType(msg)) {
                    postNotify(msg, false);
                    break;
                }
            }
        }
    }

    /**
     * Used for msgType 1 notifications: the first call posts the default icon, and later calls
     * from Glide callbacks repost the same id with whatever images have arrived, reusing the same
     * builder each time.
     */
    private void showNotification(int id, NotificationCompat.Builder builder, Bitmap icon, Bitmap bigPic) {
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        if (bigPic != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            // The builder keeps its title and text private; the built notification's extras hold them.
            Bundle extras = builder.build().extras;
            bigPictureStyle.setBigContentTitle(extras.getCharSequence(Notification.EXTRA_TITLE));
            bigPictureStyle.setSummaryText(extras.getCharSequence(Notification.EXTRA_TEXT));
            // setStyle replaces the BigTextStyle set in doNotify2, so once a big picture is
            // present the expanded view shows the picture, with the title and subtitle copied into
            // it, instead of the full subtitle text.
            bigPictureStyle.bigPicture(bigPic);
            builder.setStyle(bigPictureStyle);
        }
        // Posting again with the same id replaces the existing notification rather than adding a
        // second one, which is how image updates take over from the default-icon version.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, builder.build());
        // Clearing vibration and sound after posting means later reposts from image callbacks,
        // which reuse this builder, update the notification silently instead of alerting the user
        // a second time.
        builder.setVibrate((long[]) null);
        builder.setSound((Uri) null);
    }

    /**
     * Posts a notification that is already built, used by the custom-layout paths for msgType 6
     * and 7, then reports the notify events; any exception is logged and reported as notify_fail
     * whatever the pubId is.
     */
    private void sendNotification(PushMessage msg, int pubId, NotificationCompat.Builder builder,
                                  Notification notification) {
        try {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(pubId, notification);
            builder.setVibrate((long[]) null);
            builder.setSound((Uri) null);
            // Notify events are skipped only for pubId 99999999; the notification itself has
            // already been posted at this point.
            if (!isRealPush(pubId)) {
                return;
            }
            EventTracker.Extra extra = EventTracker.newExtra();
            extra.putString("push_id", String.valueOf(pubId));
            extra.putString("is_pull", String.valueOf(msg.isPull));
            // Zero is optInt's default when newsId is missing, so it is treated as no news id and
            // not reported.
            if (msg.newsId != 0) {
                extra.putString("news_id", String.valueOf(msg.newsId));
            }
            RnnTrace.logCompletionDetailed(context,
                    "push", "notify", "tech", extra);
            RnnTrace.logRaw(context, "push", "notify_rt", "tech", extra);
            AnalyticsReporter.getInstance()
                    .reportEventWithFlags("push_message_notify", extra.getBundle(), 2);
        } catch (Exception e) {
            Logger2.logError(e, false);
            RnnTrace.logCompletionDetailed(context, "push", "notify_fail", "tech",
                    EventTracker.newExtra()
                            .putString("push_id", String.valueOf(pubId))
                            .putString("err_msg", e.getMessage()));
        }
    }

    /**
     * msgType 6 path: the builder's standard content is built first, then its collapsed view is
     * replaced by the layout_notify_type_2 RemoteViews, which shows only the loaded bitmap.
     */
    private void notifyWithCustomLayout(PushMessage msg, int pubId, NotificationCompat.Builder builder,
                                        Bitmap bitmap) {
        String pkgName = context.getPackageName();
        Notification notification = builder.build();
        RemoteViews customView = new RemoteViews(pkgName, R.layout.layout_notify_type_2);
        customView.setImageViewBitmap(R.id.notify_img, bitmap);
        notification.contentView = customView;
        sendNotification(msg, pubId, builder, notification);
    }

    /**
     * The bitmap (img1 for msgType 6) is loaded at full size on the main thread; only a bitmap
     * that actually loads leads to a notification, which is built and posted inside the Glide
     * callback.
     */
    private void loadBitmapThenNotify(final PushMessage msg, final int pubId,
                                      final NotificationCompat.Builder builder, final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Glide.with(context)
                        .load(url)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                if (bitmap != null) {
                                    notifyWithCustomLayout(msg, pubId, builder, bitmap);
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                            }
                        });
            }
        });
    }

    /**
     * msgType 7 path, called from the download thread started in doNotify2: the title and up to
     * five images plus an icon are placed into the layout_notify_type_3 RemoteViews from local
     * files.
     */
    private void notifyWithImageFiles(PushMessage msg, int pubId, NotificationCompat.Builder builder,
                                      String title, File icon, File img1, File img2,
                                      File img3, File img4, File img5) {
        String pkgName = context.getPackageName();
        Notification notification = builder.build();
        RemoteViews customView = new RemoteViews(pkgName, R.layout.layout_notify_type_3);
        customView.setTextViewText(R.id.notify_title, title);
        // Each file is set only when FileUtils.isValidFile accepts it, so a null File (no URL
        // given) or a download that produced no usable file leaves that image slot as the layout
        // defines it.
        if (FileUtils.isValidFile(icon)) {
            customView.setImageViewUri(R.id.notify_icon, Uri.parse(icon.getAbsolutePath()));
        }
        if (FileUtils.isValidFile(img1)) {
            customView.setImageViewUri(R.id.notify_img1, Uri.parse(img1.getAbsolutePath()));
        }
        if (FileUtils.isValidFile(img2)) {
            customView.setImageViewUri(R.id.notify_img2, Uri.parse(img2.getAbsolutePath()));
        }
        if (FileUtils.isValidFile(img3)) {
            customView.setImageViewUri(R.id.notify_img3, Uri.parse(img3.getAbsolutePath()));
        }
        if (FileUtils.isValidFile(img4)) {
            customView.setImageViewUri(R.id.notify_img4, Uri.parse(img4.getAbsolutePath()));
        }
        if (FileUtils.isValidFile(img5)) {
            customView.setImageViewUri(R.id.notify_img5, Uri.parse(img5.getAbsolutePath()));
        }
        notification.contentView = customView;
        sendNotification(msg, pubId, builder, notification);
    }

    /**
     * Both branches run doNotify2 on the main thread; the delayed branch waits trigDelay seconds,
     * so a trigDelay of 30 posts after 30000 ms, while registerMessage passes true for
     * trigCondition 101 so those messages ignore any delay.
     */
    private void postNotify(final PushMessage msg, boolean ignoreTriggerDelay) {
        if (ignoreTriggerDelay || msg.trigDelay == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    doNotify2(msg);
                }
            });
        } else {
            // convert seconds to millisecond
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doNotify2(msg);
                }
            }, 1000 * msg.trigDelay);
        }
    }

    /**
     * Gate run by doNotify2 before anything is shown: the user's push setting must be on unless
     * force is 1, the time window must hold unless trigCondition is 101, and then the keyboard and
     * network preconditions must pass.
     */
    private boolean canExecute(PushMessage msg) {
        // 触发时间(trigCondition)不是101的话，需判断startTime和endTime的时间范围

        boolean pushKeyEnabled = KeyboardSettings.isPushKeyEnabled();
        int forceOper = msg.force;
        // force == 1 lets a message through even when KeyboardSettings reports push disabled; the
        // remaining checks still apply to it.
        if (pushKeyEnabled || forceOper == 1) {
            if (msg.trigCondition == 101
                    || isWithinTimeRange(msg, msg.startTime, msg.endTime)) {
                if (checkPreCondition2(msg)) {
                    return true;
                }
                if (Logger2.isVerboseEnabled(tag)) {
                    Log.d(tag, "checkBeforeExec() check preCondition FALSE.");
                }
                return false;
            }

            if (Logger2.isVerboseEnabled(tag)) {
                Log.d(tag, "checkBeforeExec() time is not among [startTime, endTime].");
            }
        }
        return false;
    }

    /**
     * Besides answering the question, this deletes the stored message when its window has already
     * closed or is inverted, so an expired message is removed the first time it is checked.
     */
    private boolean isWithinTimeRange(PushMessage msg, String start, String end) {
        long current = System.currentTimeMillis();
        long startTime = TimeUtils.parseMillis(start);
        long endTime = TimeUtils.parseMillis(end);
        // A start or end that parses to zero or less rejects the message without deleting it, so
        // it stays in the database.
        if (startTime <= 0 || endTime <= 0) {
            return false;
        }

        // check the end time
        if (current > endTime || endTime < startTime) {
            if (Logger2.isVerboseEnabled(tag)) {
                Log.e(tag, "checkStartEndTime() delete invalid data, endTime: " + end);
            }
            // 过期或错误的数据、直接删除
            EventTracker.Extra extra = EventTracker.newExtra();
            extra.putString("push_id", String.valueOf(msg.pubId));
            RnnTrace.logCommitDetailed(context, "push", "delete_invalid_msg", "tech", extra);
            PushMessageDb.getInstance().deleteMessage(msg.pubId);
            return false;
        }

        // check the start time
        return (startTime <= current && current > startTime && current < endTime);
    }

    /**
     * Main-thread worker behind postNotify: it checks the message, builds the PendingIntent and
     * builder, and then posts through one of three msgType paths; any exception is logged and,
     * unless the pubId is 99999999, reported as notify_internal.
     */
    @SuppressLint("PrivateResource")
    private void doNotify2(final PushMessage msg) {
        // Messages with targetType 21 or 23 are never shown by this method.
        if (msg == null
                || msg.targetType == 21
                || msg.targetType == 23) {
            return;
        }

        if (!canExecute(msg)) {
            if (Logger2.isVerboseEnabled(tag)) {
                Log.d(tag, "doNotify() check preCondition FALSE.");
            }
            return;
        }

        if (Logger2.isVerboseEnabled(tag)) {
            Log.d(tag, "Send message to notification bar, PubId: " + msg.pubId);
        }

        try {
            Intent intent;
            // Messages with trigCondition 101 were never stored, so their intent is built fresh;
            // stored messages are deleted before display, so each is shown at most once, and their
            // intent is rebuilt from the URI registerMessage saved with Intent.toUri(0).
            if (msg.trigCondition == 101) {
                intent = buildTargetIntent(msg);
            } else {
                // delete from db
                PushMessageDb pmd = PushMessageDb.getInstance();
                pmd.deleteMessage(msg.pubId);
                String uri = msg.intentUri;
                // A stored message with no saved URI is dropped: it has already been deleted above
                // and nothing is shown.
                if (TextUtils.isEmpty(uri)) {
                    return;
                }
                intent = Intent.parseUri(uri, 0);
            }

            // use pub_id as notification id
            notifyId = msg.pubId;
            // Using the pubId as the request code gives each message its own PendingIntent, and
            // FLAG_UPDATE_CURRENT makes a repost with the same pubId replace the extras of the
            // earlier one; the notifyId field set just above is also what the image callbacks
            // compare against.
            PendingIntent pi = PendingIntent.getActivity(context, notifyId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pi == null) {
                return;
            }

            // The expanded view shows the full subtitle; the msgType 1 path swaps this for
            // BigPictureStyle if a big picture arrives.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(msg.subTitle);

            //在api等于或大于26的时候必须给通知设置
            NotificationCompat.Builder builder;
            // On API 26 and above a channel id is required; createChannel is called before every
            // such notification and the builder is given the same id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel();
                builder = new NotificationCompat.Builder(context, channelName);
            } else {
                builder = new NotificationCompat.Builder(context);
            }
            builder.setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(msg.title)
                    .setContentText(msg.subTitle)
                    .setStyle(style);
            builder.setContentIntent(pi);
            builder.setAutoCancel(true);
            builder.setPriority(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 4 : 2);

            // remind
            if (msg.remindRing == 1) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            if (msg.remindShock == 1) {
                long[] pattern = {1000, 500}; // pause 1s and vibrate 0.5s
                builder.setVibrate(pattern);
            }

            // Chooses the layout: msgType 6 gets one full-size image, 7 gets a title with up to
            // five images from downloaded files, and anything else (msgType 1 after validation)
            // gets the standard layout with a large icon and an optional big picture.
            if (msg.msgType == 6) {
                // custom layout & one image
                loadBitmapThenNotify(msg, msg.pubId, builder, msg.img1);
            } else if (msg.msgType == 7) {
                // custom layout & five images.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File dir = FileUtils.getPushDir(context);
                        // The push directory is ensured before any file is written into it.
                        FileUtils.ensureDir(dir);

                        File icon = null;
                        if (!TextUtils.isEmpty(msg.icon)) {
                            // Files are named after the pubId and slot, so pubId 42 writes
                            // 42_icon, 42_img1 and so on up to 42_img5; a repeated pubId writes to
                            // the same paths.
                            icon = new File(FileUtils.getPushDir(context), msg.pubId + "_icon");
                            RequestManager.getInstance().download(new Request.Builder().url(msg.icon).build()
                                    , icon.getAbsolutePath());
                        }

                        File img1 = null;
                        if (!TextUtils.isEmpty(msg.img1)) {
                            img1 = new File(FileUtils.getPushDir(context), msg.pubId + "_img1");
                            RequestManager.getInstance().download(new Request.Builder().url(msg.img1).build()
                                    , img1.getAbsolutePath());
                        }

                        File img2 = null;
                        if (!TextUtils.isEmpty(msg.img2)) {
                            img2 = new File(FileUtils.getPushDir(context), msg.pubId + "_img2");
                            RequestManager.getInstance().download(new Request.Builder().url(msg.img2).build()
                                    , img2.getAbsolutePath());
                        }

                        File img3 = null;
                        if (!TextUtils.isEmpty(msg.img3)) {
                            img3 = new File(FileUtils.getPushDir(context), msg.pubId + "_img3");
                            RequestManager.getInstance().download(new Request.Builder().url(msg.img3).build()
                                    , img3.getAbsolutePath());
                        }

                        File img4 = null;
                        if (!TextUtils.isEmpty(msg.img4)) {
                            img4 = new File(FileUtils.getPushDir(context), msg.pubId + "_img4");
                            RequestManager.getInstance().download(new Request.Builder().url(msg.img4).build()
                                    , img4.getAbsolutePath());
                        }

                        File img5 = null;
                        if (!TextUtils.isEmpty(msg.img5)) {
                            img5 = new File(FileUtils.getPushDir(context), msg.pubId + "_img5");
                            RequestManager.getInstance().download(new Request.Builder().url(msg.img5).build()
                                    , img5.getAbsolutePath());
                        }

                        notifyWithImageFiles(msg, msg.pubId, builder, msg.title,
                                icon, img1, img2, img3, img4, img5);
                    }
                }).start();
            } else {  // msgType = 1
                // The large-icon dimensions from the support library are used both to scale the
                // default icon and as Glide's override size for the downloaded icon, so both icons
                // are the same size.
                int width = context.getResources().
                        getDimensionPixelSize(android.support.compat.R.dimen.notification_large_icon_width);
                int height = context.getResources().
                        getDimensionPixelSize(android.support.compat.R.dimen.notification_large_icon_height);
                String imgPath = msg.icon;
                // If decoding the bundled default icon returns null, the first post has no large
                // icon at all.
                Bitmap defaultIcon = BitmapUtils.decodeResource(context.getResources(), R.drawable.notification_default);
                if (defaultIcon != null) {
                    defaultIcon = Bitmap.createScaledBitmap(defaultIcon, width, height, false);
                }
                // The notification appears at once with the default icon; the Glide loads below
                // repost the same id as images arrive, so the notify events are reported here once
                // rather than on each repost.
                showNotification(notifyId, builder, defaultIcon, null);
                if (isRealPush(msg.pubId)) {
                    EventTracker.Extra extra = EventTracker.newExtra();
                    extra.putString("push_id", String.valueOf(msg.pubId));
                    if (!TextUtils.isEmpty(msg.newsType)) {
                        extra.putString("news_type", msg.newsType);
                    }
                    extra.putString("is_pull", String.valueOf(msg.isPull));
                    if (msg.newsId != 0) {
                        extra.putString("news_id", String.valueOf(msg.newsId));
                    }
                    RnnTrace.logCompletionDetailed(context, "push", "notify", "tech", extra);
                    RnnTrace.logRaw(context, "push", "notify_rt", "tech", extra);
                    AnalyticsReporter.getInstance()
                            .reportEventWithFlags("push_message_notify", extra.getBundle(), 2);
                }

                // Resets the shared image state for this message; callbacks still pending for an
                // earlier message now see notifyId different from their own id and leave these
                // fields alone.
                iconRef = new SoftReference<>(defaultIcon);
                bigPicRef = null;
                iconLoaded = bigPicLoaded = false;
                final String bigPicturePath = msg.img1;
                final int id = msg.pubId;
                // hasIcon and hasBigPic must be set before the loads start, because recycleImages
                // reads them from the callbacks.
                hasIcon = !TextUtils.isEmpty(imgPath);
                if (hasIcon) {
                    if (Logger2.isVerboseEnabled(tag)) {
                        Log.d(tag, "Use download image. imgPath: " + imgPath);
                    }
                    Glide.with(context)
                            .load(imgPath)
                            .asBitmap()
                            .override(width, height)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                    // Example: message 5 is posted, then message 6 before 5's icon
                                    // arrives; the icon callback for 5 sees notifyId 6, reposts id
                                    // 5 with just its icon and leaves iconRef untouched, while a
                                    // callback for the current message combines its icon with any
                                    // big picture already held in bigPicRef.
                                    if (bitmap != null && notifyId != id) {
                                        showNotification(id, builder, bitmap, null);
                                    } else if (bitmap != null) {
                                        showNotification(id, builder, bitmap, bigPicRef != null ? bigPicRef.get() : null);
                                        iconRef = new SoftReference<>(bitmap);
                                    }
                                    // Only the current message's completions count toward
                                    // releasing the shared references.
                                    if (notifyId == id) {
                                        iconLoaded = true;
                                        recycleImages();
                                    }
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // A failed load still counts as finished, so recycleImages is
                                    // not left waiting for an image that will never arrive.
                                    super.onLoadFailed(e, errorDrawable);
                                    if (notifyId == id) {
                                        iconLoaded = true;
                                        recycleImages();
                                    }
                                }
                            });
                }

                hasBigPic = !TextUtils.isEmpty(bigPicturePath);
                if (hasBigPic) {
                    if (Logger2.isVerboseEnabled(tag)) {
                        Log.d(tag, "Use download bigPicturePath. bigPicturePath: " + bigPicturePath);
                    }
                    // No override here, so the big picture is loaded at its full decoded size.
                    Glide.with(context)
                            .load(bigPicturePath)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                    // Same ownership rule as the icon callback: a stale message
                                    // reposts with only its big picture, while the current one
                                    // adds the held icon (the default or a downloaded one) and
                                    // keeps the picture for the icon callback to reuse.
                                    if (bitmap != null && notifyId != id) {
                                        showNotification(id, builder, null, bitmap);
                                    } else if (bitmap != null) {
                                        showNotification(id, builder, iconRef != null ? iconRef.get() : null, bitmap);
                                        bigPicRef = new SoftReference<>(bitmap);
                                    }
                                    if (notifyId == id) {
                                        bigPicLoaded = true;
                                        recycleImages();
                                    }
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    if (notifyId == id) {
                                        bigPicLoaded = true;
                                        recycleImages();
                                    }
                                }
                            });
                }
            }
        } catch (Exception e) {
            Logger2.logError(e, false);
            // The exception is always logged, but the event is sent only for pubIds other than
            // 99999999.
            if (isRealPush(msg.pubId)) {
                EventTracker.Extra extra = EventTracker.newExtra();
                extra.putString("push_id", String.valueOf(msg.pubId));
                extra.putString("err_msg", e.getMessage());
                RnnTrace.logCommitDetailed(context, "push", "notify_internal", "tech", extra);
            }
        }
    }

    private boolean shouldSkipPush(int targetType) {
        return false;
    }

    private boolean isValidImageUrl(String imgUrl) {
        if (URLUtil.isNetworkUrl(imgUrl)) {
            try {
                // check the url can be parsed or not
                if (HttpUrl.parse(imgUrl) != null) {
                    return true;
                }
            } catch (Exception e) {
                Logger2.logError(e, false);
            }
        }
        return false;
    }

    /**
     * Maps targetType to the Intent a notification tap will launch; most types open
     * PrimaryActivity with open_page equal to the targetType, types 6, 7 and 8 open a VIEW intent,
     * 24 opens WebPageActivity, and any unlisted type yields null.
     */
    private Intent buildTargetIntent(PushMessage msg) {
        Intent intent = null;
        final Intent primaryIntent = PrimaryActivity.createIntent(context);
        switch (msg.targetType) {
            case 1:
            case 2:
                // Types 1 and 2 carry the same extras and differ only in the open_page value.
                if (msg.targetType == 1) {
                    primaryIntent.putExtra("pub_id", msg.pubId);
                    primaryIntent.putExtra("open_page", 1);
                    primaryIntent.putExtra("theme_key", msg.targetValue);
                    primaryIntent.putExtra("position", msg.position);
                    primaryIntent.putExtra("count", msg.count);
                } else {
                    primaryIntent.putExtra("pub_id", msg.pubId);
                    primaryIntent.putExtra("open_page", 2);
                    primaryIntent.putExtra("theme_key", msg.targetValue);
                    primaryIntent.putExtra("position", msg.position);
                    primaryIntent.putExtra("count", msg.count);
                }
                intent = primaryIntent;
                break;
            case 3:
                primaryIntent.putExtra("pub_id", msg.pubId);
                primaryIntent.putExtra("open_page", 3);
                intent = primaryIntent;
                break;
            case 4:
                // 字体
                if (Font.isSupport()) {
                    primaryIntent.putExtra("pub_id", msg.pubId);
                    primaryIntent.putExtra("open_page", 4);
                }
                intent = primaryIntent;
                break;
            case 5:
                // 主题详情
                primaryIntent.putExtra("pub_id", msg.pubId);
                primaryIntent.putExtra("open_page", 5);
                primaryIntent.putExtra("push_type", PushTargetType.to_theme.ordinal());
                primaryIntent.putExtra("theme_key", msg.themeKey);
                intent = primaryIntent;
                break;
            case 6:
                // 外部浏览器
                String url = msg.targetValue;
                // targetValue is used as the URI to view; validateMessage has already rejected an
                // empty targetValue for type 6 on notification messages.
                Intent open_web = new Intent();
                open_web.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                open_web.setData(uri);
                intent = open_web;
                break;
            case 7:
                // 应用商店页面
                String pkgName = msg.targetValue;
                // Reuses the PrimaryActivity intent object, but setClassName replaces its
                // component, so the tap opens the named store activity on the details page for
                // targetValue's package instead.
                Intent toAppStoreIntent = primaryIntent;
                toAppStoreIntent.setAction("android.intent.action.VIEW");
                Uri uri2 = Uri.parse("market://details?id=" + pkgName);
                toAppStoreIntent.setData(uri2);
                toAppStoreIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                intent = toAppStoreIntent;
                break;
            case 8:
                // 应用升级
                String packName = context.getPackageName();
                try {
                    int newVersionCode = Integer.parseInt(msg.targetValue);
                    int oldVersionCode = context.getPackageManager().getPackageInfo(packName, 0).versionCode;
                    if (Logger2.isVerboseEnabled(tag)) {
                        Log.d(tag, "serverVersionCode: " + newVersionCode + ", localVersionCode:" + oldVersionCode);
                    }
                    if (newVersionCode > oldVersionCode) {
                        Intent upgrade = primaryIntent;
                        upgrade.setAction("android.intent.action.VIEW");
                        Uri uri3 = Uri.parse("market://details?id=" + packName);
                        upgrade.setData(uri3);
                        upgrade.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                        intent = upgrade;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger2.logError(e, false);
                    intent = primaryIntent;
                }
                break;
            case 22:
                primaryIntent.putExtra("pub_id", msg.pubId);
                primaryIntent.putExtra("open_page", 22);
                intent = primaryIntent;
                break;
            case 24:
                // 内部h5页面
                String uri4 = msg.targetValue;
                // The web page gets the URL after UrlUtils.addParam with "auto", the pubId, and
                // msg.img2 as its third argument.
                uri4 = UrlUtils.addParam(uri4, "auto");
                String bannerC = msg.img2;
                intent = WebPageActivity.createIntent(context, msg.pubId, uri4, bannerC);
                break;
            case 28:
                primaryIntent.putExtra("pub_id", msg.pubId);
                primaryIntent.putExtra("open_page", 28);
                primaryIntent.putExtra("title", msg.targetValue);
                primaryIntent.putExtra("theme_key", msg.themeKey);
                intent = primaryIntent;
                break;
            default:
                break;
        }
        // Every non-null intent launches into a new, cleared task and carries is_pull, so the
        // target screen can tell how the message arrived.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("is_pull", msg.isPull);
        }
        return intent;
    }

    /**
     * Every pubId except 99999999 counts; for that one id the notifications are still shown but no
     * analytics events are sent.
     */
    private boolean isRealPush(int pubId) {
        return (pubId != 99999999);
    }

    /**
     * Returns 0 when the message may proceed, otherwise a code for the first failed rule: msgType
     * 4 deletes the stored message and returns 1003; a stored duplicate gives 1006; trigCondition
     * 0 gives 1007; an unsupported msgType gives 1014; an empty targetValue for types 6 or 7 gives
     * 1010; a non-int type 8 gives 1011; no image gives 1015; an invalid image URL gives 1016; an
     * expired or inverted window gives 1017.
     */
    private int validateMessage(PushMessage msg) {
        int pubId = msg.pubId;
        if (msg.msgType == 4) {
            PushMessageDb pmd = PushMessageDb.getInstance();
            // The remove_msg event records 1 when the delete succeeded and 2 otherwise, and
            // registerMessage suppresses its own failure event for 1003.
            if (pmd.deleteMessage(pubId)) {
                EventTracker.Extra extra = EventTracker.newExtra();
                extra.putString("push_id", String.valueOf(pubId));
                extra.putString("remove_msg_status", String.valueOf(1));
                RnnTrace.logCommitDetailed(context, "push", "remove_msg", "tech", extra);
            } else {
                EventTracker.Extra extra = EventTracker.newExtra();
                extra.putString("push_id", String.valueOf(pubId));
                extra.putString("remove_msg_status", String.valueOf(2));
                RnnTrace.logCommitDetailed(context, "push", "remove_msg", "tech", extra);
            }
            return 1003;
        } else if (3 == msg.msgType
                && (2 == msg.builtinType || 4 == msg.builtinType)) {
            // 内置消息, 不做检查
        } else {
            PushMessageDb pmd = PushMessageDb.getInstance();
            // Messages with trigCondition 101 are shown at once and never stored, so only
            // stored-type messages are checked for an existing row with the same pubId.
            if (msg.trigCondition != 101 && pmd.findMessage(pubId) != null) {
                if (Logger2.isVerboseEnabled(tag)) {
                    Log.e(tag, "Message is exist, and pubId: " + pubId);
                }
                return 1006;
            }
            if (msg.trigCondition == 0) {
                if (Logger2.isVerboseEnabled(tag)) {
                    Log.e(tag, "Trigger condition is invalid!!");
                }
                return 1007;
            }
            switch (msg.msgType) {
                case 1:
                case 6:
                case 7:
                    // 检查目标类型(targetType)
                    if (msg.targetType == 6 || msg.targetType == 7) {
                        if (TextUtils.isEmpty(msg.targetValue)) {
                            if (Logger2.isVerboseEnabled(tag)) {
                                Log.e(tag, "TargetValue is empty for notification msg!!");
                            }
                            return 1010;
                        }
                    }
                    // 应用升级时, targetValue是int类型
                    if (msg.targetType == 8) {
                        try {
                            Integer.parseInt(msg.targetValue);
                        } catch (Exception e) {
                            if (Logger2.isVerboseEnabled(tag)) {
                                Log.e(tag, "TargetValue is not int for notification msg!!");
                            }
                            return 1011;
                        }
                    }
                    // 只对显示图片的消息类型做检查
                    if (msg.msgType == 6 || msg.msgType == 7) {
                        // 检查图片
                        String icon = msg.icon;
                        String img1 = msg.img1;
                        String img2 = msg.img2;
                        String img3 = msg.img3;
                        String img4 = msg.img4;
                        String img5 = msg.img5;
                        // A msgType 6 or 7 message must name at least one of the six images, and
                        // every image it does name must pass isValidImageUrl.
                        if (TextUtils.isEmpty(icon)
                                && TextUtils.isEmpty(img1)
                                && TextUtils.isEmpty(img2)
                                && TextUtils.isEmpty(img3)
                                && TextUtils.isEmpty(img4)
                                && TextUtils.isEmpty(img5)) {
                            if (Logger2.isVerboseEnabled(tag)) {
                                Log.e(tag, "There is no image!!");
                            }
                            return 1015;
                        }
                        if ((!TextUtils.isEmpty(icon) && !isValidImageUrl(icon))
                                || (!TextUtils.isEmpty(img1) && !isValidImageUrl(img1))
                                || (!TextUtils.isEmpty(img2) && !isValidImageUrl(img2))
                                || (!TextUtils.isEmpty(img3) && !isValidImageUrl(img3))
                                || (!TextUtils.isEmpty(img4) && !isValidImageUrl(img4))
                                || (!TextUtils.isEmpty(img5) && !isValidImageUrl(img5))) {
                            if (Logger2.isVerboseEnabled(tag)) {
                                Log.e(tag, "Some url is invalid!!");
                            }
                            return 1016;
                        }
                    }
                    // The window is checked only when both times are present; when either is empty
                    // the message passes this step, and example times with an end already in the
                    // past give 1017.
                    if (!TextUtils.isEmpty(msg.startTime) && !TextUtils.isEmpty(msg.endTime)) {
                        long current = System.currentTimeMillis();
                        long startTime = TimeUtils.parseMillis(msg.startTime);
                        long endTime = TimeUtils.parseMillis(msg.endTime);
                        if (current > endTime || endTime < startTime) {
                            if (Logger2.isVerboseEnabled(tag)) {
                                Log.e(tag, "startTime, endTime is invalid!!");
                            }
                            return 1017;
                        }
                    }
                    break;
                default:  // 不支持的消息类型
                    return 1014;
            }
        }
        return 0;
    }

    /**
     * Releases the soft references only once every requested image load for the current message
     * has finished; with both requested it waits for both, with one it waits for that one, and
     * with neither it leaves iconRef holding the default icon.
     */
    private void recycleImages() {
        if (hasIcon && hasBigPic) {
            // all url have been opened or not
            if (iconLoaded && bigPicLoaded) {
                if (iconRef != null) {
                    iconRef.clear();
                    iconRef = null;
                }
                if (bigPicRef != null) {
                    bigPicRef.clear();
                    bigPicRef = null;
                }
            }
        } else if (hasIcon) {
            // icon url have been opened
            if (iconLoaded && iconRef != null) {
                iconRef.clear();
                iconRef = null;
            }
        } else if (hasBigPic) {
            // bigPicture url have been opened
            if (bigPicLoaded && bigPicRef != null) {
                bigPicRef.clear();
                bigPicRef = null;
            }
        }
    }

    /**
     * Checks two optional preconditions, each skipped when its field is 0: kbActive 1 needs this
     * keyboard to be the current input method, 2 needs it not to be, 3 accepts either and any
     * other value fails; network 1 needs type 1, 2 needs type 0, 3 needs any connection and other
     * values pass.
     */
    private boolean checkPreCondition2(PushMessage msg) {
        // 1.判断是否是键盘当前使用中的键盘
        boolean kbCondMeet = true, netCondMeet = true;
        if (msg.kbActive != 0) {
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean kbCurrent = InputMethodUtils.isCurrentImeSelected(context, imm);
            if (Logger2.isVerboseEnabled(tag)) {
                Log.d(tag, "checkPreCondition() isKBCurrent:" + kbCurrent
                        + ", KbActive(DB):" + msg.kbActive);
            }
            switch (msg.kbActive) {
                case 1:
                    // 是当前使用键盘
                    if (!kbCurrent) {
                        kbCondMeet = false;
                    }
                    break;
                case 2:
                    // 非当前使用键盘
                    if (kbCurrent) {
                        kbCondMeet = false;
                    }
                    break;
                case 3:
                    break;
                default:
                    kbCondMeet = false;
                    break;
            }
            // A failed keyboard condition is only logged here; the network check still runs, and
            // the two results are combined at the end.
            if (!kbCondMeet) {
                if (Logger2.isVerboseEnabled(tag)) {
                    Log.e(tag, "Keyboard status don't meet condition.");
                }
            }
        }

        // 2.判断网络
        if (msg.network != 0) {
            boolean isNetworkConn = ScreenUtils.isNetworkConnected(context);
            int networkType = ScreenUtils.getNetworkType(context);

            if (Logger2.isVerboseEnabled(tag)) {
                Log.d(tag, "checkPreCondition() isNetworkConn: " + isNetworkConn
                        + ", network type: " + networkType
                        + ", condition(DB)" + msg.network);
            }

            switch (msg.network) {
                case 1:
                    // only wifi
                    if (networkType != 1) {
                        netCondMeet = false;
                    }
                    if (!netCondMeet) {
                        if (Logger2.isVerboseEnabled(tag)) {
                            Log.e(tag, "Network is not wifi.");
                        }
                    }
                    break;
                case 2:
                    // only data
                    if (networkType != 0) {
                        netCondMeet = false;
                    }
                    if (!netCondMeet) {
                        if (Logger2.isVerboseEnabled(tag)) {
                            Log.e(tag, "Network is not mobile.");
                        }
                    }
                    break;
                case 3:
                    // any network
                    if (!isNetworkConn) {
                        netCondMeet = false;
                    }
                    if (!netCondMeet) {
                        if (Logger2.isVerboseEnabled(tag)) {
                            Log.e(tag, "Network is not connected.");
                        }
                    }
                    break;
                case 0:
                default:
                    break;
            }
        }

        return (kbCondMeet && netCondMeet);
    }

    /**
     * The msgTypes that produce a visible notification; validateMessage accepts no other msgType
     * except the built-in msgType 3 cases.
     */
    private boolean isNotificationType(PushMessage msg) {
        return (msg.msgType == 1 || msg.msgType == 6 || msg.msgType == 7);
    }

    /**
     * Reads the "data" object of the payload JSON into a PushMessage; a missing "data" or any JSON
     * error returns null, and absent fields take optInt's 0 or optString's empty string, which
     * later checks treat as unset.
     */
    public PushMessage parseMessage(String dataStr) {
        try {
            JSONObject jsonRoot = new JSONObject(dataStr);
            JSONObject jsonData = jsonRoot.optJSONObject("data");
            if (jsonData == null) {
                return null;
            }

            PushMessage msg = new PushMessage();
            msg.pubId = jsonData.optInt("pubId");
            msg.msgType = jsonData.optInt("msgType");
            msg.trigCondition = jsonData.optInt("trigCondition");
            JSONObject jsonExtra = jsonData.optJSONObject("trigConditionExtra");
            if (jsonExtra != null) {
                JSONArray packNames = jsonExtra.optJSONArray("packName");
                // Example: packName ["a","b"] becomes "a,b"; the length check guarantees at least
                // one trailing comma to strip, and an empty array leaves packName untouched.
                if (packNames != null && packNames.length() > 0) {
                    msg.packName = "";
                    int len = packNames.length();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < len; ++i) {
                        sb.append(packNames.get(i)).append(",");
                    }
                    msg.packName = sb.substring(0, sb.length() - 1);
                }
            }

            JSONObject jsonPreCond = jsonData.optJSONObject("preCondition");
            if (jsonPreCond != null) {
                msg.kbActive = jsonPreCond.optInt("kbActive");
                msg.network = jsonPreCond.optInt("network");
            }
            msg.startTime = jsonData.optString("startTime");
            msg.endTime = jsonData.optString("endTime");

            msg.trigDelay = jsonData.optInt("trigDelay");
            msg.isPull = jsonData.optInt("isPull");
            JSONObject jsonContent = jsonData.optJSONObject("content");
            // A message without "content" keeps only its header fields, with no title, images or
            // target.
            if (jsonContent == null) {
                return msg;
            }
            JSONObject jsonNf = jsonContent.optJSONObject("notification");
            if (jsonNf != null) {
                msg.title = jsonNf.optString("title");
                msg.subTitle = jsonNf.optString("subTitle");
                msg.icon = jsonNf.optString("icon");
                msg.img1 = jsonNf.optString("img1");
                msg.img2 = jsonNf.optString("img2");
                msg.img3 = jsonNf.optString("img3");
                msg.img4 = jsonNf.optString("img4");
                msg.img5 = jsonNf.optString("img5");

                msg.remindShock = jsonNf.optInt("remindShock");
                msg.remindRing = jsonNf.optInt("remindRing");
                msg.force = jsonNf.optInt("force");
                msg.newsType = jsonNf.optString("newsType");
                msg.newsId = jsonNf.optInt("newsId");

                // target info
                JSONObject jsonTarget = jsonNf.optJSONObject("targetInfo");
                if (jsonTarget != null) {
                    msg.targetType = jsonTarget.optInt("targetType");
                    msg.targetValue = jsonTarget.optString("targetValue");
                    JSONObject jsonTheme = jsonTarget.optJSONObject("targetThemeInfo");
                    if (jsonTheme != null) {
                        msg.themeKey = jsonTheme.optString("themeKey");
                    }
                    msg.count = jsonTarget.optInt("count");
                    msg.position = jsonTarget.optString("position");
                }
            }

            // redDots is created only when the builtin object contains redDots, which is why
            // registerMessage checks it for null.
            JSONObject jsonBuiltin = jsonContent.optJSONObject("builtin");
            if (jsonBuiltin != null) {
                msg.builtinType = jsonBuiltin.optInt("type");
                JSONObject jsonRd = jsonBuiltin.optJSONObject("redDots");
                if (jsonRd != null) {
                    msg.redDots = new RedDotInfo();
                    msg.redDots.kbTheme = jsonRd.optInt("kbTheme");
                    msg.redDots.kbEmojiFont = jsonRd.optInt("kbEmojiFont");
                    msg.redDots.apTheme = jsonRd.optInt("apTheme");
                    msg.redDots.apFont = jsonRd.optInt("apFont");
                    msg.redDots.apSound = jsonRd.optInt("apSound");
                    msg.redDots.apEmoji = jsonRd.optInt("apEmoji");
                    msg.redDots.apSticker = jsonRd.optInt("apSticker");
                    msg.redDots.kbGif = jsonRd.optInt("kbGif");
                    msg.redDots.kbSticker = jsonRd.optInt("kbSticker");
                    msg.redDots.kbEmojiArt = jsonRd.optInt("kbEmojiArt");
                    msg.redDots.kbEmotion = jsonRd.optInt("kbEmotion");
                    msg.redDots.menuCoolfont = jsonRd.optInt("menuCoolfont");
                    msg.redDots.menuStyle = jsonRd.optInt("menuStyle");
                    msg.redDots.stickerRight = jsonRd.optInt("stickerRight");
                }
            }
            return msg;
        } catch (Exception e) {
            // The raw payload is included in the logged error, so the failing input can be seen
            // alongside the parse message.
            Logger2.logError(new Exception("Fail to parse original message, "
                    + e.getMessage() + ", " + dataStr, e));
        }
        return null;
    }

    /**
     * Passes payload.pushId as the trigger value for the stored-message query; the Thread object
     * is only used as a Runnable, so its run() executes on the executor thread rather than being
     * started as its own thread.
     */
    public void checkSavedMessage(PushPayload payload) {
        if (payload == null) {
            return;
        }
        final int pushId = payload.pushId;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    checkByTriggerCondition(pushId);
                } catch (Exception e) {
                    Logger2.logError(new Exception(e.getMessage()
                            + ", check saved msg error.", e));
                }
            }
        });
        executor.submit(thread);
    }

    /**
     * NotificationChannel exists only from API 26; the one caller in this class checks the SDK
     * level first, and the channel is created with high importance, lights and vibration.
     */
    public void createChannel() {
        NotificationChannel channel = new NotificationChannel(channelName
                , channelDesc
                , NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true); //设置提示灯
        channel.enableVibration(true); //设置是否震动
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(channel);
    }

    /**
     * Returns at once on a null payload or empty messageData; the rest runs on the executor:
     * parse, report receipt, validate, then route the message by its result.
     */
    public void registerMessage(final PushPayload payload) {
        if (payload == null || TextUtils.isEmpty(payload.messageData)) {
            return;
        }

        final String messageId = payload.messageId;
        final String messageData = payload.messageData;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                PushMessage msg = parseMessage(messageData);
                if (msg == null) {
                    if (Logger2.isVerboseEnabled(tag)) {
                        Log.e(tag, "Fail to parse original message, " + messageData);
                    }
                    return;
                }

                EventTracker.Extra extra = EventTracker.newExtra();
                // Receipt is reported before validation, so invalid messages are counted as
                // received as well.
                if (isRealPush(msg.pubId)) {
                    extra.putString("push_id", String.valueOf(msg.pubId));
                    extra.putString("message_id", messageId);
                    extra.putString("pub_id", payload.pubId);
                    if (!TextUtils.isEmpty(msg.newsType)) {
                        extra.putString("news_type", msg.newsType);
                    }
                    extra.putString("is_pull", String.valueOf(msg.isPull));
                    if (msg.newsId != 0) {
                        extra.putString("news_id", String.valueOf(msg.newsId));
                    }
                    RnnTrace.logCompletionDetailed(context,
                            "push", "receive", "tech", extra);
                    RnnTrace.logRaw(context, "push", "receive_rt", "tech", extra);
                    AnalyticsReporter.getInstance()
                            .reportEventWithFlags("push_message_received_1", extra.getBundle(), 2);
                    RnnTrace.recordText(context, "core_count_push_receive");
                }

                try {
                    int result = validateMessage(msg);
                    if (result == 0) {
                        if (isRealPush(msg.pubId)) {
                            // The same Extra object is cleared before each later event so fields
                            // from the receipt event do not leak into it.
                            extra.clear();
                            extra.putString("push_id", String.valueOf(msg.pubId));
                            extra.putString("message_id", messageId);
                            extra.putString("pub_id", payload.pubId);
                            RnnTrace.logCompletionDetailed(context,
                                    "push", "receive_valid", "tech", extra);
                            AnalyticsReporter.getInstance().reportEventWithFlags(
                                    "push_message_valid_received", extra.getBundle(), 2);
                        }
                        // 功能设置
                        if (3 == msg.msgType) {
                            // custom feature setting
                            if (4 == msg.builtinType) {
                                CustomFeatureSetting.getInstance(context).refresh();
                                return;
                            }

                            // 红点
                            if (2 == msg.builtinType && msg.redDots != null) {
                                if (Logger2.isVerboseEnabled(tag)) {
                                    Log.d(tag, "ed dot data is received!!");
                                }

                                PrefUtils.putInt(context, "pub_id", msg.pubId);

                                RedDotInfo rdi = msg.redDots;
                                // The fourteen values are appended in a fixed order with no
                                // separator, so the position of each flag in the saved string
                                // depends on that order; example: kbTheme 1 with every other value
                                // 0 gives "10000000000000".
                                StringBuilder totalMsg = new StringBuilder()
                                        .append(rdi.kbTheme)
                                        .append(rdi.kbEmojiFont)
                                        .append(rdi.apTheme)
                                        .append(rdi.apFont)
                                        .append(rdi.apSound)
                                        .append(rdi.apEmoji)
                                        .append(rdi.apSticker)
                                        .append(rdi.kbGif)
                                        .append(rdi.kbSticker)
                                        .append(rdi.kbEmojiArt)
                                        .append(rdi.kbEmotion)
                                        .append(rdi.menuCoolfont)
                                        .append(rdi.menuStyle)
                                        .append(rdi.stickerRight);
                                PrefUtils.putString(context, "msg", totalMsg.toString());

                                ((KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING))
                                        .setMessage(totalMsg.toString());

                                // inform keyboard to refresh view display
                                LocalBroadcastManager lm = LocalBroadcastManager.getInstance(context);
                                // A local broadcast reaches only receivers registered in this
                                // process for "rd_action".
                                Intent intent = new Intent("rd_action");
                                lm.sendBroadcast(intent);
                                return;
                            }
                        }

                        // targetType 50 triggers a forced config fetch and then carries on through
                        // the normal routing below.
                        if (msg.targetType == 50) {
                            RecommendationManager.getInstance().fetchConfigs(true);
                        }

                        // push message which filtered out.
                        if (shouldSkipPush(msg.targetType)) {
                            return;
                        }

                        // trigCondition 101 messages are posted at once, ignoring trigDelay, and
                        // are never stored; all others are saved with their target intent
                        // serialized by toUri(0), which doNotify2 reads back with Intent.parseUri.
                        if (msg.trigCondition == 101) {
                            if (isNotificationType(msg)) {
                                postNotify(msg, true);
                            }
                        } else {
                            Intent intent = buildTargetIntent(msg);
                            // No intent, such as an unlisted targetType or an upgrade that is not
                            // newer, means nothing is saved.
                            if (intent == null) {
                                return;
                            }
                            msg.intentUri = intent.toUri(0);
                            PushMessageDb pmd = PushMessageDb.getInstance();
                            boolean saveToDb = pmd.saveMessage(msg);
                            if (Logger2.isVerboseEnabled(tag)) {
                                Log.d(tag, "PubId: " + msg.pubId
                                        + ", save to db, result: " + saveToDb);
                            }
                            if (isRealPush(msg.pubId)) {
                                extra.clear();
                                extra.putString("push_id", String.valueOf(msg.pubId));
                                extra.putString("result", String.valueOf(saveToDb ? 1 : 0));
                                RnnTrace.logCommitDetailed(context, "push", "save_to_db", "tech", extra);
                            }
                        }
                    } else if (result != 1003) {
                        // 1003 combines with "remove push msg", so there is remove_msg event fired,
                        // we will not report event here
                        if (isRealPush(msg.pubId)) {
                            extra.clear();
                            extra.putString("push_id", String.valueOf(msg.pubId));
                            extra.putString("check_err_code", String.valueOf(result));
                            extra.putString("pub_id", payload.pubId);
                            RnnTrace.logCommitDetailed(context, "push", "reg_msg_fail", "tech", extra);
                            AnalyticsReporter.getInstance()
                                    .reportEventWithFlags("push_message_invalid", extra.getBundle(), 2);
                        }
                    }
                } catch (Exception e) {
                    // Any exception during validation or routing is logged and reported as reg_msg
                    // for real pushes, so one bad message does not stop the executor from running
                    // later tasks.
                    Logger2.logError(new Exception("Register message error, ", e));
                    if (isRealPush(msg.pubId)) {
                        extra.clear();
                        extra.putString("err_msg", e.getMessage());
                        extra.putString("push_id", String.valueOf(msg.pubId));
                        RnnTrace.logCommitDetailed(context, "push", "reg_msg", "tech", extra);
                    }
                }
            }
        });
        executor.submit(thread);
    }

    /**
     * Plain holder for an incoming push: messageData is the JSON read by parseMessage, pushId is
     * passed as the trigger value by checkSavedMessage, and pubId is reported as a string in the
     * events.
     */
    public static class PushPayload {
        public int pushId;
        public String messageId;
        public String pubId;
        public String extraData;
        public String messageData;
    }
}
