/*
 * A dialog built entirely in its constructor. The bitmap goes straight into the layout's image
 * view, and apart from back, the only way out is a tap on that image.
 */
package com.prinerio.smartlamppost.extend;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.prinerio.smartlamppost.R;

/**
 * Shows a picture full screen; a tap on it closes the dialog.
 */
public class PicZoomDialog extends Dialog {

    public PicZoomDialog(Context context, Bitmap bitmap) {
        // The theme must be given to the super constructor, because a Dialog's theme is fixed at
        // construction, before setContentView runs.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.dialog_pic_zoom);
        ImageView img = findViewById(R.id.img_zoom);
        img.setImageBitmap(bitmap);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
