/*
 * Builds and posts system notifications on a channel named "push", in a plain form and a
 * big-picture form, either at once or after images are fetched with ImageLoader. One shared
 * instance holds the NotificationManager. Static counters give each posted notification a cycling
 * id from 1 to 10 and each PendingIntent a fresh request code. The public show methods check their
 * input, wrap the caller's Intent in a one-shot PendingIntent and load any remote images. They
 * then hand the bitmaps to the private builders, which post the notification.
 */
package com.braranor.browser.mini.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.braranor.commontools.R;
import com.braranor.commontools.glide.ImageLoader;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.commontools.utils.URLUtils;

public class NotificationHelper {
    private NotificationManager notificationManager;
    private static NotificationHelper instance;
    /**
     * Id of the last posted notification, shared by both notification kinds. Starting from 0, the
     * first post uses 1; after 10, the next increment gives 11, which wraps to 1 and replaces
     * whatever is still shown under id 1.
     */
    private static int notificationId = 0;
    private static int maxNotificationId = 10;
    /**
     * Seeded from the current time cast to int, which can be negative. Only its increments matter,
     * one per PendingIntent built in the show methods, and int overflow simply wraps.
     */
    private static int requestCode = (int) System.currentTimeMillis();

    /**
     * Keeps only the NotificationManager, not the Context. On Android O and later it also
     * registers the "push" channel that both builders target.
     */
    public NotificationHelper(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel("push",
                    context.getResources().getString(R.string.notification_push),
                    NotificationManager.IMPORTANCE_DEFAULT);
        }
    }


    /**
     * The Context passed on the first call builds the instance; contexts from later callers are
     * ignored.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }
            }
        }

        return instance;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(String channelID, String channelName, int importance) {
        NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, importance);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * 显示通知
     * @param largeIcon   大图标(bitmap)
     * @param context     context
     * @param contentTitle 通知标题
     * @param contentText  通知内容
     * @param soundUri     声音
     * @param openIntent   点击通知要打开的Intent
     * @param smallIcon    小图标
     */
    private void showNotification(Bitmap largeIcon, Context context, String contentTitle, String contentText, Uri soundUri, PendingIntent openIntent, int smallIcon) {
        notificationId++;
        if (notificationId > maxNotificationId) {
            notificationId = 1;
        }
        NotificationCompat.Builder builder;
        // On O and later the Builder must name the channel created in the constructor; older
        // versions use the constructor without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "push");
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // 构建一条通知。setAutoCancel(true); 一旦用户点击通知,并且你使用setContentIntent().就会自动删除通知
        builder.setSmallIcon(smallIcon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(openIntent);

        //Setting large icon
        if (largeIcon == null) {
            // Without a downloaded bitmap, the small icon resource is decoded and reused as the
            // large icon.
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon));
        } else {
            builder.setLargeIcon(largeIcon);
        }
        // Posting under an id that is still shown replaces that notification in place.
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * 显示简单通知
     * @param context      context
     * @param contentTitle 通知标题
     * @param contentText  通知内容
     * @param iconUrl      大图标(url)
     * @param intent       点击通知要打开的Intent
     * @param smallIcon    小图标
     */
    public void showSimpleNotification(Context context, String contentTitle, String contentText, String iconUrl, Intent intent, int smallIcon) {
        // Both title and text are required; if either is null or empty, nothing is posted and no
        // PendingIntent is created.
        if (TextUtils.isEmpty(contentTitle) || TextUtils.isEmpty(contentText)) {
            return;
        }
        // Each notification gets its own request code, so a new PendingIntent does not match an
        // earlier one whose extras differ only.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                ++requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // 图标URL为空或无效则直接显示通知
        if (TextUtils.isEmpty(iconUrl) || !URLUtils.isHttpOrHttpsUrl(iconUrl)) {
            showNotification(null, context, contentTitle, contentText, defaultUri, pendingIntent, smallIcon);
        } else {
            // The PendingIntent and sound URI are computed before the load, so the callback only
            // posts. In this branch the notification appears only when ImageLoader delivers a
            // bitmap to onResourceReady.
            HandlerUtils.runOnMainThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 // 先加载图标bitmap, 再显示通知
                                                 ImageLoader.loadAsBitmap(context, iconUrl, new ImageLoader.SimpleTarget() {
                                                     @Override
                                                     public void onResourceReady(Bitmap bitmap) {
                                                         showNotification(bitmap, context, contentTitle, contentText, defaultUri, pendingIntent, smallIcon);
                                                     }
                                                 });
                                             }
                                         }
            );
        }
    }

    /**
     * Posts the expanded big-picture form. largeIcon is the collapsed icon and bigPicture is the
     * image shown when expanded. Sound, vibration and lights come from the system defaults through
     * DEFAULT_ALL.
     */
    private void showBigPictureNotification(Context context, PendingIntent openIntent,
                                            String tickerText, String contentTitle,
                                            String contentText, String contentInfo,
                                            String bigContentTitle, String bigSummaryText,
                                            Bitmap largeIcon, Bitmap bigPicture, int smallIcon) {
        notificationId++;
        if (notificationId > maxNotificationId) {
            notificationId = 1;
        }
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "push");
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // 获取BigPictureStyle样式对象，并设置ContentTitle和SummaryText，BigPicture为显示的内容
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(bigContentTitle).setSummaryText(bigSummaryText).bigPicture(bigPicture);

        // 构建一条通知。setAutoCancel(true); 一旦用户点击通知,并且你使用setContentIntent().就会自动删除通知
        builder.setLargeIcon(largeIcon).setSmallIcon(smallIcon)
                .setTicker(tickerText)
                .setContentInfo(contentInfo)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setStyle(bigPictureStyle)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(openIntent)
                .build();
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * 显示扩展通知, 要显示指定类型的通知样式
     * @param context      context
     * @param iconUrl      大图标url
     * @param largeIconUrl 展开后显示的大图url
     * @param ticker       通知栏初始一闪而过的内容
     * @param title        展开后显示的标题
     * @param contentText  展开后显示的主要内容
     * @param contentInfo  展开时显示除了大图之外的介绍内容
     * @param bigTitle     展开后大图下显示的标题
     * @param bigText      展开后大图下显示的介绍内容
     * @param intent       点击通知要执行的Intent
     * @param smallIcon    小图标
     */
    public void showStyledNotification(final Context context, final String iconUrl, final String largeIconUrl, final String ticker, final String title, final String contentText, final String contentInfo, final String bigTitle, final String bigText, final Intent intent, final int smallIcon) {
        // 大图为空则直接返回
        if (TextUtils.isEmpty(largeIconUrl)) {
            return;
        }
        // Unlike showSimpleNotification, no title or text check is made; the PendingIntent is
        // created before any image loads.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                ++requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

        HandlerUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 图标URL为空则直接使用默认资源
                if (TextUtils.isEmpty(iconUrl)) {
                    // Without an icon URL, the small icon resource is decoded to serve as the
                    // collapsed large icon, so only the big picture has to be fetched.
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), smallIcon);
                    loadImageAndNotify(bitmap, context, largeIconUrl, pendingIntent, ticker, title, contentText, contentInfo, bigTitle, bigText, smallIcon);
                } else {
                    // 先加载图标icon, 再显示通知
                    ImageLoader.loadAsBitmap(context, iconUrl, new ImageLoader.SimpleTarget() {
                        @Override
                        public void onResourceReady(Bitmap bitmap) {
                            loadImageAndNotify(bitmap, context, largeIconUrl, pendingIntent, ticker, title, contentText, contentInfo, bigTitle, bigText, smallIcon);
                        }
                    });
                }
            }
        });


    }

    /**
     * Second stage of the styled path: fetches largeIconUrl and passes it on as the big picture,
     * while the bitmap already obtained becomes the collapsed large icon. The two loads run one
     * after the other, icon first.
     */
    private void loadImageAndNotify(final Bitmap bitmap, final Context context, String largeIconUrl, final PendingIntent pendingIntent, final String ticker, final String title, final String contentText, final String contentInfo, final String bigTitle, final String bigText, final int smallIcon) {
        ImageLoader.loadAsBitmap(context, largeIconUrl, new ImageLoader.SimpleTarget() {
            @Override
            public void onResourceReady(Bitmap bitmapLargeIcon) {
                // If either bitmap is null, nothing is posted, so a null from either image drops
                // the whole notification rather than showing it without pictures.
                if (bitmapLargeIcon != null && bitmap != null) {
                    showBigPictureNotification(context, pendingIntent, ticker, title, contentText, contentInfo, bigTitle, bigText, bitmap, bitmapLargeIcon, smallIcon);
                }
            }
        });
    }
}
