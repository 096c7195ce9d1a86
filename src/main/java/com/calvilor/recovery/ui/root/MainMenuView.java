/*
 * Builds the main menu panel and, each time it is shown, probes the device for recovery, MTK IMEI
 * and Samsung EFS support. Each answer is cached in AppPreferences, and unsupported models are
 * reported through StatService with their build model. All four rows share one
 * MainMenuClickListener, which reads this view's context and activity and replaces its toast. Each
 * probe runs only while its preference still reads false, so once a flag has been stored as true
 * its detection is skipped on later shows. RecoveryInfoThread resets all three flags to false
 * before each server query, so the probes run again after it.
 */
package com.calvilor.recovery.ui.root;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.ui.keys.FinishCallback;
import com.calvilor.recovery.update.RecoveryInfo;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.CustomToast;

public final class MainMenuView extends SemiView {

    /**
     * One listener instance, bound to this view, serves every row and switches on the clicked view
     * id.
     */
    private View.OnClickListener itemClickListener = new MainMenuClickListener(this);
    private LinearLayout installItem;
    private LinearLayout toolItem;
    private LinearLayout settingItem;
    private LinearLayout aboutItem;
    /**
     * Package-private so MainMenuClickListener can replace it with each toast it shows.
     */
    CustomToast toast;

    public MainMenuView(Activity activity, LinearLayout parent, FinishCallback callback) {
        super(activity, parent, callback);
    }

    @Override
    public final void onShow() {
        inflateLayout(R.layout.main_menu_semiview);
        installItem = (LinearLayout) activity.findViewById(R.id.main_menu_item_install);
        toolItem = (LinearLayout) activity.findViewById(R.id.main_menu_item_tool);
        settingItem = (LinearLayout) activity.findViewById(R.id.main_menu_item_setting);
        aboutItem = (LinearLayout) activity.findViewById(R.id.main_menu_item_about);

        installItem.setOnClickListener(itemClickListener);
        toolItem.setOnClickListener(itemClickListener);
        settingItem.setOnClickListener(itemClickListener);
        aboutItem.setOnClickListener(itemClickListener);

        /* with phone */
        if (!AppPreferences.isSupportPhone(context) && Util.hasDumcharPartition()) {
            boolean cmdStored = RecoveryInfo.autoDetectMtkRecovery(context);
            if (!cmdStored) {
                AppPreferences.setSupportPhone(context, false);
            } else {
                AppPreferences.setSupportPhone(context, true);
            }
        }
        if (!AppPreferences.isSupportPhone(context)) {
            boolean cmdStored = RecoveryInfo.autoDetectNonMtkRecovery(context);
            if (!cmdStored) {
                AppPreferences.setSupportPhone(context, false);
            } else {
                AppPreferences.setSupportPhone(context, true);
            }
        }
        if (!AppPreferences.isSupportPhone(context)) {
            StatService.onEvent(context, "Phone not support rec", Util
                    .readBuildProperty("ro.product.model"));
        }
        /* with phone end */

        /* with imei */
        if (Util.hasDumcharPartition()) {
            if (!AppPreferences.isSupportMtkImei(context)) {
                boolean cmdStored = RecoveryInfo.autoDetectImei(context);
                if (!cmdStored) {
                    AppPreferences.setSupportMtkImei(context, false);
                } else {
                    AppPreferences.setSupportMtkImei(context, true);
                }
                if (!AppPreferences.isSupportMtkImei(context)) {
                    StatService.onEvent(context, "Phone not support imei", Util
                            .readBuildProperty("ro.product.model"));
                }
            }
        } else if (!AppPreferences.isSupportSamsungEfs(context)) {
            boolean cmdStored = RecoveryInfo.autoDetectEfs(context);
            if (!cmdStored) {
                AppPreferences.setSupportSamsungEfs(context, false);
            } else {
                AppPreferences.setSupportSamsungEfs(context, true);
            }

            if (!AppPreferences.isSupportSamsungEfs(context)) {
                StatService.onEvent(context, "Phone not support imei",
                        Util.readBuildProperty("ro.product.model"));
            }
        }
        /* with imei end */

        if (!AppPreferences.isSupportPhone(context)
                && !AppPreferences.isSupportMtkImei(context)
                && !AppPreferences.isSupportSamsungEfs(context)) {
            StatService.onEvent(context, "Phone not support total",
                    Util.readBuildProperty("ro.product.model"));
        }

        // Called last, after every probe above has written its flag.
        RecoveryInfo.readRecoveryInfo(context);
    }

    @Override
    public final void onIntent(Intent intent) {
    }
}
