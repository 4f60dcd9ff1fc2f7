/*
 * Shows an update dialog whose message is the changelog of the UpdateVersionInfo passed as the
 * "info" extra. Back just closes it. OK starts and binds DownloadService with the same info, and
 * once bound the activity registers an empty callback and calls start on the binder. The same
 * click clears the app's cache folder on a background thread, which finishes the activity when
 * done. onDestroy unbinds only if the bind succeeded.
 */
package com.pelbetia.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pelbetia.info.UpdateVersionInfo;
import com.pelbetia.service.DownloadService;
import com.pelbetia.utils.FileUtils;

import java.io.File;

import zjtr.client.android.R;

public class UpdateActivity extends BaseActivity implements View.OnClickListener{

    private UpdateVersionInfo info;
    private TextView alert_message;
    private Button alert_back, alert_ok;

    private DownloadService.DownloadBinder binder;
    /**
     * Holds the return value of bindService, so unbindService runs in onDestroy only for a bind
     * that actually took place.
     */
    private boolean isBound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_update);
        info = (UpdateVersionInfo) getIntent().getSerializableExtra("info");
        alert_message = (TextView) findViewById(R.id.alert_message);
        alert_back = (Button) findViewById(R.id.alert_back);
        alert_ok = (Button) findViewById(R.id.alert_ok);
        alert_message.setText(info.changelog);
        alert_back.setOnClickListener(this);
        alert_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by comparing ids with the views found in onCreate.
        if(v.getId() == alert_back.getId()) {
            finish();
        } else if(v.getId() == alert_ok.getId()) {
            final Intent it = new Intent(UpdateActivity.this, DownloadService.class);
            it.putExtra("info", info);
            // Starting the service as well as binding it keeps it running after this activity
            // unbinds in onDestroy, because a started service lives until it is stopped.
            startService(it);
            isBound = bindService(it, conn, Context.BIND_AUTO_CREATE);
            //清除主目录下的缓存文件
            File cacheDir = StorageUtils.getOwnCacheDirectory(mContext, "zjtr_client/Cache");
            // When the cache folder does not exist, nothing finishes the activity, so the dialog
            // stays open while the download runs.
            if(cacheDir.exists()){
                String path = cacheDir.getAbsolutePath();
                deleteFolder(path);
            }
        }
    }

    public void deleteFolder(final String path) {
        new Thread(){
            public void run() {
                FileUtils fileUtils = new FileUtils();
                fileUtils.delFolder(path);
                // finish is called only after delFolder returns, so the dialog closes once the
                // cache folder is gone.
                finish();
            }
        }.start();
    }

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService.DownloadBinder)service;
            // The callback is added before start is called; OnBackResult here does nothing with
            // the result.
            binder.addCallback(callback);
            binder.start();
        }
    };

    public interface ICallbackResult {
        public void OnBackResult(Object result);
    }

    private ICallbackResult callback = new ICallbackResult() {
        @Override
        public void OnBackResult(Object result) {
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (isBound) {
            unbindService(conn);
        }
        super.onDestroy();
    }
}
