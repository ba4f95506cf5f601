package com.pribelio.minimovie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The swatch of item_grid_image. A ColorDrawable has no size of its own, so the layout gives the
 * view its size.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
