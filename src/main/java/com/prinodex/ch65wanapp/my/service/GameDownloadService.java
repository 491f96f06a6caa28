/*
 * Runs game APK downloads as a started service. intentService turns a GameDownloadEntity's status
 * into one of these: a download, cancel or install intent, or a "please wait" toast.
 * onStartCommand reads the "action" extra and routes it to DownloadGame, cancel or install.
 * DownloadGame checks the network preference and download folder, then hands the URL to
 * MultiDownloadManager, which writes to "name.download". Its callback updates a fresh entity and
 * the static gameDownloadList, and posts EventBus events; on completion the file is renamed and
 * opened. mDownloadCallbak is a separate callback for the multithreaddownload library's CallBack
 * with the same status and event updates.
 */
package com.prinodex.ch65wanapp.my.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.CallBack;
import com.aspsine.multithreaddownload.DownloadException;
import com.prinodex.ch65wanapp.base.download.DownloadManager;
import com.prinodex.ch65wanapp.base.event.BaseEvent;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.multidownload.DownloadCallback;
import com.prinodex.ch65wanapp.base.multidownload.MultiDownloadManager;
import com.prinodex.ch65wanapp.base.util.SharedPreferencesUtils;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.base.util.ToolsUtils;
import com.prinodex.ch65wanapp.my.entity.GameDownloadEntity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GameDownloadService extends Service {


    /**
     * These values are sent in the "action" extra that onStartCommand compares against.
     */
    public static final String ACTION_DOWNLOAD = "action_download";
    public static final String ACTION_CANCEL = "action_cancel";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_INSTALL = "action_install";

    /**
     * Set in onCreate; used for toasts, the default download folder and opening finished files.
     */
    Context context;

    /**
     * Shared by the service and any UI that reads it; onStart keeps one entry per URL by removing
     * older matches before adding.
     */
    public static List<GameDownloadEntity> gameDownloadList = new ArrayList<>();

    /**
     * Only started through intents; binding returns null.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        context = this;
        super.onCreate();
    }


    /**
     * Each status leads to one action. NOT_DOWNLOAD starts a download. DOWNLOADING becomes
     * CANCELING, and DELETE becomes DELETEING, before a cancel is sent. COMPLETE opens the
     * installer for entity.path. CANCELING and DELETEING only show a toast. Setting the status
     * before sending makes a second tap land in a toast branch. Other statuses do nothing.
     */
    public static void intentService(Context mContext, GameDownloadEntity entity) {
        if (entity == null) return;    // no game: nothing to download, stop or install
        if (entity.statu == GameDownloadEntity.STATUS_NOT_DOWNLOAD) {
            Intent mIntent = new Intent(mContext, GameDownloadService.class);

            // The entity itself is not sent; the service builds a new one from url, gameName and
            // img.
            Bundle b = new Bundle();
            b.putString("url", entity.url);
            b.putString("gameName", entity.gamename);
            b.putString("img", entity.img);
            b.putString("action", ACTION_DOWNLOAD);
            mIntent.putExtras(b);

            mContext.startService(mIntent);
        } else if (entity.statu == GameDownloadEntity.STATUS_DOWNLOADING) {
            entity.statu = GameDownloadEntity.STATUS_CANCELING;
            Intent mIntent = new Intent(mContext, GameDownloadService.class);

            Bundle b = new Bundle();
            b.putString("url", entity.url);
            b.putString("action", ACTION_CANCEL);
            mIntent.putExtras(b);

            mContext.startService(mIntent);
        } else if (entity.statu == GameDownloadEntity.STATUS_DELETE) {
            entity.statu = GameDownloadEntity.STATUS_DELETEING;
            Intent mIntent = new Intent(mContext, GameDownloadService.class);

            Bundle b = new Bundle();
            b.putString("url", entity.url);
            b.putString("action", ACTION_CANCEL);
            mIntent.putExtras(b);

            mContext.startService(mIntent);
        } else if (entity.statu == GameDownloadEntity.STATUS_COMPLETE) {
            Intent mIntent = new Intent(mContext, GameDownloadService.class);

            Bundle b = new Bundle();
            b.putString("url", entity.url);
            b.putString("path", entity.path);
            b.putString("action", ACTION_INSTALL);
            mIntent.putExtras(b);

            mContext.startService(mIntent);
        } else if (entity.statu == GameDownloadEntity.STATUS_CANCELING) {
            ToastUtil.showShort(mContext, "下载已停止，请稍后再试");
        } else if (entity.statu == GameDownloadEntity.STATUS_DELETEING) {
            ToastUtil.showShort(mContext, "下载已停止，请稍后再试");
        }


    }

    int startId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        this.startId = startId;
        // The system can restart the service with a null intent, which is passed straight to the
        // base class.
        if (intent == null) {

            return super.onStartCommand(intent, flags, startId);
        }


        // Each intent built by intentService carries an action; an action that matches none of the
        // branches is ignored.
        String action = intent.getExtras().getString("action");

        if (action.equals(ACTION_DOWNLOAD)) {
            String url = intent.getExtras().getString("url");
            String gameName = intent.getExtras().getString("gameName");
            String img = intent.getExtras().getString("img");

            DownloadGame(url, gameName, img);
        } else if (action.equals(ACTION_CANCEL)) {
            String url = intent.getExtras().getString("url");

            cancel(url);
        } else if (action.equals(ACTION_INSTALL)) {
            String path = intent.getExtras().getString("path");
            install(path);
        }


        return super.onStartCommand(intent, flags, startId);
    }


    DownloadManager mDownloadManager;

    private void install(String path) {
        ToolsUtils.openFile(new File(path),context);
    }

    /**
     * The status is reset by the registered callback's onCancel or onError, if the manager reports
     * either one.
     */
    private void cancel(final String url) {
        MultiDownloadManager.getInstance().Cancel(url);
    }

    private void delete(String url) {
        MultiDownloadManager.getInstance().Cancel(url);
    }

    public void DownloadGame(final String url, String gameName, final String img) {


        // Downloading goes ahead only if mobile-data downloads are allowed in preferences or
        // GetNetype returns 1; otherwise the toast is shown and nothing starts.
        if (!SharedPreferencesUtils.getInstance().getDownloadNotWifi() && HttpApi.GetNetype(context) != 1) {
            ToastUtil.showShort(context, "当前非WIFI环境，请在设置里设置允许流量下载");
            return;
        }

        // The default folder is stored once and ends with "/", so the path + name joins below form
        // valid file paths.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getDownloadPath())) {
            SharedPreferencesUtils.getInstance().setDownloadPath(context.getExternalFilesDir("65wanAPP").getPath() + "/");
        }

        // The file name is the last "/" segment of the URL, e.g. ".../files/game.apk" gives
        // "game.apk"; any query text stays in the name.
        final String name = url.split("/")[url.split("/").length - 1];
        final String path = SharedPreferencesUtils.getInstance().getDownloadPath();

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        // A finished file with this name skips the download and is installed straight away.
        // Partial files end in ".download", so they don't match here.
        if (new File(path + name).exists()) {
            install(path + name);
            return;
        }


        // Each download request gets a new entity; its status becomes DOWNLOADING only when
        // onStart runs.
        final GameDownloadEntity entity = new GameDownloadEntity();
        entity.gamename = gameName;
        entity.url = url;
        entity.path = path + name;
        entity.img=img;

        MultiDownloadManager.getInstance().Start(url, path, name + ".download");
        // The callback is keyed by the URL, so it is tied to this download only.
        MultiDownloadManager.getInstance().setDownloadCallback(url, new DownloadCallback() {
            @Override
            public void onStart() {

                // Drops any older entity with the same URL before appending this one, so the list
                // holds the live entity.
                for (int i = 0; i < gameDownloadList.size(); i++) {
                    if (entity.url.equals(gameDownloadList.get(i).url)) {
                        gameDownloadList.remove(i);
                    }
                }

                gameDownloadList.add(entity);
                entity.statu = GameDownloadEntity.STATUS_DOWNLOADING;
                entity.progress = 0;
                EventBus.getDefault().post(new BaseEvent(BaseEvent.DOWNLOADING, entity));
            }

            @Override
            public void onDownload(long total, long current, int percent) {
                // Progress is ignored once a cancel has been requested, so the CANCELING status
                // set by intentService is not turned back into DOWNLOADING and repeated taps still
                // get the toast.
                if (entity.statu == GameDownloadEntity.STATUS_CANCELING) {//如果下载停止了 就不处理进度数据
                    return;
                }
                // Events are posted only when the integer percent changes, so there are at most
                // about 101 per download.
                if (entity.progress != percent) {
                    entity.statu = GameDownloadEntity.STATUS_DOWNLOADING;
                    entity.current = current;
                    entity.total = total;
                    entity.progress = percent;
                    EventBus.getDefault().post(new BaseEvent(BaseEvent.DOWNLOADING, entity));
                }
            }

            @Override
            public void onComplete() {
                entity.statu = GameDownloadEntity.STATUS_COMPLETE;
                for (int i = 0; i < gameDownloadList.size(); i++) {
                    if (gameDownloadList.get(i).url.equals(entity.url)) {
                        gameDownloadList.set(i, entity);
                        break;
                    }
                }
                // Renames "name.download" to "name" before opening it, so a later DownloadGame
                // call for the URL takes the install shortcut.
                File file = new File(path + name + ".download");
                File newfile = new File(path + name);
                file.renameTo(newfile);

                EventBus.getDefault().post(new BaseEvent(BaseEvent.DOWNLOAD_FINISH, entity));
                ToolsUtils.openFile(newfile, context);
            }

            @Override
            public void onCancel() {
                // Cancel and error both reset to NOT_DOWNLOAD and post DOWNLOAD_CANCEL, so the
                // next tap through intentService starts a new download; the entity stays in the
                // list.
                entity.statu = GameDownloadEntity.STATUS_NOT_DOWNLOAD;
                EventBus.getDefault().post(new BaseEvent(BaseEvent.DOWNLOAD_CANCEL, entity));
            }

            @Override
            public void onError() {
                entity.statu = GameDownloadEntity.STATUS_NOT_DOWNLOAD;
                EventBus.getDefault().post(new BaseEvent(BaseEvent.DOWNLOAD_CANCEL, entity));
            }
        });


    }


    /**
     * Returns true only when the path is an existing regular file, whatever delete() itself
     * returns; directories and missing paths return false.
     */
    public static boolean deleteFileWithPath(String filePath) {
        SecurityManager checker = new SecurityManager();
        File f = new File(filePath);
        checker.checkDelete(filePath);
        if (f.isFile()) {
            f.delete();
            return true;
        }
        return false;
    }


    /**
     * Holds one entity and the file path used later by the install intent; progress events are
     * limited by time rather than by percent.
     */
    private class mDownloadCallbak implements CallBack {
        private long mLastTime;
        GameDownloadEntity entity;
        String filepath;

        public mDownloadCallbak(GameDownloadEntity entity, String filepath) {
            this.filepath = filepath;
            this.entity = entity;
        }

        @Override
        public void onStarted() {
            entity.statu = GameDownloadEntity.STATUS_DOWNLOADING;
            gameDownloadList.add(entity);
            entity.progress = 0;
            EventBus.getDefault().post(new BaseEvent(BaseEvent.DOWNLOADING, entity));
        }

        @Override
        public void onConnecting() {
        }

        @Override
        public void onConnected(long total, boolean isRangeSupport) {
        }

        @Override
        public void onProgress(long finished, long total, int progress) {
            // The first call only records the time, so the first event comes after more than 2000
            // ms, then at most one every 2 s. For example, calls at 0, 1500 and 2100 ms post only
            // at 2100.
            if (mLastTime == 0) {
                mLastTime = System.currentTimeMillis();
            }

            long currentTime = System.currentTimeMillis();
            entity.statu = GameDownloadEntity.STATUS_DOWNLOADING;
            if (currentTime - mLastTime > 2000) {
                entity.current = finished;
                entity.total = total;
                entity.progress = progress;
                EventBus.getDefault().post(new BaseEvent(BaseEvent.DOWNLOADING, entity));
                mLastTime = currentTime;
            }
        }

        @Override
        public void onCompleted() {
            entity.statu = GameDownloadEntity.STATUS_COMPLETE;
            for (int i = 0; i < gameDownloadList.size(); i++) {
                if (gameDownloadList.get(i).url.equals(entity.url)) {
                    gameDownloadList.set(i, entity);
                    return;
                }
            }

            EventBus.getDefault().post(new BaseEvent(BaseEvent.DOWNLOAD_FINISH, entity));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + filepath), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }

        @Override
        public void onDownloadPaused() {
        }

        @Override
        public void onDownloadCanceled() {
        }

        @Override
        public void onFailed(DownloadException e) {
            // A failure resets the status to NOT_DOWNLOAD and removes the entity from the shared
            // list.
            entity.statu = GameDownloadEntity.STATUS_NOT_DOWNLOAD;
            for (int i = 0; i < gameDownloadList.size(); i++) {
                if (gameDownloadList.get(i).url.equals(entity.url)) {
                    gameDownloadList.remove(i);
                    return;
                }
            }

            EventBus.getDefault().post(new BaseEvent(BaseEvent.DOWNLOAD_CANCEL, entity));
        }
    }


}
