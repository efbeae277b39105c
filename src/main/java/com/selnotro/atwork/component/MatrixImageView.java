package com.selnotro.atwork.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView where one finger drags and two fingers pinch-zoom the image by its matrix. The matrix
 * only takes effect with the matrix scale type.
 */
public class MatrixImageView extends ImageView {

    /**
     * 第一个按下的手指的点
     */
    private PointF startPoint = new PointF();

    /**
     * 用于记录拖拉图片移动后的矩阵
     */
    private Matrix matrix = new Matrix();

    /**
     * 用于记录开始时候的矩阵
     */
    private Matrix savedMatrix = new Matrix();

    /**
     * 两个手指的开始距离
     */
    private float oldDistance = 0;

    /**
     * 两个手指的中间点
     */
    private PointF midPoint;

    /**
     * 初始的模式
     */
    private int mode = 0;


    public MatrixImageView(Context context) {
        super(context);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 计算两个手指之间的距离
     */
    private static float calcSpacing(MotionEvent event) {
        // Needs at least two pointers, because pointer index 1 must exist.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算两个手指之间的中间点
     */
    private static PointF calcMidPoint(MotionEvent event) {
        float x = event.getX(1) + event.getX(0);
        float y = event.getY(1) + event.getY(0);
        return new PointF(x / 2, y / 2);
    }

    /**
     * 触屏监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 多点触摸
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 手指压下屏幕
            case MotionEvent.ACTION_DOWN:
                // Mode 0 is idle, 1 is dragging and 2 is pinching.
                this.mode = 1;
                // 记录ImageView当前的移动位置
                this.savedMatrix.set(getImageMatrix());
                this.startPoint.set(event.getX(), event.getY());
                break;
            // 手指离开屏幕
            case MotionEvent.ACTION_UP:
                this.mode = 0;
                break;
            // 当屏幕上已经有触点(手指)了，再有一个触点压下屏幕
            case MotionEvent.ACTION_POINTER_DOWN:
                // 计算两个手指间的距离
                this.oldDistance = calcSpacing(event);
                // 大于10的时候计算两个手指的中间点
                if (this.oldDistance > 10f) {
                    // Fingers 10 px apart or closer start no pinch; the drag goes on.
                    this.mode = 2;
                    this.midPoint = calcMidPoint(event);
                    this.savedMatrix.set(getImageMatrix());
                }
                break;
            // 当触点离开屏幕，但是屏幕上还有触点(手指)
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture. The remaining finger does not drag until
                // it is pressed again.
                this.mode = 0;
                break;
            // 当手指移动的时候
            case MotionEvent.ACTION_MOVE:
                if (this.mode == 1) {
                    // Offsets are measured from the first touch and applied to the saved matrix,
                    // so moves do not add up per event.
                    float dx = event.getX() - this.startPoint.x; // 得到x轴的移动距离
                    float dy = event.getY() - this.startPoint.y; // 得到y轴的移动距离
                    // 在没有移动之前的位置上进行移动
                    this.matrix.set(this.savedMatrix);
                    this.matrix.postTranslate(dx, dy);
                } else if (this.mode == 2) {
                    float newDistance = calcSpacing(event);
                    if (newDistance > 10f) {
                        this.matrix.set(this.savedMatrix);
                        // Scale is relative to the start distance. For example, 100 px growing to
                        // 150 px gives 1.5x around the midpoint.
                        float scale = newDistance / this.oldDistance;
                        this.matrix.postScale(scale, scale, this.midPoint.x,
                                this.midPoint.y);
                    }
                }
                break;
            default:
                break;
        }
        // This runs for every event. Events that compute nothing reapply the last matrix.
        setImageMatrix(this.matrix);
        // Returning true keeps the rest of the gesture coming after ACTION_DOWN.
        return true;
    }
}
