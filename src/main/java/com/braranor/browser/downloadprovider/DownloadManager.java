/*
 * Stores download records in one database session and acts on them: it queries the download and
 * tag tables, turns requests into stored rows, and starts DownloadService after each row it
 * inserts or restarts. init must run before any DAO getter, because the DAOs come from the session
 * it opens and getDaoSession throws until then. A new download goes from startRequest or
 * startDownload through dispatchRequest, which may ask the user about a duplicate URL, to
 * insertAndStartService, which writes the row built by DownloadRequest.toEntity. Pause, resume,
 * restart and delete load a row, change its status, allowed network or deleted flag, write it
 * back, and then refresh or cancel its notification when one is shown. Most list queries filter on
 * privacy id, leave out hidden and soft-deleted rows, and return the newest rows first by creation
 * time.
 */
package com.braranor.browser.downloadprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.braranor.browser.downloadprovider.dao.DaoMaster;
import com.braranor.browser.downloadprovider.dao.DaoSession;
import com.braranor.browser.downloadprovider.dao.DownloadDaoHelper;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.dao.EDownloadInfoDao;
import com.braranor.browser.downloadprovider.dao.EDownloadTag;
import com.braranor.browser.downloadprovider.dao.EDownloadTagDao;
import com.braranor.browser.downloadprovider.files.DownloadUtils;
import com.braranor.browser.downloadprovider.files.FileTypes;
import com.braranor.browser.downloadprovider.notify.DownloadNotification;
import com.braranor.browser.downloadprovider.notify.Notifier;
import com.braranor.commontools.executor.ThreadPoolManager;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Download manager
 *
 */
public class DownloadManager {

    /**
     * The single shared instance, created on the first getInstance call, so every caller shares
     * the same session and cached DAOs.
     */
    private static DownloadManager instance = null;

    /**
     * Set only by init. Until init runs, getDaoSession throws, so any DAO access before init fails
     * with IllegalStateException.
     */
    private DaoSession daoSession;
    /**
     * Cached on first use by getEDownloadInfoDao and reused afterwards, including by the
     * background pass in initFileTypes.
     */
    private EDownloadInfoDao eDownloadInfoDao;
    private EDownloadTagDao eDownloadTagDao;

    private DownloadManager() {
        // singleton
    }

    /**
     * Creates the instance on the first call and returns the same object on every later call. It
     * does not open the database; init does that.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    protected DaoSession getDaoSession() {
        if (daoSession != null) {
            return daoSession;
        } else {
            throw new IllegalStateException("dao session not initialized yet.");
        }
    }

    /**
     * Returns the cached DAO when there is one, otherwise asks the session for it. The first call
     * must therefore come after init, or it throws from getDaoSession.
     */
    public EDownloadInfoDao getEDownloadInfoDao() {
        if (eDownloadInfoDao == null) {
            eDownloadInfoDao = getDaoSession().getEDownloadInfoDao();
        }
        return eDownloadInfoDao;
    }

    public EDownloadTagDao getEDownloadTagDao() {
        if (eDownloadTagDao == null) {
            eDownloadTagDao = getDaoSession().getEDownloadTagDao();
        }
        return eDownloadTagDao;
    }

    /**
     * Opens the database named "download" through DownloadDaoHelper with a writable connection,
     * starts a new session, and then launches the one-time file-type backfill. Call it before any
     * query or DAO getter.
     */
    public void init(Context context) {
        DownloadDaoHelper helper = new DownloadDaoHelper(context, "download", null);
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();

        // set file type for files
        initFileTypes(context);
    }

    /**
     * One-time backfill of the FileType column for rows already stored. A flag in the
     * "download_field_init" preferences guards it, and the pass runs on a pool thread, so init
     * returns without waiting for the table scan.
     */
    private void initFileTypes(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("download_field_init", Context.MODE_PRIVATE);
        boolean init = prefs.getBoolean("already_init", false);
        if (!init) {
            ThreadPoolManager.getInstance().executor(new Runnable() {
                @Override
                public void run() {
                    // Reads every download row with no privacy, deleted or hidden filter, so each
                    // stored record gets a label.
                    List<EDownloadInfo> list = getEDownloadInfoDao().queryBuilder().list();
                    if ((list != null) && (!list.isEmpty())) {
                        for (EDownloadInfo info : list) {
                            String fileType = getFileTypeLabel(context, info.getFile_name());
                            // updateFileType loads each row again by id and writes it back, one
                            // row at a time.
                            updateFileType(info.getId(), fileType);
                        }
                        // The flag is set only when at least one row was processed. With an empty
                        // or null table it stays false, and the backfill runs again on the next
                        // init.
                        prefs.edit().putBoolean("already_init", true).apply();
                    }
                }
            });
        }
    }

    /**
     * Maps a file name to a localized category label. A null FileTypes result gives the "other"
     * label. Otherwise the numeric type is tested in the order music, video, photo, apps,
     * document, the first match wins, and "other" is the fallback. The returned text is what gets
     * stored in FileType and what the file-type queries compare against.
     */
    public String getFileTypeLabel(Context context, String fileName) {
        FileTypes.FileTypeResult ft = FileTypes.getFileTypeResult(fileName);

        if (ft == null) {
            return context.getString(R.string.other);
        } else {
            int fileType = ft.type;
            String label;
            if (FileTypes.isMusic(fileType)) {
                label = context.getString(R.string.music);
            } else if (FileTypes.isVideo(fileType)) {
                label = context.getString(R.string.video);
            } else if (FileTypes.isPhoto(fileType)) {
                label = context.getString(R.string.photo);
            } else if (FileTypes.isApps(fileType)) {
                label = context.getString(R.string.apps);
            } else if (FileTypes.isDocument(fileType)) {
                label = context.getString(R.string.document);
            } else {
                label = context.getString(R.string.other);
            }
            return label;
        }
    }

    /**
     * Returns the visible rows of one privacy id in any status: hidden and soft-deleted rows are
     * left out, and the newest creation time comes first.
     */
    public List<EDownloadInfo> queryByPrivacyId(String privacyId) {
        return getEDownloadInfoDao().queryBuilder()
                .where(EDownloadInfoDao.Properties.Is_hide_from_list.eq(false)
                        , EDownloadInfoDao.Properties.Is_deleted.eq(false)
                        , EDownloadInfoDao.Properties.PrivacyId.eq(privacyId))
                .orderDesc(EDownloadInfoDao.Properties.Creation_time)
                .build()
                .list();
    }

    /**
     * Uses the same filter as queryByPrivacyId plus an exact tag match. Unlike queryCompleted,
     * there is no branch that drops the tag condition for an empty tag.
     */
    public List<EDownloadInfo> queryByPrivacyIdAndTag(String privacyId, String tag) {
        return getEDownloadInfoDao().queryBuilder()
                .where(EDownloadInfoDao.Properties.Is_hide_from_list.eq(false)
                        , EDownloadInfoDao.Properties.Is_deleted.eq(false)
                        , EDownloadInfoDao.Properties.PrivacyId.eq(privacyId)
                        , EDownloadInfoDao.Properties.Tag.eq(tag))
                .orderDesc(EDownloadInfoDao.Properties.Creation_time)
                .build()
                .list();
    }

    public List<EDownloadInfo> queryCompleted(String privacyId, String tag) {

        return TextUtils.isEmpty(tag) ? getEDownloadInfoDao().queryBuilder()
                .where(EDownloadInfoDao.Properties.Is_hide_from_list.eq(false)
                        , EDownloadInfoDao.Properties.Is_deleted.eq(false)
                        , EDownloadInfoDao.Properties.PrivacyId.eq(privacyId)
                        , EDownloadInfoDao.Properties.Current_status.eq(160))
                .orderDesc(EDownloadInfoDao.Properties.Creation_time)
                .list() : getEDownloadInfoDao().queryBuilder()
                .where(EDownloadInfoDao.Properties.Is_hide_from_list.eq(false)
                        , EDownloadInfoDao.Properties.Is_deleted.eq(false)
                        , EDownloadInfoDao.Properties.PrivacyId.eq(privacyId)
                        , EDownloadInfoDao.Properties.Tag.eq(tag)
                        , EDownloadInfoDao.Properties.Current_status.eq(160))
                .orderDesc(EDownloadInfoDao.Properties.Creation_time)
                .list();
    }

    /**
     * Returns completed (160) rows of one privacy id whose stored file-type label and tag both
     * match exactly. Neither argument has a shortcut for an empty value.
     */
    public List<EDownloadInfo> queryCompletedByFileTypeAndTag(String privacyId, String fileType, String tag) {
        return getEDownloadInfoDao().queryBuilder()
                .where(EDownloadInfoDao.Properties.Is_hide_from_list.eq(false)
                        , EDownloadInfoDao.Properties.Is_deleted.eq(false)
                        , EDownloadInfoDao.Properties.PrivacyId.eq(privacyId)
                        , EDownloadInfoDao.Properties.FileType.eq(fileType)
                        , EDownloadInfoDao.Properties.Tag.eq(tag)
                        , EDownloadInfoDao.Properties.Current_status.eq(160))
                .orderDesc(EDownloadInfoDao.Properties.Creation_time)
                .build()
                .list();
    }

    /**
     * Returns visible rows of any status whose FileType equals the given label exactly, newest
     * first.
     */
    public List<EDownloadInfo> queryByPrivacyIdAndFileType(String privacyId, String fileType) {
        return getEDownloadInfoDao().queryBuilder()
                .where(EDownloadInfoDao.Properties.Is_hide_from_list.eq(false)
                        , EDownloadInfoDao.Properties.Is_deleted.eq(false)
                        , EDownloadInfoDao.Properties.PrivacyId.eq(privacyId)
                        , EDownloadInfoDao.Properties.FileType.eq(fileType))
                .orderDesc(EDownloadInfoDao.Properties.Creation_time)
                .build()
                .list();
    }

    /**
     * Like queryByPrivacyIdAndFileType with an exact tag condition added. Status is not filtered,
     * so running and failed rows are included.
     */
    public List<EDownloadInfo> queryByFileTypeAndTag(String privacyId, String fileType, String tag) {
        return getEDownloadInfoDao().queryBuilder()
                .where(EDownloadInfoDao.Properties.Is_hide_from_list.eq(false)
                        , EDownloadInfoDao.Properties.Is_deleted.eq(false)
                        , EDownloadInfoDao.Properties.PrivacyId.eq(privacyId)
                        , EDownloadInfoDao.Properties.FileType.eq(fileType)
                        , EDownloadInfoDao.Properties.Tag.eq(tag))
                .orderDesc(EDownloadInfoDao.Properties.Creation_time)
                .build()
                .list();
    }

    /**
     * Searches the file name by substring: the text is wrapped in % on both sides for a SQL LIKE,
     * so "report" matches "my_report.pdf". Only completed (160), visible rows with the given tag
     * are returned.
     */
    public List<EDownloadInfo> searchByNameAndTag(String searchContent, String privacyId, String tag) {
        return getEDownloadInfoDao().queryBuilder()
                .where(EDownloadInfoDao.Properties.File_name.like("%" + searchContent + "%")
                        , EDownloadInfoDao.Properties.Is_hide_from_list.eq(false)
                        , EDownloadInfoDao.Properties.Is_deleted.eq(false)
                        , EDownloadInfoDao.Properties.PrivacyId.eq(privacyId)
                        , EDownloadInfoDao.Properties.Tag.eq(tag)
                        , EDownloadInfoDao.Properties.Current_status.eq(160))
                .orderDesc(EDownloadInfoDao.Properties.Creation_time)
                .build()
                .list();
    }



    /**
     * The same name search without a tag condition. An empty or null fileType drops the file-type
     * filter; otherwise the label must match exactly. Both branches keep only completed (160)
     * visible rows.
     */
    public List<EDownloadInfo> searchByName(String searchContent, String privacyId, String fileType) {
        return TextUtils.isEmpty(fileType)?
                getEDownloadInfoDao().queryBuilder()
                        .where(EDownloadInfoDao.Properties.File_name.like("%" + searchContent + "%")
                                , EDownloadInfoDao.Properties.Is_hide_from_list.eq(false)
                                , EDownloadInfoDao.Properties.Is_deleted.eq(false)
                                , EDownloadInfoDao.Properties.PrivacyId.eq(privacyId)
                                , EDownloadInfoDao.Properties.Current_status.eq(160))
                        .orderDesc(EDownloadInfoDao.Properties.Creation_time)
                        .build()
                        .list() :
                getEDownloadInfoDao().queryBuilder()
                        .where(EDownloadInfoDao.Properties.File_name.like("%" + searchContent + "%")
                                , EDownloadInfoDao.Properties.Is_hide_from_list.eq(false)
                                , EDownloadInfoDao.Properties.Is_deleted.eq(false)
                                , EDownloadInfoDao.Properties.PrivacyId.eq(privacyId)
                                , EDownloadInfoDao.Properties.FileType.eq(fileType)
                                , EDownloadInfoDao.Properties.Current_status.eq(160))
                        .orderDesc(EDownloadInfoDao.Properties.Creation_time)
                        .build()
                        .list();
    }

    /**
     * Counts visible rows of one file-type label in any status by loading them and taking the list
     * size. A null list counts as 0.
     */
    public int countByPrivacyIdAndFileType(String privacyId, String fileType) {
        List<EDownloadInfo> list = getEDownloadInfoDao().queryBuilder()
                .where(EDownloadInfoDao.Properties.Is_hide_from_list.eq(false)
                        , EDownloadInfoDao.Properties.Is_deleted.eq(false)
                        , EDownloadInfoDao.Properties.PrivacyId.eq(privacyId)
                        , EDownloadInfoDao.Properties.FileType.eq(fileType))
                .orderDesc(EDownloadInfoDao.Properties.Creation_time)
                .build()
                .list();

        return list == null ? 0 : list.size();
    }

    /**
     * Looks up one row by primary key, but only if it also belongs to privacyId, so an id from
     * another privacy id yields null. Deleted and hidden rows are still returned.
     */
    public EDownloadInfo findById(long downloadId, String privacyId) {
        List<EDownloadInfo> infoList = getEDownloadInfoDao().queryBuilder()
                .where(EDownloadInfoDao.Properties.Id.eq(downloadId)
                        , EDownloadInfoDao.Properties.PrivacyId.eq(privacyId))
                .limit(1)
                .list();
        return (infoList == null || infoList.isEmpty()) ? null : infoList.get(0);
    }

    /**
     * Returns every row of the privacy id with no hidden, deleted or status filter and no
     * ordering, so rows come back in whatever order the database returns them.
     */
    public List<EDownloadInfo> queryByPrivacyIdOnly(String privacyId) {
        return getEDownloadInfoDao().queryBuilder()
                .where(EDownloadInfoDao.Properties.PrivacyId.eq(privacyId))
                .list();
    }

    /**
     * Starts a stored download again as a brand-new row. The request copies the old row's URL,
     * name, path, headers and flags, gets a fresh cache path from its constructor, and is
     * dispatched with the duplicate check skipped and no fly animation. The old row is not changed
     * here.
     */
    public void startDownload(final Activity activity, EDownloadInfo info) {
        DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(
                info.getLink_url(),
                info.getFile_name(),
                info.getSave_path());
        request.setCookieData(info.getCookie_data());
        request.setUserAgent(info.getUser_agent());
        request.setReferer(info.getReferer());
        request.setShowNotify(info.getIs_show_notify());
        request.setHideFromList(info.getIs_hide_from_list());
        request.setTotalBytes(info.getTotal_bytes());
        request.setPrivacyId(info.getPrivacyId());
        request.setFileType(info.getFileType());
        request.setTag(info.getTag());
        dispatchRequest(activity, request, true, false);
    }

    /**
     * Entry point for a new download. The duplicate-URL check runs, and the fly animation is shown
     * once the row is inserted.
     */
    public void startRequest(final Activity activity, final DownloadRequest request) {
        dispatchRequest(activity, request, false, true);
    }

    /**
     * noCheck skips the duplicate lookup, and displayFly is passed on to insertAndStartService.
     * When an active row exists for the same URL and privacy id, the method returns at once; the
     * insert happens only if the user presses continue in the dialog, and pressing cancel does
     * nothing.
     */
    private void dispatchRequest(final Activity activity, final DownloadRequest request, boolean noCheck, final boolean displayFly) {
        if (!noCheck) {
            List<EDownloadInfo> infoList = queryActiveByUrl(request.linkUrl, request.getPrivacyId());
            if ((infoList != null) && (infoList.size() > 0)) {
                // Only one match matters, and queryActiveByUrl already limits its result to a
                // single row.
                EDownloadInfo info = infoList.get(0);
                // The dialog text depends on whether the earlier download has completed.
                boolean completed = DownloadStatusChecks.isStatusSuccessful(info.getCurrent_status());
                showDownloadingDialog(activity, completed, new Runnable() {
                    @Override
                    public void run() {
                        // Calls again with noCheck set to true, so the confirmed request is
                        // inserted without showing the dialog a second time.
                        dispatchRequest(activity, request, true, displayFly);
                    }
                });
                return;
            }
        }
        // Mobile data state is inverted into allowedMobile: when mobile data is not connected the
        // request gets network 2, and when it is connected it gets -1. The value feeds
        // setAllowedNetwork before the row is inserted.
        insertAndStartService(activity, request, !isMobileConnected(activity), displayFly);
    }

    /**
     * Inserts the request as a new row, then starts DownloadService, so the row is already stored
     * when the service starts. From Android O onward the service is started with
     * startForegroundService.
     */
    private void insertAndStartService(final Activity activity, DownloadRequest request, boolean allowedMobile, boolean displayFly) {
        // insert download info into database
        int network = allowedMobile ? 2 : -1;

        // setAllowedNetwork returns the request, so the network value is applied just before
        // toEntity copies it into the entity.
        getEDownloadInfoDao().insert(request.setAllowedNetwork(network).toEntity());

        // start download service
        Intent intent = new Intent(activity, DownloadService.class);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
        if (displayFly) {
            // Any exception from the animation is printed and swallowed, so the inserted row and
            // the started service stay in place.
            try {
                new DownloadFlyAnimation().show(activity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Deletes only the first tag row that matches both name and privacy id, and does nothing when
     * there is none. Download rows that carry this tag keep their Tag value.
     */
    public void removeTag(String name, String privacyId) {
        List<EDownloadTag> stack = getEDownloadTagDao().queryBuilder()
                .where(EDownloadTagDao.Properties.Tag.eq(name), EDownloadTagDao.Properties.PrivacyId.eq(privacyId))
                .limit(1)
                .list();

        if ((stack != null) && (!stack.isEmpty())) {
            getEDownloadTagDao().delete(stack.get(0));
        }
    }

    /**
     * Inserts a tag only when hasTag finds no row with the same name and privacy id, so a
     * duplicate call does nothing. time becomes CreateTime, which sets the order in getTags.
     */
    public void addTag(String name, String privacyId, long time) {
        if (!hasTag(name, privacyId)) {
            EDownloadTag tag = new EDownloadTag();
            tag.setTag(name);
            tag.setCreateTime(time);
            tag.setPrivacyId(privacyId);
            getEDownloadTagDao().insert(tag);
        }
    }

    /**
     * Returns the tags of one privacy id oldest first by CreateTime, unlike the download lists,
     * which put the newest first.
     */
    public List<EDownloadTag> getTags(String privacyId) {
        return getEDownloadTagDao().queryBuilder()
                .where(EDownloadTagDao.Properties.PrivacyId.eq(privacyId))
                .orderAsc(EDownloadTagDao.Properties.CreateTime)
                .list();
    }

    /**
     * True when at least one tag row matches both name and privacy id. The query stops at one row
     * because only existence matters.
     */
    public boolean hasTag(String name, String privacyId) {
        List<EDownloadTag> stack = getEDownloadTagDao().queryBuilder()
                .where(EDownloadTagDao.Properties.Tag.eq(name),
                        EDownloadTagDao.Properties.PrivacyId.eq(privacyId))
                .limit(1).list();

        return (stack != null) && (!stack.isEmpty());
    }

    public List<EDownloadInfo> queryActiveByUrl(String linkUrl, String privacyId) {
        return getEDownloadInfoDao().queryBuilder()
                .where(EDownloadInfoDao.Properties.Link_url.eq(linkUrl),
                        EDownloadInfoDao.Properties.Current_status.notEq(143),
                        EDownloadInfoDao.Properties.Current_status.notEq(144),
                        EDownloadInfoDao.Properties.Is_deleted.eq(false),
                        EDownloadInfoDao.Properties.PrivacyId.eq(privacyId))
                .limit(1)
                .build()
                .list();
    }

    /**
     * @param info edownloed info
     */
    public void saveDownload(EDownloadInfo info) {
        if (info != null) {
            // insertOrReplace writes a new row, or overwrites the row with the same key. A null
            // info is ignored.
            getEDownloadInfoDao().insertOrReplace(info);
        }
    }

    /**
     * @param context     context
     * @param downloadId download to pause
     */
    public void pauseDownload(Context context, long downloadId) {
        EDownloadInfo info = getEDownloadInfoDao().load(downloadId);
        if (info != null) {
            info.setCurrent_status(120);
            getEDownloadInfoDao().update(info);
            if (info.getIs_notification_shown()) {
                // The notification is refreshed to show the new status only when one is already
                // shown for this download.
                getNotificationManager().showNotification(context, info.getDownloadId());
            }
        }
    }

    public void resumeDownload(Context context, long downloadId) {
        EDownloadInfo info = getEDownloadInfoDao().load(downloadId);
        if (info != null && DownloadStatusChecks.isStatusResumed(info.getCurrent_status())) {
            // if current status is retry on then resume, otherwise return directly.
            if (info.getIs_retry_on()) {
                info.setCurrent_status(100);
                info.setIs_retry_on(false);
                getEDownloadInfoDao().update(info);
                if (info.getIs_notification_shown()) {
                    DownloadManager.getInstance().getNotificationManager()
                            .showNotification(context, info.getDownloadId());
                }

                Intent intent = new Intent(context, DownloadService.class);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
                Logger.d("download %s continue to retry.", downloadId);
            }
        }
    }

    /**
     * @param context     context
     * @param downloadId download to start or restart
     */
    public void restartDownload(Context context, long downloadId) {
        // Same as startOrWaitForWifi without forcing, so the user may be asked about mobile data.
        startOrWaitForWifi(context, downloadId, false);
    }

    /**
     * Chooses the allowed network value before restarting. forceWifi stores 2 at once. Otherwise,
     * if the row's stored value is not -1 and mobile data is connected, the dialog decides:
     * continue stores -1 and the wait option stores 2. In all other cases the stored value is
     * kept; for example, a row with allowed network -1 on mobile data restarts with no dialog.
     */
    public void startOrWaitForWifi(Context context, long downloadId, boolean forceWifi) {
        if (forceWifi) {
            setAllowedNetworkAndStart(context, downloadId, 2);
        } else if (!isWaitingForNetwork(downloadId) && isMobileConnected(context)) {
            showMobileDataDialog(context, new Runnable() {
                @Override
                public void run() {
                    setAllowedNetworkAndStart(context, downloadId, -1);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    setAllowedNetworkAndStart(context, downloadId, 2);
                }
            });
        } else {
            setAllowedNetworkAndStart(context, downloadId, null);
        }
    }

    /**
     * True only when the row exists and its allowed network is -1. A missing row gives false, so
     * startOrWaitForWifi may still show the dialog, after which setAllowedNetworkAndStart does
     * nothing.
     */
    private boolean isWaitingForNetwork(long downloadId) {
        EDownloadInfo info = getEDownloadInfoDao().load(downloadId);
        return (info != null) // download info exists
                && (info.getAllowed_network() == -1);
    }

    /**
     * Sets status 100 and, when allowedNetwork is non-null, the new network value, writes the row,
     * and then starts DownloadService. A missing row does nothing: no update, no service start and
     * no notification.
     */
    private void setAllowedNetworkAndStart(
            Context context, long downloadId, Integer allowedNetwork) {
        // update allowed network and current status
        EDownloadInfo info = getEDownloadInfoDao().load(downloadId);
        if (info != null) {
            info.setCurrent_status(100);
            if (allowedNetwork != null) {
                info.setAllowed_network(allowedNetwork);
            }
            getEDownloadInfoDao().update(info);
            Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getApplicationContext().startForegroundService(intent);
            } else {
                context.getApplicationContext().startService(intent);
            }

            if (info.getIs_notification_shown()) {
                getNotificationManager().showNotification(context, info.getDownloadId());
            }
        }
    }

    private boolean isMobileConnected(Context context) {
        Integer networkType = DownloadUtils.getNetworkType(context);
        // Mobile data is network type 0. A null type means there is no connection, which counts as
        // not mobile data.
        return (networkType != null) // network is connected
                && (networkType == 0);
    }

    /**
     * Loads the row and overwrites its FileType with the given label. A missing id is ignored.
     */
    public void updateFileType(long downloadId, String fieldType) {
        EDownloadInfoDao dao = getEDownloadInfoDao();
        EDownloadInfo info = dao.load(downloadId);
        if (info != null) {
            info.setFileType(fieldType);
            dao.update(info);
        }
    }

    /**
     * A soft delete: the row stays in the table with is_deleted set, and the visible list queries
     * and queryActiveByUrl leave such rows out. The notification flag is read before it is
     * cleared, so a shown notification can still be cancelled and its builder dropped.
     */
    public void deleteDownload(Context context, long downloadId, boolean deleteFile) {
        EDownloadInfo info = getInstance().getEDownloadInfoDao().load(downloadId);
        if (info != null) {
            info.setIs_deleted(true);
            boolean displayed = info.getIs_notification_shown();
            info.setIs_notification_shown(false);
            getInstance().getEDownloadInfoDao().update(info);
            if (displayed) {
                DownloadUtils.getNotificationManager(context).cancel(info.getDownloadId());
                getNotificationManager().removeBuilder(info.getDownloadId());
            }
            // delete cache file
            deleteCacheFile(info);
            // The saved file is removed only when deleteFile is true and the download succeeded.
            // The cache file is removed whatever the status.
            if (DownloadStatusChecks.isStatusSuccessful(info.getCurrent_status()) && deleteFile) {
                // delete saved file
                deleteSavedFile(context, info);
            }
        }
    }

    /**
     * Resolves the cache path against the public Downloads directory. A missing file is ignored,
     * and the result of the delete is not checked.
     */
    private void deleteCacheFile(EDownloadInfo info) {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), info.getCache_path());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The saved file is the save path plus the file name. The scan broadcast is sent even when the
     * file did not exist.
     */
    private void deleteSavedFile(Context context, EDownloadInfo info) {
        File file = new File(info.getSave_path(), info.getFile_name());
        if (file.exists()) {
            file.delete();
        }
        // let the media scanner know the file is gone
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * completedBefore picks the notice text: the "was downloaded" message for a finished match,
     * the "being downloaded" message otherwise. Only the positive button runs onContinue; cancel
     * just closes the dialog.
     */
    private void showDownloadingDialog(Activity activity, boolean completedBefore, final Runnable onContinue) {
        new MaterialDialog.Builder(activity).title(R.string.caution_notice)
                .content(completedBefore ? R.string.file_was_download_notice : R.string.file_being_download_notice)
                .positiveText(R.string.continue_download)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        onContinue.run();
                    }
                })
                .show();
    }

    /**
     * The positive button runs onContinue and the wait-for-Wi-Fi button runs onCancel. Closing the
     * dialog any other way runs neither, so the row is left unchanged.
     */
    private void showMobileDataDialog(
            Context context, final Runnable onContinue, final Runnable onCancel) {
        new MaterialDialog.Builder(context).title(R.string.caution_notice)
                .content(R.string.mobile_data_connected)
                .positiveText(R.string.continue_download)
                .negativeText(R.string.waiting4_wifi)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        onContinue.run();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        onCancel.run();
                    }
                })
                .show();
    }

    /**
     * Callback for a download removed while in progress. The id is an int and is widened to long
     * for the row lookup in the handler below.
     */
    public interface DeletedDownloadHandler {
        void onDownloadDeleted(int downloadId);
    }

    /**
     * Called by a worker that stopped on a deleted row: drops the notification builder and the
     * temp file the worker may have left behind.
     */
    public DeletedDownloadHandler getDeletedDownloadHandler() {
        // Creates a new handler on each call. It keeps no state of its own, drops the builder
        // before touching the database, and skips the file step when the row is gone.
        return new DeletedDownloadHandler() {
            @Override
            public void onDownloadDeleted(int downloadId) {
                getNotificationManager().removeBuilder(downloadId);
                EDownloadInfo info = getEDownloadInfoDao().load((long) downloadId);
                if (info != null) {
                    deleteCacheFile(info);
                }
            }
        };
    }

    /**
     * get notification helper
     */
    public Notifier getNotificationManager() {
        // Always returns the DownloadNotification singleton, so pause, resume, restart and delete
        // all update the same notification state.
        return DownloadNotification.getInstance();
    }

    public enum DownloadStatus {
        UNKNOWN,
        RUNNING,
        PAUSED,
        FAILURE,
        PENDING,
        SUCCESSFUL
    }

    /**
     * Maps a stored status code to DownloadStatus by exact value. For example, 121 gives PAUSED
     * and 101 gives RUNNING, while any code not listed, such as 150, gives UNKNOWN.
     */
    public DownloadStatus toDownloadStatus(int currentStatus) {
        DownloadStatus status;
        switch (currentStatus) {
            case 160:
                status = DownloadStatus.SUCCESSFUL;
                break;

            case 100:
            case 101:
            case 130:
                status = DownloadStatus.RUNNING;
                break;

            case 103:
            case 104:
            case 106:
            case 107:
            case 120:
            case 121:
            case 122:
            case 123:
                // the download is paused
                status = DownloadStatus.PAUSED;
                break;

            case 143:
            case 144:
                status = DownloadStatus.FAILURE;
                break;

            default:
                status = DownloadStatus.UNKNOWN;
                break;
        }
        return status;
    }

    /**
     * Builds a new download row. The constructor fixes the URL, name, save path and a unique cache
     * path, chained setters fill in the rest, and toEntity copies everything into an EDownloadInfo
     * with status 100 and the current time.
     */
    public static class DownloadRequest {
        /**
         * Created on first use for each request and used by the constructor; it is not shared
         * between requests.
         */
        private SimpleDateFormat dateFormat;
        /**
         * Defaults to -1. insertAndStartService overwrites it with -1 or 2 before it calls
         * toEntity.
         */
        private int allowedNetwork = -1;
        private String linkUrl;
        private String fileName;
        private String cookieData;
        private String userAgent;
        private String referer;
        private String savePath;
        private long totalBytes;

        private String privacyId;
        /**
         * A relative path under the public Downloads directory, where deleteCacheFile looks for
         * the file.
         */
        private String cachePath;
        /**
         * By default notifications are shown and the row appears in lists, unless a setter changes
         * this.
         */
        private boolean showNotify = true;
        private boolean hideFromList = false;//是否是隐藏的
        private String fileType;//文件分类
        private String tag;//标签


        /**
         * @param linkUrl  link url of the download
         * @param fileName name of the file to be downloaded
         * @param savePath path for saving a downloaded file
         */
        public DownloadRequest(String linkUrl, String fileName, String savePath) {
            this.linkUrl = linkUrl;
            this.fileName = fileName;
            this.savePath = savePath;
            // Builds ".cache/<yyyy>/<MM>/<dd>/<id>". The date folders come from the current date,
            // and id is a random UUID with its four hyphens removed, leaving 32 hex characters, so
            // two requests on the same day get different files.
            this.cachePath = ".cache" + "/" +
                    getDateFormat().format(new Date()) + "/" +
                    UUID.randomUUID().toString().replaceAll("-", "");
        }

        private SimpleDateFormat getDateFormat() {
            if (dateFormat == null) {
                // Locale.ENGLISH keeps the folder digits ASCII whatever the device locale is.
                dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
            }

            return dateFormat;
        }

        /**
         * @param cookieData Cookie data for authorized file.
         * @return the download request
         */
        public DownloadRequest setCookieData(String cookieData) {
            this.cookieData = cookieData;
            return this;
        }

        /**
         * @param allowedNetwork network control
         * @return the download request
         */
        public DownloadRequest setAllowedNetwork(int allowedNetwork) {
            this.allowedNetwork = allowedNetwork;
            return this;
        }

        /**
         * @param userAgent User agent
         * @return the download request
         */
        public DownloadRequest setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /**
         * @param referer Http referer
         * @return the download request
         */
        public DownloadRequest setReferer(String referer) {
            this.referer = referer;
            return this;
        }

        public DownloadRequest setShowNotify(boolean showNotify) {
            this.showNotify = showNotify;
            return this;
        }

        public DownloadRequest setHideFromList(boolean hideFromList) {
            this.hideFromList = hideFromList;
            return this;
        }

        /**
         * Unlike the other setters it returns nothing, so it cannot be chained; startDownload
         * calls it as a separate statement.
         */
        public void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }


        public DownloadRequest setPrivacyId(String privacyId) {
            this.privacyId = privacyId;
            return this;
        }


        public String getPrivacyId() {
            return privacyId;
        }

        public DownloadRequest setFileType(String type) {
            this.fileType = type;
            return this;
        }

        public DownloadRequest setTag(String tag) {
            this.tag = tag;
            return this;
        }


        /**
         * Builds a fresh entity on each call and leaves the request unchanged, so the same cache
         * path is reused if it is called twice.
         */
        public EDownloadInfo toEntity() {
            EDownloadInfo info = new EDownloadInfo();
            info.setLink_url(linkUrl);
            info.setFile_name(fileName);
            info.setCache_path(cachePath);
            info.setSave_path(savePath);
            info.setCookie_data(cookieData);
            info.setUser_agent(userAgent);
            info.setReferer(referer);
            info.setAllowed_network(allowedNetwork);
            info.setIs_show_notify(showNotify);
            info.setIs_hide_from_list(hideFromList);
            // Creation time sets the order of every list query here, newest first.
            info.setCreation_time(System.currentTimeMillis());
            info.setCurrent_status(100);
            info.setTotal_bytes(totalBytes);
            info.setPrivacyId(privacyId);
            info.setFileType(fileType);
            // A null, empty or whitespace-only tag is not copied, so the entity's tag keeps its
            // default. A non-blank tag is stored untrimmed, so " a" and "a" are different tags to
            // the exact-match queries.
            if (tag != null && !TextUtils.isEmpty(tag.trim())) {
                info.setTag(tag);
            }
            return info;
        }
    }
}
