/*
 * Receives Firebase Cloud Messaging data messages and turns each into a system notification
 * through NotificationHelper, choosing the kind from the data's notifyType entry. With no
 * notifyType it asks for a plain notification whose body comes from the message's notification
 * payload. With notifyType "subject" it asks for a big-picture notification built from several
 * data entries. Both kinds carry an Intent from buildOpenUrlIntent with the OPENURL action, the
 * message url as data and an InNewTab extra set to true.
 */
package com.braranor.browser.mini.notification;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mini.web.browser.R;
import com.braranor.commontools.utils.URLUtils;

import java.util.Map;

/**
 * 收到消息后构造一个通知并展示出来，根据消息中包含的参数，支持显示两种类型的通知：
 * 1.简单文本提醒， 包含标题，内容和一个连接，点击通知后会用浏览器打开该连接
 * 2.带有图片的提醒，包含标题，内容， icon，图片（大图标）等信息，点击通知后会用浏览器打开连接
 */
public class FirebaseNotificationService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages with an empty data map are ignored, so a payload without data entries never
        // reaches NotificationHelper here.
        if (message.getData().size() > 0) {
            Map<String, String> dataMap = message.getData();

            // 靠这个判断属于哪种类型的通知
            String notifyType = dataMap.get("notifyType");
            if (TextUtils.isEmpty(notifyType)) {

                // Body stays null when the message has no notification payload;
                // showSimpleNotification then returns without posting, because it needs both a
                // title and a text.
                String body = null;
                if (message.getNotification() != null) {
                    body = message.getNotification().getBody();
                }
                NotificationHelper.getInstance(this).showSimpleNotification(this,
                        dataMap.get("title"),
                        body,
                        dataMap.get("icon"),
                        buildOpenUrlIntent(dataMap.get("url"), dataMap.get("title")),
                        getNotificationIcon());
            } else {

                // Any notifyType other than "subject" is dropped without a notification.
                if (notifyType.equals("subject")) {
                    String url = dataMap.get("url");
                    String iconUrl = dataMap.get("icon");
                    String largeIconUlr = dataMap.get("largeIcon");
                    String ticker = dataMap.get("ticker");
                    String contentTitle = dataMap.get("contentTitle");
                    String contentText = dataMap.get("contentText");
                    String contentInfo = dataMap.get("contentInfo");
                    String bigContentTitle = dataMap.get("bigContentTitle");
                    String summaryText = dataMap.get("summaryText");
                    NotificationHelper.getInstance(this)
                            .showStyledNotification(this, iconUrl, largeIconUlr, ticker, contentTitle, contentText, contentInfo, bigContentTitle, summaryText, buildOpenUrlIntent(url, contentTitle), getNotificationIcon());
                }
            }
        }
    }

    public int getNotificationIcon() {
        return R.mipmap.a;
    }

    public Intent buildOpenUrlIntent(String url, String title) {

        Intent intent = new Intent();
        // If the url is still empty after URLUtils.addUrlHeader, the Intent is returned bare, with
        // no action, data or extras.
        String realUrl = URLUtils.addUrlHeader(url);
        if (!TextUtils.isEmpty(realUrl)) {
            intent.setAction("com.braranor.browser.mini.intent.OPENURL");
            intent.setData(Uri.parse(realUrl));
            intent.putExtra("title", title);
            intent.putExtra("InNewTab", true);
        }
        return intent;
    }
}
