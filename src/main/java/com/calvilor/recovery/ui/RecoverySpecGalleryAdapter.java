/*
 * Gallery adapter that shows one image per entry in a string array of recovery pictures. Each item
 * is an ImageView that the activity's recoveryIconHelper fills from the entry string, sized to the
 * recovery_pic dimensions.
 */
package com.calvilor.recovery.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.calvilor.recovery.R;

final class RecoverySpecGalleryAdapter extends BaseAdapter {
    final RecoverySpecActivity activity;
    private Context context;
    /**
     * The array length sets the item count, so the array must not be null.
     */
    private String fileList[];

    public RecoverySpecGalleryAdapter(RecoverySpecActivity activity, Context context,
            String fileList[]) {
        this.activity = activity;
        this.context = context;
        this.fileList = fileList;
    }

    @Override
    public final int getCount() {
        return fileList.length;
    }

    @Override
    public final Object getItem(int i) {
        return fileList[i];
    }

    @Override
    public final long getItemId(int i) {
        // The position doubles as the id, so ids hold only while the array is unchanged.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup parent) {
        // A recycled view is reused, and only a null convertView gets a new ImageView. In both
        // cases the image, scale type and size are set again.
        if (view == null) {
            view = new ImageView(context);
        }
        activity.recoveryIconHelper.display((String) getItem(i), (ImageView) view);
        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(new Gallery.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.recovery_pic_width),
                context.getResources().getDimensionPixelSize(R.dimen.recovery_pic_height)));
        return view;
    }
}
