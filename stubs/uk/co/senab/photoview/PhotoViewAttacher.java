// Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview, served only as an AAR): forwards long presses and
// taps on the image (with the tap's position as a fraction of the view) to the listeners; no zooming.
package uk.co.senab.photoview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView imageView;

    private OnPhotoTapListener photoTapListener;

    private float lastX, lastY;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener((v, event) -> {
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                lastX = event.getX();
                lastY = event.getY();
            }
            return false;
        });
        imageView.setOnClickListener(v -> {
            if (null != photoTapListener) {
                photoTapListener.onPhotoTap(v, 0 == v.getWidth() ? 0 : lastX / v.getWidth(), 0 == v.getHeight() ? 0 : lastY / v.getHeight());
            }
        });
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        imageView.setOnLongClickListener(listener);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }
}
