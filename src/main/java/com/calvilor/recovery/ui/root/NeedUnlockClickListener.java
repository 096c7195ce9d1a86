/*
 * Handles the two buttons of NeedUnlockScreen. One records that the user confirmed the lock state
 * and finishes with status 1010; the other opens help for unlocking.
 */
package com.calvilor.recovery.ui.root;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calvilor.recovery.R;
import com.calvilor.recovery.update.RecoveryInfo;

final class NeedUnlockClickListener implements View.OnClickListener {
    private final NeedUnlockScreen screen;

    NeedUnlockClickListener(NeedUnlockScreen n) {
        screen = n;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.lockBtn:
            // The confirm flag is saved before finishing, so whatever runs after the callback
            // already sees it.
            RecoveryInfo.setNeedUnlockConfirm(screen.context, true);
            screen.reporter.setStatus(1010);
            screen.callback.onFinish();
            break;
        case R.id.unlockBtn:
            String url = RecoveryInfo.getUnlockUrl(screen.context);
            // A null or empty URL falls back to a web search whose query is the how_to_unlock
            // string formatted with the model. NEW_TASK is needed in both branches because
            // startActivity is called on the application context, not on an activity.
            if (url != null && !url.isEmpty()) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                screen.context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                String query = String.format(
                        screen.context.getString(R.string.how_to_unlock),
                        RecoveryInfo.getYiModel(screen.context));
                intent.putExtra(SearchManager.QUERY, query);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                screen.context.startActivity(intent);
            }
            break;
        }
    }
}
