// Stand-in for PhotoView (uk.co.senab.photoview, served only as an AAR): the zoomable ImageView, shown here as a plain ImageView.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
