/*
 * Downloads one record's file over HTTP into a temp file under the public Downloads directory,
 * then moves it to the record's save path. start stores the context and notifier and queues run on
 * a shared pool. run holds a wake lock and checks the network. When the stored thread count is at
 * most one it probes the server for size, MIME type and range support, then fetches up to three
 * byte ranges in parallel and waits for all of them. Progress and status are written through the
 * DAO after reloading the record by id, and the volatile stopRequested flag lets any range task or
 * user action halt its siblings. Failures unwind as StopException carrying a numeric status that
 * the catch blocks write to the record.
 */
package com.braranor.browser.downloadprovider;

import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.orhanobut.logger.Logger;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.files.DownloadUtils;
import com.braranor.browser.downloadprovider.notify.Notifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class DownloadWorker implements Runnable{

    /**
     * Shared by every worker: each worker's run and each of its RangeDownloadTasks execute here. A
     * cached pool adds threads when none are idle, so a worker blocked on its latch does not
     * starve its own range tasks.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Each worker builds its own client, used for both the probe and every range request, with a
     * 30 s connect timeout and 50 s read and write timeouts.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(50, TimeUnit.SECONDS).writeTimeout(50, TimeUnit.SECONDS).build();

    private EDownloadInfo downloadInfo;

    private Context context;
    private Notifier notifier;
    /**
     * Set to true by range tasks, checkUserAction and retryOrFail, and never reset in this class.
     * Each task reads it after every buffer write, so one task's stop ends the others within a
     * buffer.
     */
    private volatile boolean stopRequested = false;
    /**
     * Carries a status out of nested calls; status 0 means the thrower already dealt with the
     * record, so catch blocks write nothing. fillInStackTrace returns this without capturing
     * frames, which keeps this control-flow exception cheap.
     */
    private class StopException extends RuntimeException{
        int errorStatus = 0;
        StopException(int errorStatus, String message){
            super(message);
            this.errorStatus = errorStatus;
        }
        public int getErrorStatus() {
            return errorStatus;
        }

        public Throwable fillInStackTrace() {
            return this;
        }
    }

    DownloadWorker(EDownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    /**
     * Must be called before run, since run dereferences context and notifier without checks.
     */
    void start(Context context,  Notifier notifier) {
        this.context = context;
        this.notifier = notifier;
        threadPool.execute(this);
    }

    @Override
    public void run() {
        // Catches anything that escapes finalization, so the pool thread only logs it.
        try {
            PowerManager.WakeLock localWakeLock = null;
            final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            notifier.showNotification(context, downloadInfo.getDownloadId());
            try{
                localWakeLock =powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "download");
                localWakeLock.acquire();
                // A positive result lets the download go ahead; anything else is written as status
                // 103 by the StopException handler below.
                int status = DownloadUtils.checkNetworkAllowed(context, downloadInfo);
                if (status > 0){
                    // already have connection, direct do download
                }else{
                    throw new StopException(103, "wifi not available");
                }
                Logger.d("check pre download target url %s ", downloadInfo.getLink_url());
                Logger.d("check pre download thread count %s ", downloadInfo.getThread_count());
                // Probing happens only for thread counts of one or less; a stored count above one
                // reuses the earlier split and offsets without asking the server again.
                if (downloadInfo.getThread_count() <= 1){
                    Logger.d("downloading run, ping check");
                    probeServer();
                    Logger.d("downloading run, ping done");
                }
                Logger.d("downloading run, go up with thread " + downloadInfo.getThread_count());

                // A total of zero or less means the size is unknown, so the download still runs; a
                // known total already reached skips straight to finalization.
                if (downloadInfo.getTotal_bytes() <= 0 || downloadInfo.getTotal_bytes() > downloadInfo.getCurrentProgress()){
                    Logger.d("downloading run, downloading start");
                    downloadInThreads(downloadInfo.getThread_count());
                    Logger.d("downloading run, downloading done");
                }
            }catch (StopException e){
                e.printStackTrace();
                Logger.d("downloading end with StopException " + e.getMessage());
                // Status 0 (user deletion or an already recorded retry) leaves the stored status
                // untouched.
                if (e.getErrorStatus() != 0){
                    EDownloadInfo target = loadDownloadInfo();
                    target.setCurrent_status(e.getErrorStatus());
                    saveInfo(target);
                }
            }catch (Exception e){
                e.printStackTrace();
                Logger.d("downloading end with other Exception " + e.getMessage());
                // The record may be gone by now, so a null load skips the write; otherwise status
                // 120 is stored.
                EDownloadInfo target = loadDownloadInfo();
                if (target != null){
                    target.setCurrent_status(120);
                    saveInfo(target);
                }
            }finally {
                // Released in finally so the lock is dropped on every outcome of the download
                // block.
                if (localWakeLock != null){
                    localWakeLock.release();
                }
            }
            // Reloaded so the decisions below see the status the range tasks and handlers wrote.
            EDownloadInfo current = loadDownloadInfo();
            if (current != null){
                // A deleted record gets its notification flag cleared, its notification cancelled
                // by download id, and the deletion handler called.
                if (current.isDeleted()){
                    current.setIs_notification_shown(false);
                    DownloadManager.getInstance().getEDownloadInfoDao().update(current);
                    DownloadUtils.getNotificationManager(context).cancel(current.getDownloadId());
                    DownloadManager.getInstance().getDeletedDownloadHandler().onDownloadDeleted(current.getDownloadId());
                }else{
                    // Status 130 triggers moving the temp file into place: 160 on success, 121 for
                    // low space, 122 when external storage is not mounted, 123 on an IO failure.
                    if (current.getCurrent_status() == 130) {
                        try {
                            final String state = Environment.getExternalStorageState();
                            if (Environment.MEDIA_MOUNTED.equals(state)) {
                                // Targets on external storage are renamed in place; other targets
                                // are space-checked and copied by moveTempFileToTarget.
                                if (current.getSave_path().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                                    final File temFile = getTempFile();
                                    File targetDir = new File(downloadInfo.getSave_path(), downloadInfo.getFile_name());
                                    File parentFile = targetDir.getParentFile();
                                    if (!parentFile.exists()) {
                                        parentFile.mkdirs();
                                    }
                                    // A name clash picks the next free "name(n).ext", and the new
                                    // name goes into current so the save below records it.
                                    if (targetDir.exists()) {
                                        String s = uniqueFileName(targetDir);
                                        targetDir = new File(targetDir.getParent(), s);
                                        current.setFile_name(s);
                                    }
                                    temFile.renameTo(targetDir);
                                    current.setCurrent_status(160);
                                    saveInfo(current);
                                }else{
                                    boolean enoughSpace = hasEnoughSpace(current.getSave_path(), current.getTotal_bytes());
                                    if (!enoughSpace){
                                        current.setCurrent_status(121);
                                        saveInfo(current);
                                    }else {
                                        moveTempFileToTarget();
                                        current.setCurrent_status(160);
                                        saveInfo(current);
                                    }
                                }
                            } else {
                                // SDCard Unavailable
                                current.setCurrent_status(122);
                                saveInfo(current);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            current.setCurrent_status(123);
                            saveInfo(current);
                        }
                    }
                    // Statuses 160, 144 and 143 get the completed notification; every other status
                    // gets the ordinary notification refreshed.
                    if (current.getCurrent_status() == 160 || current.getCurrent_status() == 144 || current.getCurrent_status() == 143) {
                        notifier.showCompletedNotification(context, downloadInfo.getDownloadId());
                        if (current.getCurrent_status() == 160 && current.getIs_show_notify() && !current.getIs_hide_from_list()) {
                            // APKs, matched by MIME type or by a ".apk" suffix, are opened only on
                            // status 160 with notifications on and the entry not hidden from the
                            // list.
                            if ("application/vnd.android.package-archive".equalsIgnoreCase(current.getMime_type()) || current.getFile_name().endsWith(".apk")) {
                                File file = new File(current.getSave_path(), current.getFile_name());
                                DownloadUtils.openFile(context, file, current.getMime_type());
                            }
                        }
                    } else {
                        notifier.showNotification(context, downloadInfo.getDownloadId());
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.d("downloading end with exception %s ", e.getMessage());
        }

    }

    /**
     * Starts with the two-byte ranged probe; fetchFileInfo falls back to an unranged request by
     * itself.
     */
    private void probeServer(){
        fetchFileInfo(false);
    }

    /**
     * Sends a GET (no method is set) with the stored cookie, user agent and referer. Without
     * acceptAllRange it asks only for bytes 0-1, so a range-capable server replies with a
     * Content-Range that reveals the full size. The MIME type, total and thread count it finds are
     * written both to downloadInfo and to the stored record.
     */
    private void fetchFileInfo(boolean acceptAllRange){
        Request.Builder requestBuilder = new Request.Builder();
        if (downloadInfo.getCookie_data() != null){
            requestBuilder.addHeader("cookie", downloadInfo.getCookie_data());
        }
        if (downloadInfo.getUser_agent() != null){
            requestBuilder.addHeader("User-Agent", downloadInfo.getUser_agent());
        }
        if (downloadInfo.getReferer() != null){
            requestBuilder.addHeader("Referer", downloadInfo.getReferer());
        }
        requestBuilder.addHeader("connection", "close");
        if (!acceptAllRange){
            requestBuilder.addHeader("range", "bytes=" + 0 + "-" + 1);
        }
        requestBuilder.url(downloadInfo.getLink_url());
        final Request request = requestBuilder.build();
        final Call call = httpClient.newCall(request);
        Response execute = null;
        try {
            // retryOrFail(false) either throws its own status (104, 121, 144 or 106) or returns
            // when a retry is already pending. The status-0 exception then ends the run without
            // overwriting that status.
            execute = call.execute();
        } catch (IOException e) {
            call.cancel();
            Logger.d("download response io exception during pingpong is %s ", e.getMessage());
            retryOrFail(false);
            throw new StopException(0, "retry already pending");
        }

        int code = execute.code();
        Logger.d("download ping pong with HEAD method response status %s ", code);
        boolean rangeNotSatisable = false;
        // Any error except 416 resets the record to a single thread from offset zero, deletes the
        // temp file and returns without a total, so run then downloads with one unranged thread. A
        // 416 continues but turns range support off.
        if (code >= 400) {
            if (code != 416){
                call.cancel();
                downloadInfo.setThread_count(1);
                final EDownloadInfo target = loadDownloadInfo();
                target.setThread_count(1);
                target.setThread_no1(0);
                target.setThread_no2(0);
                target.setThread_no3(0);
                getTempFile().delete();
                saveInfo(target);
                return;
            }
            rangeNotSatisable = true;
        }
        String type = execute.header("Content-Type");
        String mime_type = normalizeMimeType(type);

        //length可能不准确,以Content—Range为准
        String contentLength = execute.header("Content-Length");
        long total_length = 0;
        // A non-numeric Content-Length makes parseLong throw, which reaches run's generic handler
        // and stores status 120.
        if (contentLength != null && contentLength.length() > 0) {
            total_length = Long.parseLong(contentLength);
        }
        boolean supportBreakPoints = false;
        if ("bytes".equalsIgnoreCase(execute.header("Accept-Ranges"))) {
            supportBreakPoints = true;
        }
        String responseContentRange = execute.header("Content-Range");
        // For the probe, Content-Length is just the range size, so the Content-Range total wins.
        // Example: Content-Length 2 with "bytes 0-1/5000" gives a total of 5000 and marks the
        // server resumable.
        if (!TextUtils.isEmpty(responseContentRange)){
            long rangeTotalLength = 0;
            try{
                rangeTotalLength = parseContentRangeLength(responseContentRange);
            }catch (Exception e){
                Logger.d("download ping pong can't get range max length for head value { %s } with exception :", responseContentRange, e.toString());
            }
            if (rangeTotalLength > 0){
                total_length = Math.max(total_length, rangeTotalLength);
                supportBreakPoints = true;
            }
        }
        Logger.d("download ping pong acceptAllRange %b with length : %s ",acceptAllRange, total_length);
        // With no size from the ranged probe, the request is repeated once without a Range header;
        // the repeat cannot recurse again because it passes acceptAllRange true.
        if (total_length <= 0 && !acceptAllRange){
            call.cancel();
            fetchFileInfo(true);
            return;
        }else{
            if (rangeNotSatisable) {
                supportBreakPoints = false;
            } else if ("application/octet-stream".equalsIgnoreCase(mime_type)) {  //未明确返回的时,需要自己判断文件类型
                supportBreakPoints = false;
                String defaultName = downloadInfo.getFile_name();
                String type_str = "";
                int lastPointIndex = defaultName.lastIndexOf('.') + 1;
                if (lastPointIndex > 0 && defaultName.length() > lastPointIndex) {
                    type_str = defaultName.substring(lastPointIndex);
                }
                if (!"".equals(type_str)) {
                    mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type_str);
                }
            }
        }

        // Resumable downloads under 1 MiB use one thread, under 100 MiB two, and larger ones
        // three. Example: 50 MiB minus 100 MiB is negative, giving 2.
        int thread_count = 1;
        if (supportBreakPoints){
            //只在支持断点的情况计算
            long threadMinThreshold = 1048576L;
            if (total_length - threadMinThreshold < 0){
                thread_count = 1;
            }else if (total_length - threadMinThreshold * 100 < 0){
                thread_count = 2;
            }else{
                thread_count = 3;
            }
        }

        Logger.d("supportBreakPoints %b download %s with mimeType %s, size %d and threads %d", supportBreakPoints, downloadInfo.getFile_name(), mime_type, total_length, thread_count);
        downloadInfo.setMime_type(mime_type);
        downloadInfo.setTotal_bytes(total_length);
        downloadInfo.setThread_count(thread_count);
        final EDownloadInfo target = loadDownloadInfo();
        target.setMime_type(mime_type);
        target.setTotal_bytes(total_length);
        target.setThread_count(thread_count);
        // Without range support, stored offsets and the sample baseline are zeroed and the temp
        // file is deleted, so the download restarts from byte zero.
        if (!supportBreakPoints){
            target.setThread_no1(0);
            target.setThread_no2(0);
            target.setThread_no3(0);
            target.setLast_sample_bytes(0);
            getTempFile().delete();
        }
        saveInfo(target);
        // The probe's body is never read; the call is cancelled once its headers have been used.
        call.cancel();

    }

    /**
     * Returns the part after "/", e.g. "bytes 0-1/5000" gives 5000. An unknown size such as "*"
     * makes parseLong throw, and both callers catch that.
     */
    private Long parseContentRangeLength(String value){
        if (TextUtils.isEmpty(value)) return 0L;
//        <first-byte-pos>-<last-byte-pos>/<obj-size>
        long responseRangeMaxValue = 0;
        final String[] split = value.split("/");
        if (split.length > 1) {
            responseRangeMaxValue = Long.parseLong(split[1]);
        }
        return responseRangeMaxValue;
    }

    /**
     * "Text/HTML; charset=UTF-8" becomes "text/html"; a null header hits the NullPointerException
     * catch and yields null.
     */
    private String normalizeMimeType(String type) {
        String target;
        try {
            target = type.trim().toLowerCase(Locale.ENGLISH);
            final int index = target.indexOf(';');
            if (index != -1) {
                target = target.substring(0, index);
            }
        } catch (NullPointerException npe) {
            return null;
        }
        return target;
    }

    /**
     * Free space is blockSize times available blocks, widened to long before multiplying so large
     * volumes don't overflow int. Free space must exceed the total strictly. Any failure, such as
     * a path StatFs rejects, counts as enough space.
     */
    private boolean hasEnoughSpace(String dir, long total_bytes){
        boolean hasSpace = false;
        try {
            StatFs localStatFs = new StatFs(dir);
            int blockSize = localStatFs.getBlockSize();
            int blocks = localStatFs.getAvailableBlocks();
            long availableSpace = (long) blockSize * blocks;
            hasSpace = availableSpace - total_bytes  > 0;
        }catch (Exception e){
            e.printStackTrace();
            hasSpace =true;
        }
        return hasSpace;
    }

    /**
     *
     * @param threadNums positive integer
     */
    private void downloadInThreads(int threadNums){
        if (threadNums <= 0 ) throw new IllegalArgumentException("thread nums invalid");
        final CountDownLatch countDownLatch = new CountDownLatch(threadNums);
        final long chunk_size = downloadInfo.getTotal_bytes()/ threadNums;
        if (chunk_size == 0 && threadNums != 1) throw new IllegalArgumentException("thread nums invalid since 0 count");

        final File temp = getTempFile();
        // No temp file means nothing is on disk yet, so the stored per-thread offsets are zeroed
        // before the tasks start.
        if (!temp.exists()){
            final EDownloadInfo target = loadDownloadInfo();
            target.setThread_no1(0);
            target.setThread_no2(0);
            target.setThread_no3(0);
            saveInfo(target);
        }
        for (int i = 0; i < threadNums; i++) {
            final long start = chunk_size*i;
            final long end = (i == threadNums -1) ? 0 : ((i+1)*chunk_size);
            threadPool.execute(new RangeDownloadTask(i, start, end, countDownLatch));
        }
        try {
            // Each task counts down once, on both its skip path and its download path, so this
            // returns when all have finished. An interrupt is only logged and returns early.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.d("check all thread done as countDownLatch reached");
    }


    /**
     * Fetches one byte range into the shared temp file at its own offset, adding the bytes read to
     * its counter: index 0, 1 and 2 map to thread_no1, thread_no2 and thread_no3.
     */
    private class RangeDownloadTask implements Runnable{
        private long startOffset;
        private long endOffset;
        private int index;
        private CountDownLatch latch;
        private boolean rangeEnabled = false;
        /**
         * Private pool for the asynchronous record saves and notifications from saveProgress, shut
         * down when this task finishes downloading.
         */
        private ExecutorService pool = Executors.newFixedThreadPool(6);

        public RangeDownloadTask( int index, long startOffset, long endOffset, CountDownLatch latch) {
            this.index = index;
            this.latch = latch;
            // A Range header is sent for split downloads (latch count above one) or when a temp
            // file exists to resume from; a fresh single-thread download requests the whole body.
            this.rangeEnabled = latch.getCount() > 1 || getTempFile().exists();
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            // Resumes after the bytes this index already wrote. Example: chunk start 3,333,333
            // with thread_no2 of 1,000,000 resumes at 4,333,333.
            switch (index){
                case 0:if (downloadInfo.getThread_no1() > 0) this.startOffset += downloadInfo.getThread_no1();break;
                case 1:if (downloadInfo.getThread_no2() > 0) this.startOffset += downloadInfo.getThread_no2();break;
                case 2:if (downloadInfo.getThread_no3() > 0) this.startOffset += downloadInfo.getThread_no3();break;
            }
        }

        @Override
        public void run() {
            Logger.d("thread run with index %d, start by %d, end by %d", index, startOffset, endOffset);
            try{
                // A bounded chunk whose start has reached its end is already complete. The last
                // chunk, with end 0, always sends a request, and a 416 reply there counts as done.
                if (endOffset > 0 && startOffset - endOffset>=0) {
                    //不需要下载
                    latch.countDown();
                } else {
                    try {
                        downloadChunk();
                    } catch (StopException e) {
                        e.printStackTrace();
                        // Status-0 stops already set stopRequested in the thrower; a nonzero
                        // status is stored and siblings are told to stop.
                        if (e.getErrorStatus() != 0) {
                            final EDownloadInfo target = loadDownloadInfo();
                            if (target != null) {
                                target.setCurrent_status(e.getErrorStatus());
                                saveInfo(target);
                            }
                            stopRequested = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        final EDownloadInfo target = loadDownloadInfo();
                        if (target != null){
                            target.setCurrent_status(120);
                            saveInfo(target);
                        }
                        stopRequested = true;
                    }
                    Logger.d("thread %d done", index);
                    // Runs after both catch blocks, so the latch is released whatever
                    // downloadChunk threw.
                    latch.countDown();
                    pool.shutdown();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        private void downloadChunk(){
            Request.Builder requestBuilder = new Request.Builder();
            if (downloadInfo.getCookie_data() != null){
                requestBuilder.addHeader("cookie", downloadInfo.getCookie_data());
            }
            if (downloadInfo.getUser_agent() != null){
                requestBuilder.addHeader("User-Agent", downloadInfo.getUser_agent());
            }
            if (downloadInfo.getReferer() != null){
                requestBuilder.addHeader("Referer", downloadInfo.getReferer());
            }
            // Produces "bytes=start-end" for bounded chunks or "bytes=start-" for the last one.
            if (rangeEnabled){
                String value = "bytes=" + startOffset + "-";
                if (endOffset > 0){
                    value += endOffset;
                }
                requestBuilder.addHeader("Range", value);
            }
            requestBuilder.url(downloadInfo.getLink_url());
            final Request request = requestBuilder.build();
            final Call call = httpClient.newCall(request);
            Response response = null;
            try {
                response = call.execute();
            } catch (IOException e) {
                Logger.d("response io exception during execute is %s ", e.getMessage());
                call.cancel();
                // With checkRetry true, only the first failing task records retry state, by
                // throwing from retryOrFail; later tasks find stopRequested set and return
                // quietly.
                retryOrFail(true);
                // a sibling thread already recorded this failure
                return;
            }

            int code = response.code();
            Logger.d(" download response status code is %d ", code);
            // Any status below 400, such as 200 or 206, is treated as data to write.
            if (code < 400){
                InputStream inputStream = null;
                RandomAccessFile oss = null;
                try {
                   inputStream = response.body().byteStream();
                    // With the size still unknown, this response's headers supply it.
                    // Content-Length covers only the requested range, so the Content-Range total
                    // is kept when it is larger.
                    if (downloadInfo.getTotal_bytes() <= 0){
                        String type = response.header("Content-Type");
                        String mime_type = normalizeMimeType(type);
                        downloadInfo.setMime_type(mime_type);
                        final EDownloadInfo target = loadDownloadInfo();
                        String contentLength = response.header("Content-Length");
                        long total_length = 0;
                        if (!TextUtils.isEmpty(contentLength)) {
                            total_length = Long.parseLong(contentLength);
                            target.setTotal_bytes(total_length);
                        }
                        if (rangeEnabled) {
                            String responseContentRange = response.header("Content-Range");
                            if (!TextUtils.isEmpty(responseContentRange)) {
                                long range_total_length = 0;
                                try {
                                    range_total_length = parseContentRangeLength(responseContentRange);
                                } catch (Exception e) {
                                }
                                if (range_total_length > 0) {
                                    total_length = Math.max(total_length, range_total_length);
                                }
                            }
                        }
                        if (total_length > 0){
                            downloadInfo.setTotal_bytes(total_length);
                        }
                        target.setMime_type(mime_type);
                        saveInfo(target);
                    }

                    // "rw" creates the temp file if it is missing; seeking to the start offset
                    // lets parallel tasks write their own regions of the same file.
                    oss = new RandomAccessFile(getTempFile(), "rw");
                    oss.seek(startOffset);
                    byte[] buffer = new byte[16384];
                    int len = -1;
                    EDownloadInfo target = null;
                    // Each buffer is checked against user actions, written, and added to this
                    // index's counter in a cached record. The record is reloaded after every
                    // handed-off save, so increments build on the persisted value.
                    while ((len = inputStream.read(buffer)) != -1){

                        // Checking before the write stops a paused or deleted download before more
                        // bytes reach the file.
                        checkUserAction();
                        oss.write(buffer, 0, len);
                        if (target == null)  target = loadDownloadInfo();
                        switch (index){
                            case 0: target.setThread_no1(len + target.getThread_no1());break;
                            case 1: target.setThread_no2(len + target.getThread_no2());break;
                            case 2: target.setThread_no3(len + target.getThread_no3());break;
                        }
                        // A true result means the record was queued for saving; dropping the
                        // reference makes the next buffer reload it rather than change the queued
                        // object.
                        if (saveProgress(target)){
                            target = null;
                        }
                        if (stopRequested){
                            break;
                        }
                    }

                    // only when the stream was read to its end, not when stopped
                    if (len == -1 && downloadInfo.getTotal_bytes() <= 0) {
                        // The size was unknown and the stream ended normally, so the record's
                        // syncTotalBytes is called and the final Content-Type stored.
                        final EDownloadInfo target1 = loadDownloadInfo();
                        target1.syncTotalBytes();
                        final String str = normalizeMimeType(response.header("Content-Type"));
                        target1.setMime_type(str);
                        saveInfo(target1);
                    }

                } catch (IOException e) {
                    // retryOrFail may throw a StopException here; it passes through the finally
                    // block to run's handler.
                    Logger.d("response io exception on receive data is %s ", e.getMessage());
                    retryOrFail(true);
                } finally {
                    // The call is cancelled and both streams closed on every path; close errors
                    // are ignored.
                    call.cancel();
                    if (oss != null){
                        try {
                            oss.close();
                        } catch (IOException e) {
                        }
                    }
                    if (inputStream != null){
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }else{
                call.cancel();
                // 416 means the requested range lies beyond the data, so the chunk counts as done;
                // any other error stops all tasks with status 144.
                if (code == 416){
                    return;
                }else{
                    stopRequested = true;
                    throw new StopException(144, "error with status code " + code);
                }
            }

        }

        /**
         * Reads the record on every buffer: missing or deleted stops with status 0, a retrying
         * status with 143, and a user pause with 120. Each case sets stopRequested first so
         * sibling tasks stop too.
         */
        private void checkUserAction(){
            final EDownloadInfo target = loadDownloadInfo();
            if (target == null || target.isDeleted()){
                stopRequested = true;
                throw new StopException(0, "delete by user action");
            }

            final int status = target.getCurrent_status();
            if (DownloadStatusChecks.isStatusRetrying(status)){
                stopRequested = true;
                throw new StopException(143, "cancel by user action");
            }
            if (DownloadStatusChecks.isStatusPausedByUser(status)){
                stopRequested = true;
                throw new StopException(120, "pause by user action");
            }

        }

        /**
         * Samples only when more than 1000 ms have passed and bytes increased; speed is
         * bytesDiff*1000/ms, smoothed as (3*old+new)/4. Example: 2,000,000 bytes in 1,600 ms gives
         * 1,250,000 B/s, and with an old speed of 1,000,000 the stored speed becomes 1,062,500.
         */
        private boolean saveProgress(EDownloadInfo target){
            long now = System.currentTimeMillis();
            long currentTimeDiff =  now - target.getLast_sample_time();
            long currentBytes = target.getCurrentProgress();
            long bytesDiff = currentBytes - target.getLast_sample_bytes();
            boolean saved = false;
            if (Math.abs(currentTimeDiff) > 1000  && bytesDiff > 0){
                final long speed = bytesDiff * 1000 / currentTimeDiff;
                final long lastSpeed = target.getSpeed_bytes();
                if (lastSpeed == 0){
                    target.setSpeed_bytes(speed);
                }else{
                    long newSpeed = (3 * lastSpeed + speed) / 4;
                    target.setSpeed_bytes(newSpeed);
                }
                target.setLast_sample_time(now);
                target.setLast_sample_bytes(currentBytes);
                target.setLast_modification_time(now);
                // Progress resets the retry counter, so retryOrFail's limit of 5 counts only
                // failures with no sampled progress between them.
                target.setRetry_count(0);
                final EDownloadInfo execuInfo = target;
                try{
                    // The save and notification run on the task's pool so the read loop never
                    // waits on the database or the notification manager.
                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            saveInfo(execuInfo);
                            if ((lastSpeed - speed)  != 0 || speed > 0){
                                try {
                                    notifier.showNotification(context, downloadInfo.getDownloadId());
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                saved = true;
            }else {
                // Between samples a save still happens when progress exactly equals the total, so
                // the final bytes are persisted even inside the one-second window.
                long diff = target.getCurrentProgress() - target.getTotal_bytes();
                if (target.getCurrentProgress() > 0 && diff == 0) {
                    final EDownloadInfo execuInfo = target;
                    try {
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                execuInfo.setLast_modification_time(now);
                                saveInfo(execuInfo);
                                try {
                                    notifier.showNotification(context, downloadInfo.getDownloadId());
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    saved = true;
                }
            }
            return saved;
        }
    }


    /**
     * Ends in a return or a StopException: no network gives 104, low space 121, five or more
     * retries 144, otherwise the retry count is incremented, the retry flag set and 106 thrown. It
     * returns quietly when a suspended record already has its retry flag on. With checkRetry, the
     * lock on this worker and stopRequested let only the first caller get past.
     */
    private void retryOrFail(boolean checkRetry){
        final Integer networkType = DownloadUtils.getNetworkType(context);
        if (networkType == null){
            throw new StopException(104, "error when send request");
        }

        synchronized (this){
            if (checkRetry){
                if (stopRequested) return;
                stopRequested = true;
            }
            boolean hasEnoughSpace = hasEnoughSpace(downloadInfo.getSave_path(), downloadInfo.getTotal_bytes());
            if (!hasEnoughSpace) {
                throw new StopException(121, "error not enough space");
            }else{
                final EDownloadInfo target = loadDownloadInfo();
                if (DownloadStatusChecks.isStatusSuspended(target.getCurrent_status()) &&target.getIs_retry_on()){
                    //already retry, do nothing and return
                    return;
                }
                if (target.getRetry_count() >= 5) {
                    throw new StopException(144, "error when send request");
                } else {
                    int retryCount = target.getRetry_count() +1;
                    target.setRetry_count(retryCount);
                    target.setIs_retry_on(true);
                    // Stamps the modification time only when it was never set, keeping an existing
                    // one.
                    if(target.getLast_modification_time() <= 0){
                        target.setLast_modification_time(System.currentTimeMillis());
                    }
                    saveInfo(target);
                    throw new StopException(106, "error when send request");
                }
            }
        }
    }

    /**
     * Copies the temp file through FileChannels instead of renaming, then deletes it. A name clash
     * picks a free "name(n)" and saves that name to the record before copying.
     */
    private void moveTempFileToTarget() throws IOException {
        File tempFile = getTempFile();
        File targetFile = new File(downloadInfo.getSave_path(), downloadInfo.getFile_name());
        File parentFile = targetFile.getParentFile();
        if (!parentFile.exists()){
            parentFile.mkdirs();
        }
        if (targetFile.exists()){
            String uniqueName = uniqueFileName(targetFile);
            targetFile = new File(targetFile.getParent(), uniqueName);
            EDownloadInfo target = loadDownloadInfo();
            target.setFile_name(uniqueName);
            saveInfo(target);
        }
        FileChannel src = null,
                dest = null;
        try {
            src = new FileInputStream(tempFile).getChannel();
            dest = new FileOutputStream(targetFile).getChannel();
            dest.transferFrom(src, 0, src.size());
        } finally {
            if (dest != null) {
                try {
                    dest.close();
                } catch (IOException reason) {
                }
            }
            if (src != null) {
                try {
                    src.close();
                } catch (IOException reason) {

                }
            }
        }
        if (tempFile.exists()){
            tempFile.delete();
        }
    }

    /**
     * Tries "report(1).pdf", "report(2).pdf" and so on until no such file exists. Only the last
     * dot splits the name, so "a.tar.gz" becomes "a.tar(1).gz", and names without a dot get "(n)"
     * appended.
     */
    private String uniqueFileName(File src){
        String name = src.getName();
        String newName = name;
        File parent = src.getParentFile();
        int count = 1;
        do {
            if(name.contains(".")) {
                int dot = name.lastIndexOf(".");
                newName = name.substring(0, dot) + "(" + String.valueOf(count) + ")" + name.substring(dot);
            }else {
                newName = name+"("+ String.valueOf(count)+")";
            }

            count++;
        }while (new File(parent, newName).exists());
        return newName;
    }

    /**
     * The temp path is the record's cache_path under the public Downloads directory; missing
     * parent directories are created on each call.
     */
    private File getTempFile(){
        final File cacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(cacheDir, downloadInfo.getCache_path());
        final File parent = file.getParentFile();
        if (!parent.exists()){
            parent.mkdirs();
        }
        return file;
    }
    /**
     * Reloads the record by id on every call and can return null once it is gone; callers that
     * check for null treat that as deletion.
     */
    private EDownloadInfo loadDownloadInfo(){
        return DownloadManager.getInstance().getEDownloadInfoDao().load(downloadInfo.getId());
    }
    /**
     * Writes the whole record, so any field changed on the passed object is persisted.
     */
    private void saveInfo(EDownloadInfo info){
        DownloadManager.getInstance().getEDownloadInfoDao().update(info);
    }
}
