/*
 * Finds backup files off the UI thread and shows them in SelectingLocalFilesActivity's list.
 * doInBackground checks storage, gathers files passing FileTypeFilter from the workspace and then
 * from the entries of Util.listRootEntries, and returns a status. onPostExecute hands the list to
 * the activity, then either sorts and preselects it or shows an error picture and message.
 */
package com.calvilor.recovery.ui;

import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.FileItem;
import com.calvilor.recovery.widget.RadioListAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

final class ScanLocalFilesTask extends AsyncTask {
	private LinearLayout backgroundLayout;
    private ImageView backgroundImage;
    private TextView backgroundText;
    private ListView listView;
    /**
     * Each scanDirectory call appends to this list, and onPostExecute hands this same list to the
     * activity.
     */
    private ArrayList fileList;

    /**
     * Overwritten by each scanDirectory call on an existing directory, so it holds only the most
     * recent listing.
     */
    File[] files;

    final SelectingLocalFilesActivity activity;
	
    ScanLocalFilesTask(SelectingLocalFilesActivity a) {
        this.activity = a;

        this.backgroundLayout = (LinearLayout) this.activity.findViewById(R.id.background);
        this.backgroundImage = (ImageView) this.activity.findViewById(R.id.background_image);
        this.backgroundText = (TextView) this.activity.findViewById(R.id.background_text);
        this.listView = this.activity.getListView();
        this.fileList = new ArrayList();
    }
    
    private void scanStorageRoots() {
        File[] roots = Util.listRootEntries();
        if (roots == null) {
            return;
        }
        // Only the top level of each root entry is listed; nothing is searched recursively.
        for (int i = 0; i < roots.length; i++) {
            String cwPath = AppPreferences.getCurrentWorkspace(this.activity);
            // A root matching the workspace, for example root /sdcard with workspace /sdcard/, is
            // skipped because doInBackground has already scanned it; without this skip its files
            // would be listed twice.
            if (!cwPath.equals(roots[i].getAbsoluteFile() + "/")) {
                scanDirectory(roots[i].getAbsolutePath());
            }
        }
    }

    /**
     * Appends a FileItem per match with absolute path, name, formatted size and local modification
     * time; a directory that does not exist is skipped.
     */
    private void scanDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return;
        }

        // select files by file type
        this.files = dir.listFiles(new FileTypeFilter(this));
        
        // nothing to add if no files were found
        if (this.files == null || this.files.length == 0) {
            return;
        }

        for (int i = 0; i < this.files.length; i++) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            FileItem item = new FileItem();
            String time = sdf.format(new Date(this.files[i].lastModified()));
            
            item.setPath(this.files[i].getAbsolutePath());
            item.setName(this.files[i].getName());
            item.setSize(Util.formatSize(this.files[i].length()));
            item.setTime(time);

            this.fileList.add(item);
        }
    }
    
    @Override
    protected final Object doInBackground(Object... params) {
        // Status codes are 1 for files found, 2 for no usable storage, and 3 for a missing
        // workspace or no matching files anywhere.
        int getDirStatus = 1;

        File cwdir = null;
        String cwPath = null;
        String status = null;
        
        cwPath = AppPreferences.getCurrentWorkspace(this.activity);
        cwdir = new File(cwPath);

        // Get memory status
        status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
        } else {
            // A state other than mounted still passes when Util.isExternalStorageReady agrees, so
            // only both failing give status 2.
            if (Util.isExternalStorageReady()) {
            } else {
                getDirStatus = 2; // no sdcard and no phone memory, stop
            }
        }

        if (getDirStatus == 1) {
            if (!cwdir.exists()) {
                getDirStatus = 3;
            } else {
                scanDirectory(cwPath);
                scanStorageRoots();

                // An existing workspace with no matches in it or in any root gives 3, the same as
                // a missing workspace.
                if (this.fileList != null && this.fileList.size() != 0) {
                    getDirStatus = 1;
                } else {
                    getDirStatus = 3;
                }
            }
        }

        return getDirStatus;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        int drawableId = 0;
        // The list is handed over before updateOkButton runs, including for statuses 2 and 3,
        // where it may be empty.
        this.activity.fileItems = this.fileList;
        SelectingLocalFilesActivity.updateOkButton(this.activity);

        this.activity.showLoading(false);

        // Any other status leaves drawableId at 0, so no view is changed.
        switch ((Integer)obj) {
            case 1:
                drawableId = 1;
                break;
            case 2:
                drawableId = 2;
                break;
            case 3:
                drawableId = 3;
                break;
            default:
                break;
        }

        switch (drawableId) {
            case 1:
                Util sortUtil = new Util();
                Collections.sort(this.activity.fileItems, sortUtil.getAscendingComparator());

                // Status 1 is returned only for a non-empty list, so index 0 exists; setting
                // selectedPath here gives the activity a choice before any tap.
                FileItem firstFile = (FileItem)this.activity.fileItems.get(0);
                firstFile.setChecked(true);
                this.activity.selectedPath = ((FileItem)this.activity.fileItems.get(0)).getPath();

                RadioListAdapter adapter = new RadioListAdapter(this.activity, this.activity.fileItems);
                this.listView.setAdapter(adapter);

                this.listView.setVisibility(View.VISIBLE);
                this.backgroundLayout.setVisibility(View.GONE);
                break;
            case 2:
                this.listView.setVisibility(View.GONE);
                this.backgroundImage.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_flash_fail_big));
                this.backgroundText.setText(this.activity.getString(R.string.no_sdcard));
                this.backgroundLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                this.listView.setVisibility(View.GONE);
                this.backgroundImage.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_flash_fail_big));
                this.backgroundText.setText(this.activity.getString(R.string.no_files));
                this.backgroundLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
    
}
