/*
 * Routes taps on the four main menu rows of MainMenuView to their screens. Each branch first
 * records a named StatService event on the owner's context, then starts an activity from the
 * owner's activity. The install row also shows a toast, kept in the owner's toast field, whose
 * text depends on whether a network connection is up.
 */
package com.calvilor.recovery.ui.root;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.calvilor.recovery.R;
import com.calvilor.recovery.ui.AboutActivity;
import com.calvilor.recovery.ui.RecoverySpecActivity;
import com.calvilor.recovery.ui.RecoveryToolsActivity;
import com.calvilor.recovery.ui.SettingActivity;
import com.calvilor.recovery.utils.Util;
import com.calvilor.recovery.widget.CustomToast;

final class MainMenuClickListener implements View.OnClickListener {

    /**
     * The view whose context and activity every branch reads and whose toast field the install
     * branch replaces.
     */
    final MainMenuView owner;

    MainMenuClickListener(final MainMenuView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.main_menu_item_install:
                StatService.onEvent(owner.context, "Install recovery clicked", "");
                // The offline and online cases differ only in the toast. RecoverySpecActivity is
                // opened either way, so the network check never blocks navigation.
                if (!Util.isNetworkConnected(owner.context)) {
                    // Assigning the new toast to owner.toast overwrites any earlier reference. The
                    // offline toast passes an explicit bottom gravity, while the online one uses
                    // the shorter overload.
                    owner.toast = CustomToast.makeText(owner.activity, owner.activity.getString(R.string.toast_install_recovery_not_network_toast), 2000, Gravity.BOTTOM);
                    owner.toast.show();
                } else {
                    owner.toast = CustomToast.makeText(owner.activity, owner.activity.getString(R.string.toast_loading_dingdong_recovery_info), 2000);
                    owner.toast.show();
                }
                intent = new Intent(owner.activity, RecoverySpecActivity.class);
                owner.activity.startActivity(intent);
                break;
            case R.id.main_menu_item_tool:
                StatService.onEvent(owner.context, "Dingdong tools clicked", "");
                intent = new Intent(owner.activity, RecoveryToolsActivity.class);
                owner.activity.startActivity(intent);
                break;
            case R.id.main_menu_item_setting:
                StatService.onEvent(owner.context, "Setting clicked", "");
                intent = new Intent(owner.activity, SettingActivity.class);
                owner.activity.startActivity(intent);
                break;
            case R.id.main_menu_item_about:
                StatService.onEvent(owner.context, "About clicked", "");
                intent = new Intent(owner.activity, AboutActivity.class);
                owner.activity.startActivity(intent);
                break;
            // Clicks from any other view id do nothing.
            default:
                break;
        }

    }
}
