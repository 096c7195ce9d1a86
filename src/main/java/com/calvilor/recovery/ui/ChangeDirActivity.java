/*
 * Lets the user walk the storage directory tree and pick a writable folder. onCreate starts from
 * the saved workspace path and wires the up, cancel and OK buttons to their listener classes.
 * onResume and row clicks pass the path to scanDirectory, whose DirectoryScanTask fills items in
 * the background. currentPath always ends in a slash and grows by appending an entry name plus
 * "/". updateViews reads it to enable the up and OK buttons and to show the path, while
 * previousPath keeps the path from before the last step.
 */
package com.calvilor.recovery.ui;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.update.RecoveryInfo;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.CustomToast;
import com.calvilor.recovery.widget.FileItem;

import java.io.File;
import java.util.ArrayList;

public class ChangeDirActivity extends ListActivity {
    static String logTag = ChangeDirActivity.class.getSimpleName();
    private Button cancelButton = null;
    private Button okButton = null;
    private DirectoryScanTask scanTask;
    private TextView upImage;
    private View upView;
    private Context appContext;
    private TextView currentDirView;
    ListView listView;
    /**
     * Entries shown in the list as FileItem objects; onListItemClick indexes it by list position,
     * so it must match what the adapter shows.
     */
    ArrayList items;
    String currentPath;
    String previousPath;
    /**
     * First segment of the external storage path with a trailing slash, e.g. /storage/emulated/0
     * becomes /storage/.
     */
    String storageRootPath;
    /**
     * When true, onListItemClick cuts innerSdcardLabel or externalSdcardLabel off the end of a
     * clicked name before treating it as a folder name.
     */
    boolean stripSdcardLabels = false;
    String innerSdcardLabel;
    String externalSdcardLabel;
    
    /**
     * Lists path in the background. A request that arrives while a scan is still running cancels
     * that scan, so the list always follows currentPath.
     */
    final void scanDirectory(String path) {
    	// the previous scan's result is no longer wanted
    	if (scanTask != null && scanTask.getStatus() != AsyncTask.Status.FINISHED) {
    		scanTask.cancel(false);
    	}
    	// A fresh task is created each time because an AsyncTask instance can be executed only
    	// once.
    	scanTask = new DirectoryScanTask(this);
    	scanTask.execute(path);
    }
    
    /**
     * Refreshes the up button, the OK button and the path label from currentPath; call it after
     * every change to currentPath.
     */
    public final void updateViews() {
        // get if current path at top
        boolean atTop = false;
        // /mnt/ and /storage/ are the top of navigation; at /mnt/sdcard/ or /mnt/sdcard2/ the
        // result depends on Util.isPathOnSdcard and on which storage RecoveryInfo reports as
        // supported.
        if (currentPath.equals("/mnt/")
        		|| currentPath.equals("/storage/")) {
        	atTop = true;
        } else if (currentPath.equals("/mnt/sdcard/")
    			|| currentPath.equals("/mnt/sdcard2/")) {
    		if (Util.isPathOnSdcard(currentPath)) {
    			atTop = !RecoveryInfo.isSupportPhoneMemory(this);
    		} else if (Util.isPathOnSdcard(currentPath)) {
    			atTop = false;
    		} else {
    			atTop = !RecoveryInfo.isSupportSdcard(this);
    		}
        }
        // enable the up button
        if (atTop || (!Util.isExternalStorageReady())) {
            upView.setEnabled(false);
        } else {
            upView.setEnabled(true);
        }

        // disable OK button on root or unwritable directory
        File file = new File(currentPath);
        // A folder can be chosen only if it exists and is writable, and never at /mnt/ itself.
        if (currentPath.equals("/mnt/")
        		|| !file.exists() || !file.canWrite()) {
            okButton.setClickable(false);
            okButton.setEnabled(false);
        } else {
            okButton.setClickable(true);
            okButton.setEnabled(true);
        }
        
        	// set current path
        if (currentPath.startsWith("/mnt/")){
        	// Drops the leading /mnt and the trailing slash, so /mnt/sdcard/ is shown as /sdcard;
        	// other paths are shown whole.
        	currentDirView.setText(getString(R.string.dir) + currentPath.substring(4, currentPath.length()-1));
        } else 	currentDirView.setText(getString(R.string.dir) + currentPath);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.change_dir);
        ApplicationManager.getInstance().addActivity(this);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        appContext = this.getApplicationContext();
        
        currentPath = AppPreferences.getCurrentWorkspace(this);
        // Both paths start at the saved workspace, so no step has been taken yet.
        previousPath=currentPath;
        
        upImage = (TextView) this.findViewById(R.id.up_image);
        currentDirView = (TextView) this.findViewById(R.id.current_dir);
        currentDirView.setText(getString(R.string.dir) + AppPreferences.getCurrentWorkspace(this));
        cancelButton = (Button) findViewById(R.id.cancle);
        okButton = (Button) findViewById(R.id.ok);
        upView=this.findViewById(R.id.up);
        
        upView.setOnClickListener(new ParentDirClickListener(this));
        cancelButton.setOnClickListener(new ChangeDirCloseListener(this));
        okButton.setOnClickListener(new ChangeDirConfirmListener(this));
        
        storageRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Cuts at the second slash: in /storage/emulated/0 the next slash after index 1 is at
        // index 8, giving /storage.
        storageRootPath = storageRootPath.substring(0, storageRootPath.indexOf("/", 1));
        if (!storageRootPath.endsWith("/")) {
            storageRootPath += "/";
        }
        innerSdcardLabel = getString(R.string.inner_sdcard);
        externalSdcardLabel = getString(R.string.external_sdcard);
        
        listView = getListView();
        // Only the buttons and label are set here; the list itself is filled by the scan started
        // in onResume.
        updateViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ApplicationManager.getInstance().removeActivity(this);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean processed = false;
        switch (keyCode) {
        // Back closes this screen and consumes the key, so the superclass never sees it.
        case KeyEvent.KEYCODE_BACK:
            processed = true;
            finish();
            break;
        default:
            processed = super.onKeyUp(keyCode, event);
            break;
        }
        return processed;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Remembered before currentPath changes so the step just taken can be traced back.
        previousPath=currentPath;
        String item = ((FileItem) items.get(position)).getName();
        // E.g. a row shown as "sdcard" followed by innerSdcardLabel is reduced to "sdcard" before
        // the path is built.
        if (stripSdcardLabels) {
        	if (item.endsWith(innerSdcardLabel)) {
        		item = item.substring(0, item.lastIndexOf(innerSdcardLabel));
        	} else if (item.endsWith(externalSdcardLabel)) {
        		item = item.substring(0, item.lastIndexOf(externalSdcardLabel));
        	}
        } 

        // only directory names made of ASCII characters can be entered
        char[] name = item.toCharArray();
        boolean valid = true;
        for (int i = 0; i < name.length; i++) {
            if (name[i] > '\u007f' || name[i] < '\0') {
                valid = false;
                break;
            }
        }

        // A valid name extends the path, e.g. /mnt/ plus sdcard gives /mnt/sdcard/, then rescans;
        // a rejected name leaves the path unchanged and shows a two-second toast.
        if (valid) {
            currentPath += item + "/";
            scanDirectory(currentPath);
        } else {
        	CustomToast.makeText(appContext,
                    appContext.getString(R.string.toast_dir_name_invalid),
                    2000, Gravity.CENTER_VERTICAL).show();
        }

        // Runs in both cases, so the buttons and label always match currentPath after a click.
        updateViews();
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    
    @Override
    public void onResume() {
        // Rescans on every resume so the list reflects storage changes made while this screen was
        // hidden.
        this.scanDirectory(currentPath);
        super.onResume();
        StatService.onResume(this);
    }
}
