/*
 * Builds and posts one custom Android notification from a placement request, using RemoteViews
 * layouts chosen by the layout config for the collapsed and expanded states. renderNotification
 * checks blocking and resources, then buildNotification sends the request to one collapsed builder
 * and one expanded builder. Each builder fills text and visibility and returns ImageTarget records
 * for the thumbnails it still needs. Only after the Notification object exists are those targets
 * handed to a lazily created Picasso instance, which loads each image and reposts the notification
 * under the same fixed id used by notify and cancel. Taps, deletes and image-load failures all
 * become broadcasts to TBNotificationStateReceiver, told apart by a request code that is both the
 * PendingIntent's code and an extra.
 */
package com.cyratra.android.plus.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.plus.R;
import com.cyratra.android.plus.notification.NotificationConfig.LayoutSpecificConfigs.ActionButtonConfig;
import com.cyratra.android.plus.notification.NotificationConfig.LayoutSpecificConfigs.ActionNextConfig;
import com.cyratra.android.plus.notification.NotificationConfig.LayoutSpecificConfigs.CollapsedSingleDefaultConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*package*/ class NotificationRenderer {

    private static final String logTag = NotificationRenderer.class.getSimpleName();

    private final Context context;
    private final TBNotificationManager tbNotificationManager;
    private final NotificationManager systemNotificationManager;
    /**
     * Created lazily by getPicasso and dropped by releasePicasso; null means the next image load
     * builds a fresh instance.
     */
    private Picasso picasso;
    /**
     * Supplies item name, description, branding, sponsored flag, creation time and screen width to
     * every view builder below.
     */
    private final NotificationDataHelper textProvider;
    /**
     * Icon resource used for the status bar, for every application_icon view and for the resource
     * check; setSmallIcon can replace it between renders.
     */
    private int smallIcon;

    /**
     * Creating the renderer also registers the notification channel on Android O and later, so the
     * channel exists before anything is posted to it.
     */
    NotificationRenderer(Context context, TBNotificationManager tbNotificationManager,
                         NotificationDataHelper viewProvider, int smallIcon) {

        this.context = context;
        this.tbNotificationManager = tbNotificationManager;
        this.textProvider = viewProvider;
        this.smallIcon = smallIcon;
        systemNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        createNotificationChannel();
    }

    /*package*/ RenderResult renderNotification(PlacementRequest pr, NotificationLayoutConfig layoutConfig) {
        // Steps run in a fixed order: the block check returns before any work, missing resources
        // abort through an exception, the collapsed layout name is saved, and only a non-null
        // Notification is posted. Any exception thrown on the way, including an index error from
        // an empty placement or item list, becomes a failed RenderResult with its message instead
        // of propagating.
        Log.d(logTag, "renderNotification() called");

        // When handleNotificationBlockByUser reports true, nothing is built or posted and the
        // result states the block as its reason.
        if (tbNotificationManager.handleNotificationBlockByUser()) {
            return new RenderResult(false, "User has blocked notifications for app or channel");
        }

        try {
            // Resources are checked first so a missing layout or icon fails here with a clear
            // message rather than later, when the views are used.
            if (!doAllResourcesExist(context, smallIcon)) {
                throw new IllegalStateException("Not all resource files exist (is the app being updated?)");
            }

            // The UI mode is written before the build, so it is stored even when the build then
            // throws or returns null.
            new NotificationPreferences(context).setUiMode(layoutConfig.getCollapsedLayout().toString());

            Notification notification = buildNotification(pr, layoutConfig);
            if (notification == null) {
                return new RenderResult(false, "Failed to build Notification with error: missing data for creating notification");
            }

            // The same id is passed to cancel and to Picasso's notification target, so all three
            // address one notification and a new render replaces the previous one.
            systemNotificationManager.notify(64879717, notification);
            return new RenderResult(true, null);
        } catch (Exception e) {
            return new RenderResult(false, "Failed to build Notification with error: " + e.getLocalizedMessage());
        }
    }

    /*package*/ void cancelNotification() {
        // Uses the id from renderNotification, so it removes whichever notification this renderer
        // last posted.
        systemNotificationManager.cancel(64879717);
    }

    /*package*/ void releasePicasso() {
        // Shutting down and nulling lets getPicasso build a new instance on the next image load; a
        // second call finds null and does nothing.
        if (picasso != null) {
            picasso.shutdown();
            picasso = null;
        }
    }

    void setSmallIcon(int smallIcon) {
        // Takes effect on the next render only; a notification already posted keeps the icon it
        // was built with.
        this.smallIcon = smallIcon;
    }

    private Notification buildNotification(PlacementRequest placementRequest, NotificationLayoutConfig layoutConfig) {
        // Both layout builders run before the first item is read, and images load last because
        // Picasso needs the finished Notification to repost it. targets gathers every image the
        // two layouts need, e.g. a SingleItemV1 collapsed layout with a MultipleThumbnails
        // expanded layout showing four items yields 2 + 4 = 6 targets.
        RemoteViews collapsedViews;
        RemoteViews expandedViews;
        ArrayList<ImageTarget> targets = new ArrayList<>();

        // Build collapsed views
        switch (layoutConfig.getCollapsedLayout()) {
            // Each collapsed variant has its own builder; SingleItemV1 and MultipleThumbnails
            // return a list of targets, the others a single target.
            case SingleItemV1:
                Pair<RemoteViews, List<ImageTarget>> pairV1 = buildCollapsedV1Views(placementRequest, layoutConfig);
                collapsedViews = pairV1.first;
                targets.addAll(pairV1.second);
                break;
            case SingleItemV2:
                Pair<RemoteViews, ImageTarget> pairV2 = buildCollapsedV2Views(placementRequest, layoutConfig);
                collapsedViews = pairV2.first;
                targets.add(pairV2.second);
                break;
            case SingleTestInvalid:
                Pair<RemoteViews, ImageTarget> pairBroken = buildBrokenNotificationViews(placementRequest, layoutConfig);
                collapsedViews = pairBroken.first;
                targets.add(pairBroken.second);
                break;
            case SingleDefault:
                Pair<RemoteViews, ImageTarget> pairCollapsed = buildCollapsedHintViews(placementRequest, layoutConfig);
                collapsedViews = pairCollapsed.first;
                targets.add(pairCollapsed.second);
                break;
            case MultipleThumbnails:
                Pair<RemoteViews, List<ImageTarget>> pair3 = buildMultipleCollapsedViews(placementRequest, layoutConfig);
                collapsedViews = pair3.first;
                targets.addAll(pair3.second);
                break;
            // A layout value without a builder throws, and renderNotification reports that as a
            // failed render.
            default:
                throw new IllegalArgumentException("Invalid collapsed layout variant");
        }

        // Build expanded views
        switch (layoutConfig.getExpandedLayout()) {
            case SingleDefault:
                Pair<RemoteViews, ImageTarget> pair1 = buildExpandedViews(placementRequest, layoutConfig);
                expandedViews = pair1.first;
                targets.add(pair1.second);
                break;
            case MultipleThumbnails:
                Pair<RemoteViews, List<ImageTarget>> pair2 = buildMultipleExpandedViews(placementRequest, layoutConfig);
                expandedViews = pair2.first;
                targets.addAll(pair2.second);
                break;
            default:
                throw new IllegalArgumentException("Invalid expanded layout variant");
        }

        // The title and text for the system's own fields come from the first item of the first
        // placement; an empty list throws here and becomes a failed render.
        TBPlacement firstPlacement = placementRequest.getPlacements().get(0);
        TBRecommendationItem firstItem = firstPlacement.getItems().get(0);

        String contentTitle = textProvider.getItemName(firstItem);
        String contentText = textProvider.getDescription(firstItem);

        // Looks for any non-empty URL among the targets; a target that would only get the
        // placeholder drawable does not count.
        boolean isImageUrlNotEmpty = false;
        for (ImageTarget imageTarget : targets) {
            if (!TextUtils.isEmpty(imageTarget.imageUrl)) {
                isImageUrlNotEmpty = true;
                break;
            }
        }

        // The notification is abandoned only when it has neither a title nor any image URL; either
        // one is enough to continue, e.g. an empty title with one thumbnail URL still posts.
        if (TextUtils.isEmpty(contentTitle) && !isImageUrlNotEmpty) {
            return null;
        }

        // Dismissing the notification and tapping its body both broadcast to the state receiver;
        // the body tap refers to position 0, so its request code stays 5000.
        PendingIntent list_deleteIntent = createListPendingIntent(context, 4000, placementRequest.getPlacements(), layoutConfig);
        PendingIntent item_contentIntent = createItemPendingIntent(context, 5000, firstPlacement, 0,
                placementRequest.getPlacements(), layoutConfig);

        // The channel id matches the one created in createNotificationChannel; sound off and
        // setOnlyAlertOnce keep the repeated notify calls made by image loads from alerting again.
        Notification notification = new NotificationCompat.Builder(context, "Taboola Content").setSmallIcon(smallIcon)
                .setAutoCancel(false)
                .setSound(null)
                .setContentIntent(item_contentIntent)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setCustomContentView(collapsedViews)
                .setCustomBigContentView(expandedViews)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC) // Make it visible on the lockscreen
                .setOnlyAlertOnce(true)
                .setVibrate(new long[]{0L})
                .setDeleteIntent(list_deleteIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT).build();

        // Loaded after build because each load reposts this exact Notification object once its
        // image arrives.
        for (ImageTarget imageTarget : targets) {
            loadImageInto(imageTarget, notification);
        }

        return notification;
    }

    private Pair<RemoteViews, ImageTarget> buildBrokenNotificationViews(PlacementRequest placementRequest, NotificationLayoutConfig layoutConfig) {
        // Requests a fixed 64 by 64 thumbnail of the first item for the right-hand image and sets
        // no text; every other view keeps its state from the layout file.
        RemoteViews notificationViews = new RemoteViews(context.getPackageName(), R.layout.broken_notification_layout);
        TBPlacement firstPlacement = placementRequest.getPlacements().get(0);
        TBRecommendationItem firstItem = firstPlacement.getItems().get(0);
        ImageTarget target = new ImageTarget(notificationViews, R.id.content_img_right,
                NotificationDataHelper.getItemThumbnailUrl(firstItem, 64, 64), Picasso.Priority.HIGH);
        return new Pair<>(notificationViews, target);
    }

    private Pair<RemoteViews, ImageTarget> buildCollapsedHintViews(PlacementRequest placementRequest, NotificationLayoutConfig layoutConfig) {

        // Fills the first item's title and branding, shows the sponsored attribution when the item
        // is flagged, and puts the thumbnail on the left or right as the collapsed config says,
        // returning one image target.
        CollapsedSingleDefaultConfig collapsedConfig = layoutConfig.getLayoutSettings().getCollapsedSingleDefault();

        TBPlacement firstPlacement = placementRequest.getPlacements().get(0);
        TBRecommendationItem firstItem = firstPlacement.getItems().get(0);
        RemoteViews notificationViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_hint_collapsed);
        notificationViews.setTextViewText(R.id.title, textProvider.getItemName(firstItem));
        notificationViews.setTextViewText(R.id.brand, textProvider.getBranding(firstItem));
        notificationViews.setTextViewText(R.id.application_name, placementRequest.getContentId());
        notificationViews.setImageViewResource(R.id.application_icon, smallIcon);


        boolean sponsored = textProvider.isSponsored(firstItem);
        if (sponsored) {
            // The sponsored label is resolved in a locale built from the lower-cased SIM country
            // code, and tapping the attribution container sends request code 6100 with the whole
            // placement list.
            notificationViews.setTextViewText(R.id.sponsored, TBDeviceInfoUtil.getTextInLocale(new Locale(TBDeviceInfoUtil.getSimCountry(context).toLowerCase()), R.string.sponsored_right, context));
            notificationViews.setViewVisibility(R.id.ll_container_attribution, View.VISIBLE);
            PendingIntent sponsoredIntent = createListPendingIntent(context, 6100, placementRequest.getPlacements(), layoutConfig);
            notificationViews.setOnClickPendingIntent(R.id.ll_container_attribution, sponsoredIntent);
        } else {
            notificationViews.setViewVisibility(R.id.ll_container_attribution, View.GONE);
        }

        // Dimension values are cast to int, dropping any fractional pixel, and passed to the
        // thumbnail URL builder as the requested size.
        int imageWidth = (int) context.getResources()
                .getDimension(R.dimen.tbn_collapsed_stream_image_width);
        int imageHeight = (int) context.getResources()
                .getDimension(R.dimen.tbn_collapsed_stream_image_height);

        ImageTarget target;
        // One image container is visible and the other is gone; the hint on the chosen side shows
        // only once the request is marked shown, and the other side's hint is always hidden.
        if (collapsedConfig.isImagePlacedRight()) {
            notificationViews.setViewVisibility(R.id.content_image_container, View.GONE);
            notificationViews.setViewVisibility(R.id.content_image_container_right, View.VISIBLE);
            notificationViews.setViewVisibility(R.id.hint, View.GONE);
            notificationViews.setViewVisibility(R.id.hint_right, !placementRequest.isShown() ? View.GONE : View.VISIBLE);
            target = new ImageTarget(notificationViews, R.id.content_img_right, NotificationDataHelper.getItemThumbnailUrl(firstItem, imageWidth, imageHeight), Picasso.Priority.HIGH);
        } else {
            notificationViews.setViewVisibility(R.id.content_image_container, View.VISIBLE);
            notificationViews.setViewVisibility(R.id.content_image_container_right, View.GONE);
            notificationViews.setViewVisibility(R.id.hint_right, View.GONE);
            notificationViews.setViewVisibility(R.id.hint, !placementRequest.isShown() ? View.GONE : View.VISIBLE);
            target = new ImageTarget(notificationViews, R.id.content_img, NotificationDataHelper.getItemThumbnailUrl(firstItem, imageWidth, imageHeight), Picasso.Priority.HIGH);
        }

        return new Pair<>(notificationViews, target);
    }

    private Pair<RemoteViews, ImageTarget> buildExpandedViews(PlacementRequest placementRequest, NotificationLayoutConfig layoutConfig) {

        // Builds the single-item expanded layout; visibility is set in sequence, so a later rule
        // can override an earlier one for the same view.
        TBPlacement firstPlacement = placementRequest.getPlacements().get(0);
        TBRecommendationItem firstItem = firstPlacement.getItems().get(0);
        RemoteViews notificationViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_expanded);
        notificationViews.setTextViewText(R.id.title, textProvider.getItemName(firstItem));
        notificationViews.setTextViewText(R.id.brand, textProvider.getBranding(firstItem));
        notificationViews.setTextViewText(R.id.application_name, placementRequest.getContentId());
        notificationViews.setImageViewResource(R.id.application_icon, smallIcon);

        // Auto-dismiss hides the creation time row; otherwise the time text is filled and the row
        // shown.
        if (layoutConfig.isAutoDismiss()) {
            notificationViews.setViewVisibility(R.id.time_divider, View.GONE);
            notificationViews.setViewVisibility(R.id.time_img, View.GONE);
            notificationViews.setViewVisibility(R.id.time_txt, View.GONE);
        } else {
            notificationViews.setTextViewText(R.id.time_txt, textProvider.getCreatedTime(firstItem));
            notificationViews.setViewVisibility(R.id.time_divider, View.VISIBLE);
            notificationViews.setViewVisibility(R.id.time_img, View.VISIBLE);
            notificationViews.setViewVisibility(R.id.time_txt, View.VISIBLE);
        }

        // With a footer the description is hidden; otherwise it is filled and keeps the visibility
        // it has in the layout.
        if (layoutConfig.hasFooter()) {
            notificationViews.setViewVisibility(R.id.description, View.GONE);
        } else {
            notificationViews.setTextViewText(R.id.description, textProvider.getDescription(firstItem));
        }

        boolean sponsored = textProvider.isSponsored(firstItem);

        // Sponsored items hide the time row again even when the block above showed it, so the
        // sponsored state wins over auto-dismiss; the brand gets a one-pixel top padding, and the
        // label sends request code 6200.
        if (sponsored) {
            notificationViews.setTextViewText(R.id.sponsored, TBDeviceInfoUtil.getTextInLocale(new Locale(TBDeviceInfoUtil.getSimCountry(context).toLowerCase()), R.string.sponsored, context));
            notificationViews.setViewVisibility(R.id.sponsored, View.VISIBLE);
            notificationViews.setViewPadding(R.id.brand, 0,1,0,0);
            PendingIntent sponsoredIntent = createListPendingIntent(context, 6200, placementRequest.getPlacements(), layoutConfig);
            notificationViews.setOnClickPendingIntent(R.id.sponsored, sponsoredIntent);

            notificationViews.setViewVisibility(R.id.time_divider, View.GONE);
            notificationViews.setViewVisibility(R.id.time_img, View.GONE);
            notificationViews.setViewVisibility(R.id.time_txt, View.GONE);

        } else {
            notificationViews.setViewVisibility(R.id.sponsored, View.GONE);
        }

        // Previous and next controls only work once the request is marked dismissed; otherwise
        // they are made INVISIBLE, which unlike GONE keeps their space in the layout. Codes 2200
        // and 3200 keep the two PendingIntents distinct.
        if (placementRequest.isDismissed()) {
            PendingIntent nextIntent = createListPendingIntent(context, 3200, placementRequest.getPlacements(), layoutConfig);
            PendingIntent prevIntent = createListPendingIntent(context, 2200, placementRequest.getPlacements(), layoutConfig);
            notificationViews.setOnClickPendingIntent(R.id.prev_layout, prevIntent);
            notificationViews.setOnClickPendingIntent(R.id.next_layout, nextIntent);
        } else {
            notificationViews.setViewVisibility(R.id.prev_layout, View.INVISIBLE);
            notificationViews.setViewVisibility(R.id.next_layout, View.INVISIBLE);
        }

        int imageHeight = (int) context.getResources()
                .getDimension(R.dimen.tbn_expanded_img_height);

        // Width is the full screen width from the data helper; the three-argument constructor
        // gives this target NORMAL priority, while every other builder asks for HIGH.
        ImageTarget target = new ImageTarget(notificationViews, R.id.content_img, NotificationDataHelper.getItemThumbnailUrl(firstItem, textProvider.getScreenWidth(), imageHeight));

        return new Pair<>(notificationViews, target);
    }

    private Pair<RemoteViews, List<ImageTarget>> buildCollapsedV1Views(PlacementRequest placementRequest, NotificationLayoutConfig layoutConfig) {

        // Builds the first collapsed variant with an action-next control whose label and icon URL
        // come from the V1 config, and returns two targets: the item thumbnail and the action
        // icon.
        ActionNextConfig actionConfig = layoutConfig.getLayoutSettings().getCollapsedSingleItemV1();
        TBPlacement firstPlacement = placementRequest.getPlacements().get(0);
        TBRecommendationItem firstItem = firstPlacement.getItems().get(0);

        RemoteViews notificationViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_collapsed_v1);
        notificationViews.setTextViewText(R.id.application_name, placementRequest.getContentId());
        notificationViews.setImageViewResource(R.id.application_icon, smallIcon);
        notificationViews.setTextViewText(R.id.action_next_text, actionConfig.getActionNextText());

        if (layoutConfig.isAutoDismiss()) {
            notificationViews.setViewVisibility(R.id.time_divider, View.GONE);
            notificationViews.setViewVisibility(R.id.time, View.GONE);
        } else {
            notificationViews.setTextViewText(R.id.time, textProvider.getCreatedTime(firstItem));
            notificationViews.setViewVisibility(R.id.time_divider, View.VISIBLE);
            notificationViews.setViewVisibility(R.id.time, View.VISIBLE);
        }

        boolean sponsored = textProvider.isSponsored(firstItem);

        // For sponsored items the time stays hidden but the divider is made visible regardless of
        // the auto-dismiss setting above, and the sponsored label sends request code 6100.
        if (sponsored) {
            notificationViews.setViewVisibility(R.id.time, View.GONE);
            notificationViews.setViewVisibility(R.id.brand, View.VISIBLE);
            notificationViews.setTextViewText(R.id.brand, textProvider.getBranding(firstItem));
            notificationViews.setViewVisibility(R.id.time_divider, View.VISIBLE);

            notificationViews.setTextViewText(R.id.sponsored, TBDeviceInfoUtil.getTextInLocale(new Locale(TBDeviceInfoUtil.getSimCountry(context).toLowerCase()), R.string.sponsored_right, context));
            notificationViews.setViewVisibility(R.id.sponsored, View.VISIBLE);
            PendingIntent sponsoredIntent = createListPendingIntent(context, 6100, placementRequest.getPlacements(), layoutConfig);
            notificationViews.setOnClickPendingIntent(R.id.sponsored, sponsoredIntent);
        } else {
            notificationViews.setViewVisibility(R.id.sponsored, View.GONE);
            notificationViews.setViewVisibility(R.id.brand, View.GONE);

        }

        // A footer swaps the description and single-line title for the two-line title; each branch
        // leaves exactly one title view visible.
        if (layoutConfig.hasFooter()) {
            notificationViews.setViewVisibility(R.id.description, View.GONE);
            notificationViews.setViewVisibility(R.id.title_single_line, View.GONE);
            notificationViews.setViewVisibility(R.id.title_two_lines, View.VISIBLE);
            notificationViews.setTextViewText(R.id.title_two_lines, textProvider.getItemName(firstItem));
        } else {
            notificationViews.setViewVisibility(R.id.description, View.VISIBLE);
            notificationViews.setTextViewText(R.id.description, textProvider.getDescription(firstItem));
            notificationViews.setViewVisibility(R.id.title_single_line, View.VISIBLE);
            notificationViews.setViewVisibility(R.id.title_two_lines, View.GONE);
            notificationViews.setTextViewText(R.id.title_single_line, textProvider.getItemName(firstItem));
        }

        // The action-next control is removed (GONE) until the request is dismissed, after which it
        // sends request code 3100.
        if (placementRequest.isDismissed()) {
            PendingIntent nextIntent = createListPendingIntent(context, 3100, placementRequest.getPlacements(), layoutConfig);
            notificationViews.setOnClickPendingIntent(R.id.action_next_container, nextIntent);
        } else {
            notificationViews.setViewVisibility(R.id.action_next_container, View.GONE);
        }

        // The same dimension is used for width and height, so the thumbnail request is square.
        int imageSize = (int) context.getResources()
                .getDimension(R.dimen.single_collapsed_v1_thumbnail_size);

        ImageTarget contentImageTarget = new ImageTarget(notificationViews, R.id.content_img,
                NotificationDataHelper.getItemThumbnailUrl(firstItem, imageSize, imageSize), Picasso.Priority.HIGH);
        // The icon URL from the config may be empty, in which case loadImageInto shows the
        // placeholder drawable instead.
        ImageTarget actionButtonImageTarget = new ImageTarget(notificationViews, R.id.action_next_icon,
                actionConfig.getActionNextIconUrl(), Picasso.Priority.HIGH);

        List<ImageTarget> results = new ArrayList<>(2);
        results.add(contentImageTarget);
        results.add(actionButtonImageTarget);

        return new Pair<>(notificationViews, results);
    }

    private Pair<RemoteViews, ImageTarget> buildCollapsedV2Views(PlacementRequest placementRequest, NotificationLayoutConfig layoutConfig) {

        // Builds the second collapsed variant: branding, time or sponsored label, a one-line or
        // multi-line title, and a call-to-action whose text and background drawable come from the
        // V2 config.
        ActionButtonConfig actionButtonConfig = layoutConfig.getLayoutSettings().getCollapsedSingleItemV2();
        TBPlacement firstPlacement = placementRequest.getPlacements().get(0);
        TBRecommendationItem firstItem = firstPlacement.getItems().get(0);

        RemoteViews notificationViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_collapserd_v2);

        boolean sponsored = textProvider.isSponsored(firstItem);

        notificationViews.setTextViewText(R.id.branding, textProvider.getBranding(firstItem));
        notificationViews.setTextViewText(R.id.application_name, placementRequest.getContentId());
        notificationViews.setImageViewResource(R.id.application_icon, smallIcon);

        if (layoutConfig.isAutoDismiss()) {
            notificationViews.setViewVisibility(R.id.time, View.GONE);
            notificationViews.setViewVisibility(R.id.time_divider, View.GONE);
        } else {
            notificationViews.setTextViewText(R.id.time, textProvider.getCreatedTime(firstItem));
            notificationViews.setViewVisibility(R.id.time_divider, View.VISIBLE);
            notificationViews.setViewVisibility(R.id.time, View.VISIBLE);
        }

        if (layoutConfig.hasFooter()) {
            notificationViews.setViewVisibility(R.id.description, View.GONE);
            notificationViews.setViewVisibility(R.id.title_single_line, View.GONE);

            notificationViews.setViewVisibility(R.id.title_multi_line, View.VISIBLE);
            notificationViews.setTextViewText(R.id.title_multi_line, textProvider.getItemName(firstItem));
        } else {
            notificationViews.setViewVisibility(R.id.description, View.VISIBLE);
            notificationViews.setViewVisibility(R.id.title_single_line, View.VISIBLE);

            notificationViews.setViewVisibility(R.id.title_multi_line, View.GONE);
            notificationViews.setTextViewText(R.id.description, textProvider.getDescription(firstItem));
            notificationViews.setTextViewText(R.id.title_single_line, textProvider.getItemName(firstItem));
        }

        // Runs after the time block, so sponsored items end with time and divider hidden whatever
        // the auto-dismiss flag was.
        if (sponsored) {
            notificationViews.setViewVisibility(R.id.time, View.GONE);
            notificationViews.setViewVisibility(R.id.time_divider, View.GONE);

            notificationViews.setTextViewText(R.id.sponsored, TBDeviceInfoUtil.getTextInLocale(new Locale(TBDeviceInfoUtil.getSimCountry(context).toLowerCase()), R.string.sponsored_right, context));
            notificationViews.setViewVisibility(R.id.sponsored, View.VISIBLE);
            PendingIntent sponsoredIntent = createListPendingIntent(context, 6100, placementRequest.getPlacements(), layoutConfig);
            notificationViews.setOnClickPendingIntent(R.id.sponsored, sponsoredIntent);
        } else {
            notificationViews.setViewVisibility(R.id.sponsored, View.GONE);
        }

        notificationViews.setTextViewText(R.id.action_tv, actionButtonConfig.getCtaButtonText());
        // isTransparent chooses between the two rounded background drawables for the action image.
        if (actionButtonConfig.isTransparent()) {
            notificationViews.setImageViewResource(R.id.action_iv, R.drawable.round_corners_transparent);
        } else {
            notificationViews.setImageViewResource(R.id.action_iv, R.drawable.round_corners_blue);
        }

        // Requests a thumbnail as wide as the screen and as tall as the V2 thumbnail dimension.
        int imageHeight = (int) context.getResources().getDimension(R.dimen.single_collapsed_v2_thumbnail_size);
        ImageTarget target = new ImageTarget(notificationViews, R.id.content_img, NotificationDataHelper.getItemThumbnailUrl(firstItem, textProvider.getScreenWidth(), imageHeight), Picasso.Priority.HIGH);

        return new Pair<>(notificationViews, target);
    }

    private Pair<RemoteViews, List<ImageTarget>> buildMultipleCollapsedViews(PlacementRequest placementRequest, NotificationLayoutConfig layoutConfig) {

        // Caps the number of items at the collapsed layout's maximum, e.g. seven placements
        // against a cap of four show four items.
        int maxItemCount = NotificationLayoutConfig.CollapsedLayout.MultipleThumbnails.getMaxNumberOfItems();
        int itemCount = Math.min(placementRequest.getPlacements().size(), maxItemCount);
        RemoteViews multiNotificationViews = new RemoteViews(context.getPackageName(), R.layout.layout_multiple_notification_collapsed);
        // Clearing first means the container ends up holding exactly the item views added below.
        multiNotificationViews.removeAllViews(R.id.items_container);
        multiNotificationViews.setImageViewResource(R.id.application_icon, smallIcon);

        List<ImageTarget> targets = new ArrayList<>(itemCount);
        // Copies only the shown placements; this shorter list is what every item's intents carry,
        // whereas the expanded builder passes the full list.
        ArrayList<TBPlacement> placementList = new ArrayList<>(placementRequest.getPlacements().subList(0, itemCount));

        int imageHeight = (int) context.getResources().getDimension(R.dimen.tbn_collapsed_stream_image_height);
        for (int i = 0; i < itemCount; i++) {
            // Each cell receives the total item count, so its thumbnail width is the screen width
            // divided by all shown items, and isExpanded false selects the 5100 and 6100 request
            // codes.
            Pair<RemoteViews, ImageTarget> pair = buildItemViews(placementRequest.getPlacements().get(i),
                    placementList,
                    i,
                    itemCount,
                    imageHeight,
                    false,
                    layoutConfig);
            multiNotificationViews.addView(R.id.items_container, pair.first);
            targets.add(pair.second);
        }

        return new Pair<>(multiNotificationViews, targets);
    }

    private Pair<RemoteViews, List<ImageTarget>> buildMultipleExpandedViews(PlacementRequest placementRequest, NotificationLayoutConfig layoutConfig) {

        // Splits up to the expanded maximum into two rows through getItemCountInRows; positions
        // run on across rows, so with five items the top row holds 0 and 1 and the bottom row 2, 3
        // and 4.
        ArrayList<TBPlacement> placements = placementRequest.getPlacements();
        int maxItemCount = NotificationLayoutConfig.ExpandedLayout.MultipleThumbnails.getMaxNumberOfItems();
        int itemCount = Math.min(placements.size(), maxItemCount);
        Pair<Integer, Integer> rowItemCounts = getItemCountInRows(itemCount);

        RemoteViews multiNotificationViews = new RemoteViews(context.getPackageName(), R.layout.layout_multiple_notification_expanded);
        multiNotificationViews.setImageViewResource(R.id.application_icon, smallIcon);
        // Both row containers are cleared so each holds only the cells added below.
        multiNotificationViews.removeAllViews(R.id.top_notification_container);
        multiNotificationViews.removeAllViews(R.id.bottom_notification_container);

        List<ImageTarget> targets = new ArrayList<>();

        int imageHeight = (int) context.getResources()
                .getDimension(R.dimen.row_height_expanded_multiple_thumbnails);

        //Build the first row
        for (int i = 0; i < rowItemCounts.first; i++) {
            // Passes the row's own count, so with a screen width of 1080 a top row of 2 asks for
            // 540-wide thumbnails and a bottom row of 3 for 360-wide ones.
            Pair<RemoteViews, ImageTarget> pair = buildItemViews(placements.get(i),
                    placements,
                    i,
                    rowItemCounts.first,
                    imageHeight,
                    true,
                    layoutConfig);
            multiNotificationViews.addView(R.id.top_notification_container, pair.first);
            targets.add(pair.second);
        }

        //Build the bottom row
        if (rowItemCounts.second == 0) {
            // A second-row count of zero, as for two items or an unsupported count, hides the
            // bottom container instead of leaving it empty.
            multiNotificationViews.setViewVisibility(R.id.bottom_notification_container, View.GONE);
        } else {
            // Starts where the top row stopped, so no placement appears in both rows.
            for (int i = rowItemCounts.first; i < itemCount; i++) {
                Pair<RemoteViews, ImageTarget> pair = buildItemViews(placements.get(i),
                        placements,
                        i,
                        rowItemCounts.second,
                        imageHeight,
                        true,
                        layoutConfig);
                multiNotificationViews.addView(R.id.bottom_notification_container, pair.first);
                targets.add(pair.second);
            }
        }
        return new Pair<>(multiNotificationViews, targets);
    }

    private Pair<RemoteViews, ImageTarget> buildItemViews(TBPlacement placement,
                                                          ArrayList<TBPlacement> placements,
                                                          int itemPosition,
                                                          int itemCount,
                                                          int imageHeight,
                                                          boolean isExpanded,
                                                          NotificationLayoutConfig layoutConfig) {
        // Builds one thumbnail cell from the placement's first item; the shown index is one-based,
        // so position 0 displays 1.
        TBRecommendationItem item = placement.getItems().get(0);
        RemoteViews itemViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_item);
        itemViews.setTextViewText(R.id.content_title, textProvider.getItemName(item));
        itemViews.setTextViewText(R.id.branding, textProvider.getBranding(item));
        itemViews.setTextViewText(R.id.notification_index, String.valueOf(itemPosition + 1));

        int itemContentIntentRequestCode;
        int placementListContentIntentRequestCode;
        // Collapsed and expanded cells use separate request code bases, so the same position in
        // the two layouts does not share a PendingIntent.
        if (isExpanded) {
            itemContentIntentRequestCode = 5200;
            placementListContentIntentRequestCode = 6200;
        } else {
            itemContentIntentRequestCode = 5100;
            placementListContentIntentRequestCode = 6100;
        }

        boolean sponsored = textProvider.isSponsored(item);
        if (sponsored) {
            itemViews.setViewVisibility(R.id.sponsored, View.VISIBLE);
            itemViews.setTextViewText(R.id.sponsored, TBDeviceInfoUtil.getTextInLocale(new Locale(TBDeviceInfoUtil.getSimCountry(context).toLowerCase()), R.string.sponsored, context));
            PendingIntent sponsoredIntent = createListPendingIntent(context, placementListContentIntentRequestCode, placements, layoutConfig);
            itemViews.setOnClickPendingIntent(R.id.sponsored, sponsoredIntent);
        } else {
            itemViews.setViewVisibility(R.id.sponsored, View.GONE);
        }

        // The item code is offset by position inside createItemPendingIntent, e.g. the third
        // expanded cell uses 5200 + 2 = 5202; the sponsored list intent is not offset, so all
        // sponsored labels in one layout share a PendingIntent.
        PendingIntent itemClickPendingIntent = createItemPendingIntent(context, itemContentIntentRequestCode, placement,
                itemPosition, placements, layoutConfig);
        itemViews.setOnClickPendingIntent(R.id.item_root, itemClickPendingIntent);

        // Integer division of the screen width by the number of cells in the row or layout;
        // callers only reach this with a count of at least one, since their loops do not run for
        // zero.
        int imageWidth = textProvider.getScreenWidth() / itemCount;
        ImageTarget target = new ImageTarget(itemViews, R.id.content_image,
                NotificationDataHelper.getItemThumbnailUrl(item, imageWidth, imageHeight), Picasso.Priority.HIGH);

        return new Pair<>(itemViews, target);
    }

    private void loadImageInto(ImageTarget imageTarget, Notification notification) {
        // An empty or null URL loads the bundled placeholder directly; a real URL falls back to
        // the same placeholder on error, and that failure also reaches the listener set in
        // getPicasso.
        String imageUrl = imageTarget.getImageUrl();

        RequestCreator request;

        if (TextUtils.isEmpty(imageUrl)) {
            request = getPicasso()
                    .load(R.drawable.placeholder)
                    .priority(imageTarget.getPriority());

        } else {
            request = getPicasso()
                    .load(imageUrl)
                    .priority(imageTarget.getPriority())
                    .error(R.drawable.placeholder);
        }

        // This Picasso target sets the bitmap on the RemoteViews and reposts the notification
        // under the given id, so the id must match the one used in renderNotification.
        request.into(imageTarget.getViews(), imageTarget.getContainerId(), 64879717, notification);
    }

    /*  Returns true when Taboola notifications are blocked.
     *  In versions >= 26 the notification channel's importance is checked, below that the app-level setting.
     */
    /*package*/ boolean isNotificationBlocked() {
        // Starts as blocked and is cleared only when the check for this platform level finds
        // notifications allowed.
        boolean tbnNotificationsBlocked = true;

        if (isChannelSupported()) {
            // Looks up the channel registered by createNotificationChannel; a channel the user has
            // turned off reports IMPORTANCE_NONE.
            NotificationChannel mNotificationChannel = systemNotificationManager.getNotificationChannel("Taboola Content");
            if (mNotificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                tbnNotificationsBlocked = false;
            }

        } else {
            NotificationManagerCompat compat = NotificationManagerCompat.from(context);
            if (compat.areNotificationsEnabled()) {
                tbnNotificationsBlocked = false;
            }
        }

        return tbnNotificationsBlocked;
    }

    /**
     * Create intent for single item pressed use TBNotificationStateReceiver.class
     * set extras of the clicked placement and all other placements
     * also set extras for obtaining the collapsed and expended layout states
     *
     * @param context                      of the app
     * @param requestCode                  used for filtering behavior after click, offset by the placement position
     * @param placement                    the clicked placement
     * @param placementPosition            position of the clicked placement - only used for multiple views
     * @param placementList                all placements we have
     * @param tbNotificationLayoutConfig   supplies the collapsed and expanded layout names
     * @return broadcast intent for TBNotificationStateReceiver
     */
    private PendingIntent createItemPendingIntent(Context context, int requestCode, TBPlacement placement,
                                                  int placementPosition, ArrayList<TBPlacement> placementList,
                                                  NotificationLayoutConfig tbNotificationLayoutConfig) {

        // Offsetting by position gives every item its own PendingIntent: Android matches
        // PendingIntents by request code and intent but ignores extras, so with one shared code
        // FLAG_UPDATE_CURRENT would overwrite the earlier items' extras. The final code is also
        // stored in the extras.
        requestCode += placementPosition;
        Intent intent = new Intent(context, TBNotificationStateReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putInt("intent_key_request_code", requestCode);
        bundle.putParcelable("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT", placement);
        bundle.putParcelableArrayList("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT_LIST", placementList);
        bundle.putString("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_COLLAPSED_NOTIFICATION_LAYOUT ", tbNotificationLayoutConfig.getCollapsedLayout().toString());
        bundle.putString("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_EXPANDED_NOTIFICATION_LAYOUT ", tbNotificationLayoutConfig.getExpandedLayout().toString());
        intent.putExtras(bundle);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Create intent for pressing layout - use TBNotificationStateReceiver.class
     * set extras of all the placements we have, for obtaining the layout states and intent requestCode
     *
     * @param context                      of the app
     * @param requestCode                  used for filtering the behavior
     * @param placementList                all placements we have
     * @param tbNotificationLayoutConfig   supplies the collapsed and expanded layout names
     * @return broadcast intent for TBNotificationStateReceiver
     */
    private PendingIntent createListPendingIntent(Context context, int requestCode, ArrayList<TBPlacement> placementList,
                                                  NotificationLayoutConfig tbNotificationLayoutConfig) {

        // Unlike the item intent, the code is used as given, so repeated calls with the same code
        // reuse one PendingIntent and refresh its extras with the latest list.
        Intent intent = new Intent(context, TBNotificationStateReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putInt("intent_key_request_code", requestCode);
        bundle.putParcelableArrayList("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_PLACEMENT_LIST", placementList);
        bundle.putString("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_COLLAPSED_NOTIFICATION_LAYOUT ", tbNotificationLayoutConfig.getCollapsedLayout().toString());
        bundle.putString("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_EXPANDED_NOTIFICATION_LAYOUT ", tbNotificationLayoutConfig.getExpandedLayout().toString());

        intent.putExtras(bundle);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Picasso getPicasso() {
        // Builds the instance on first use with a listener that reports each failed load as a
        // broadcast carrying request code 3600 and the failing URI; the instance is reused until
        // releasePicasso.
        if (picasso == null) {
            Picasso.Builder builder = new Picasso.Builder(context);
            builder.listener(new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                    Log.d(logTag, "onImageLoadFailed() called with: uri = [" + uri + "], exception = [" + exception.getMessage() + "]");
                    exception.printStackTrace();
                    Intent intent = new Intent(context, TBNotificationStateReceiver.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("intent_key_request_code", 3600);
                    bundle.putString("com.cyratra.android.plus.notification.NOTIFICATION_INTENT_EXTRA_KEY_IMAGE_URI", uri.toString());

                    intent.putExtras(bundle);
                    context.sendBroadcast(intent);
                }
            });
            picasso = builder.build();
        }
        return picasso;
    }

    private void createNotificationChannel() {
        // Channels exist only from Android O; on older versions the sound and visibility settings
        // come from the builder in buildNotification instead.
        if (isChannelSupported()) {
            NotificationChannel mChannel;
            // The display name and the id are the same string, which must match the id given to
            // NotificationCompat.Builder and to getNotificationChannel.
            CharSequence name = "Taboola Content";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            mChannel = new NotificationChannel("Taboola Content", name, importance);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Disable sound for the channel
            mChannel.setSound(null, null);
            // Vibration and lights are switched off along with sound, so posts on this channel
            // make no sound, vibration or light.
            mChannel.enableVibration(false);
            mChannel.enableLights(false);

            systemNotificationManager.createNotificationChannel(mChannel);
        }
    }

    private boolean isChannelSupported() {
        // Build.VERSION_CODES.O is API level 26, the first level with notification channels.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private boolean doAllResourcesExist(Context context, int smallIcon) {
        // Touches each layout and the small icon through Resources, which throws NotFoundException
        // for an id the installed package lacks; the first missing one ends the check and yields
        // false.
        boolean result = true;
        try {
            int[] layouts = {
                    R.layout.layout_multiple_notification_collapsed,
                    R.layout.layout_multiple_notification_expanded,
                    R.layout.layout_notification_collapsed_v1,
                    R.layout.layout_notification_expanded,
                    R.layout.layout_notification_hint_collapsed,
                    R.layout.layout_notification_item,
                    R.layout.placeholder_notification_arrow
            };

            for (int layout : layouts) {
                context.getResources().getLayout(layout);
            }
            context.getResources().getDrawable(smallIcon, null);
        } catch (Resources.NotFoundException e) {
            Log.d(logTag, "doAllResourcesExist: " + e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Gets the number of items per row based on the total items to be showed
     *
     * @return Pair where "first" is the number of items in first row, "second" is the number of items in the second row
     */
    private Pair<Integer, Integer> getItemCountInRows(int totalItemCount) {
        // Counts 2 to 6 map to fixed splits, e.g. 5 gives 2 on top and 3 below, and 3 puts a
        // single item on top. Any other count, such as 1, gives 0 and 0, so the expanded layout
        // shows no items and hides the bottom row.
        int firstRowItemCount;
        int secondRowItemCount;
        switch (totalItemCount) {
            case 2:
                firstRowItemCount = 2;
                secondRowItemCount = 0;
                break;
            case 3:
                firstRowItemCount = 1;
                secondRowItemCount = 2;
                break;
            case 4:
                firstRowItemCount = 2;
                secondRowItemCount = 2;
                break;
            case 5:
                firstRowItemCount = 2;
                secondRowItemCount = 3;
                break;
            case 6:
                firstRowItemCount = 3;
                secondRowItemCount = 3;
                break;
            default:
                firstRowItemCount = 0;
                secondRowItemCount = 0;
                Log.e(logTag, "getItemCountInRows: totalItemCount is invalid :" + totalItemCount);
        }

        return new Pair<>(firstRowItemCount, secondRowItemCount);
    }

    /**
     * Outcome of renderNotification: a success carries a null message, while each failure carries
     * a readable reason.
     */
    final static class RenderResult {
        private final boolean success;
        private final String message;

        RenderResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        boolean isSuccess() {
            return success;
        }

        String getMessage() {
            return message;
        }
    }

    /**
     * Pairs a RemoteViews instance with the view id and URL to load into it, plus the Picasso
     * priority; buildNotification reads imageUrl directly to decide whether any image exists.
     */
    private static class ImageTarget {

        private final RemoteViews views;
        private final int containerId;
        private final String imageUrl;
        private Picasso.Priority priority;

        /**
         * Defaults the priority to NORMAL; buildExpandedViews is the only caller of this form.
         */
        private ImageTarget(RemoteViews views, int containerId, String imageUrl) {
            this.views = views;
            this.containerId = containerId;
            this.imageUrl = imageUrl;
            this.priority = Picasso.Priority.NORMAL;
        }

        public ImageTarget(RemoteViews views, int containerId, String imageUrl, Picasso.Priority priority) {
            this.views = views;
            this.containerId = containerId;
            this.imageUrl = imageUrl;
            this.priority = priority;
        }

        private RemoteViews getViews() {
            return this.views;
        }

        private int getContainerId() {
            return this.containerId;
        }

        private String getImageUrl() {
            return this.imageUrl;
        }

        public Picasso.Priority getPriority() {
            return priority;
        }
    }
}
