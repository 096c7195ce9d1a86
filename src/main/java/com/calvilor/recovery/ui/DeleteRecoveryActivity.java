/*
 * Shows recovery packages in a checkable list and deletes the chosen files. onCreate starts a
 * LoadRecoveryTask while a spinning loading view is shown. Row clicks and the select-all helpers
 * keep three things in step: selectedPaths, selectedCount and each FileItem's checked flag.
 * updateSelectionText then refreshes the count label and the OK button. startDeletion snapshots
 * the selection into paths, opens a progress dialog sized to it and sends message 0 to a
 * DeleteHandler; deleteFileAt removes the file at one index of that array.
 */
package com.calvilor.recovery.ui;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.CheckBoxListAdapter;
import com.calvilor.recovery.widget.FileItem;
import com.calvilor.recovery.widget.ProgressNumberDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Delete Activity
 */
public class DeleteRecoveryActivity extends ListActivity {
    static String logTag = DeleteRecoveryActivity.class.getSimpleName();

    // region: ui

    private Button cancelButton = null;
    private Button okButton = null;
    private TextView selectedNumberView;
    private View selectPackagesView,selectAllView;
    private View loadingLayout;
    private ImageView loadingIcon;
    
    // endregion

    // region: data
    ListView listView;
    /**
     * Adapter over items; it must be notified after checked flags change so the checkboxes redraw.
     */
    CheckBoxListAdapter adapter;
    ArrayList items;
    /**
     * Maps a list position (Integer) to that row's file path; using positions as keys means
     * toggling the same row twice never leaves a duplicate.
     */
    HashMap selectedPaths = new HashMap();
    private LoadRecoveryTask deleteTask;
    private Handler handler = new DeleteHandler(this);
    /**
     * Number of checked rows; must equal selectedPaths.size() for the label and OK button to be
     * right.
     */
    private int selectedCount = 0;
    /**
     * Snapshot of the selection taken by startDeletion; its indexes are deletion order, not list
     * positions.
     */
    private String[] paths;
    ProgressNumberDialog progressDialog;
    CheckBox selectAllCheckBox;
    // endregion

    private int getSelectedCount() {
        return selectedCount;
    }

    /**
     * OK is usable only while at least one row is selected.
     */
    private void updateButtonsState() {
        if (this.getSelectedCount() == 0) {
            okButton.setClickable(false);
            okButton.setEnabled(false);
        } else {
            okButton.setClickable(true);
            okButton.setEnabled(true);
        }
    }
    
    public final void startDeletion() {
    	// The order follows HashMap iteration, not list order.
    	paths = (String[])selectedPaths.values().toArray(new String[0]);
        // The dialog counts up to the number of selected files, e.g. three selected gives a
        // maximum of 3.
        int max=(int) selectedPaths.size();
        
        progressDialog=new ProgressNumberDialog(this);
        progressDialog.setProgress(0);
        progressDialog.setTitle(R.string.progress_dialog_title);
        progressDialog.setMax(max);
        // Not cancelable, so the dialog can't be dismissed while files are still being removed.
        progressDialog.setCancelable(false);

        progressDialog.show();
        
        // Message what 0 is sent to DeleteHandler once the dialog is on screen.
        Message msg = handler.obtainMessage(0);
        handler.sendMessage(msg);
    } 
    
    /*
     * delete file at the given index of paths
     */
    public final void deleteFileAt(int postion) {
    	// postion indexes paths, so it must be between 0 and paths.length - 1.
    	String path = paths[postion];
    	File f = new File(path);
    	if (f.exists()) {
    		f.delete();
    	}
    	
    	Context appContext=this.getApplicationContext();
        // Deleting the file stored as the package path while the activity status is above 1014
        // sets the status to 1008.
        boolean isDeleteCurPackage=f.equals(AppPreferences.getPackagePath(appContext));
        if(isDeleteCurPackage&&AppPreferences.getActivityStatus(appContext)>1014)
        	AppPreferences.setActivityStatus(appContext, 1008);
    }
    
    public final void showLoading(boolean showLoading) {
        // The animation is loaded and restarted on each show; hiding only sets the layout to GONE.
        if (showLoading) {
            // start animation
            AnimationSet loadingAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.loading_anim);
            loadingAnim.setInterpolator(new LinearInterpolator());
            loadingIcon.startAnimation(loadingAnim);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }
    
    /*
     * clear selection list
     */
    public final void clearSelection() {
        // Only the map is cleared; selectedCount and the items' checked flags are left as they
        // are.
        selectedPaths.clear();
    }
    
    /*
     * select all items in the list
     */
    public final void selectAll() {
    	// Uses the same position keys as onListItemClick, so rows selected earlier are overwritten
    	// rather than added twice.
    	for (int i = 0; i < listView.getCount(); i++) {
    		 selectedPaths.put(i, ((FileItem) items.get(i)).getPath());
    		 ((FileItem) items.get(i)).setChecked(true);
    	}
    	// Set to the full count rather than incremented, since every row is now selected.
    	selectedCount = listView.getCount();	
    	adapter.notifyDataSetChanged();
    }


    /**
     * Unchecks every row and resets both the map and the count, so all three selection records
     * agree again.
     */
    public final void deselectAll() {
        for (int i=0; i<listView.getCount(); i++) {
	    	((FileItem) items.get(i)).setChecked(false);
		}
    	adapter.notifyDataSetChanged();
        selectedPaths.clear();
        selectedCount = 0;
    }
    
    /*
     * update selection text
     */
    public final void updateSelectionText() {
    	// An empty list has nothing to select, so both select controls are disabled.
    	if (listView.getCount() <= 0) {
			selectPackagesView.setClickable(false);
			selectPackagesView.setEnabled(false);
			
			selectAllView.setClickable(false);
    		selectAllView.setEnabled(false);	
		}
    	
    	// With no selection a fixed prompt is shown; otherwise select_files is formatted with the
    	// count, e.g. 2.
    	if (this.getSelectedCount() == 0)
    	{
            selectedNumberView.setText(R.string.select_file);
    	} else {
            selectedNumberView.setText(String.format(getString(R.string.select_files), this.getSelectedCount()));
    	}
    	this.updateButtonsState();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_recovery);
        ApplicationManager.getInstance().addActivity(this);
        // add switch animation
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        
        // get UI
        
        selectPackagesView = this.findViewById(R.id.select_packages);
        selectedNumberView = (TextView) this.findViewById(R.id.selected_number);
        loadingLayout = this.findViewById(R.id.loading_layout);
        loadingIcon = (ImageView) this.findViewById(R.id.loading);
        
        cancelButton = (Button) findViewById(R.id.cancle);
        okButton = (Button) findViewById(R.id.ok);
        
        // set button listeners
        cancelButton.setOnClickListener(new CancelClickListener(this));
        okButton.setOnClickListener(new ConfirmDeleteClickListener(this));
        
        selectAllView=findViewById(R.id.select_all_packages);
        selectAllCheckBox = (CheckBox)this.findViewById(R.id.select_all_checkbox);
        selectAllView.setOnClickListener(new SelectAllClickListener(this));
        
        // get list view
        listView = getListView();
        // Several rows can be checked at once.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // start loading the package list
        if (deleteTask == null || deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
            showLoading(true);
            deleteTask = new LoadRecoveryTask(this);
            deleteTask.execute();
        }
        
        // selectedCount is 0 at this point, so OK starts disabled.
        this.updateButtonsState();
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
        
        CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);
        // The row's checkbox state decides the direction: a checked row is removed from the map
        // and count, an unchecked one is added.
        if (cb.isChecked()) {
			selectedPaths.remove(position);
			((FileItem) items.get(position)).setChecked(false);
			cb.setChecked(false);
			selectedCount--;
		} else {
			selectedPaths.put(position, ((FileItem) items.get(position)).getPath());
			((FileItem) items.get(position)).setChecked(true);
			cb.setChecked(true);
			selectedCount++;
		}
        
        // Refreshes the label and OK button after the count changes.
        this.updateSelectionText();
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
