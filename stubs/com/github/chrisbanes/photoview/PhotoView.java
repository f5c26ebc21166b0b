// Stand-in for chrisbanes PhotoView (not served): an image view whose setScale scales the shown image.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) { super(context); }
    public PhotoView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
