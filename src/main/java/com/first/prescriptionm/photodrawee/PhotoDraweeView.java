/*
 * Fresco SimpleDraweeView with the constructor used for layout inflation; setPhotoUri forwards to
 * setImageURI, so Fresco loads and shows the image.
 */
package com.first.prescriptionm.photodrawee;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco drawee view that shows one photo, given by its Uri.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhotoUri(Uri uri) {
        setImageURI(uri);
    }
}
