package com.selnotro.atwork.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.selnotro.atwork.R;

/**
 * GridView whose height is measured AT_MOST Integer.MAX_VALUE >> 2, so every row gets laid out.
 * The value fits below the two mode bits of a MeasureSpec.
 */
public class AtWorkGridView extends GridView {

    private boolean drawGridLines;

    /**
     * Only this constructor can turn grid lines on; the XML constructors leave drawGridLines
     * false.
     */
    public AtWorkGridView(Context context, boolean drawGridLines) {
        super(context);
        this.drawGridLines = drawGridLines;
    }

    public AtWorkGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtWorkGridView(Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    //重写onmeasure方法，确定组件的大小 根据子view的尺寸确定GridView的尺寸
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        //底层View是按照父组件的大小以及父组件的设置模式决定自己的初始大小的
        //通常情况下View都需要调用Measure()方法，measure()方法在真正测量工作开始之前先保存测量模式和大小
        //然后再调用onMeasure()实现具体的测量工作，
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        final View localView = getChildAt(0);
        // 没有子view时无法计算列数
        if (localView == null || localView.getWidth() == 0) {
            return;
        }
        // The column count comes from the first child's width and ignores spacing. For example,
        // 350 px wide with 120 px cells gives 2.
        final int columns = getWidth() / localView.getWidth();
        final int childCount = getChildCount();
        System.out.println("子view的总数childCount==" + childCount);

        Paint localPaint;
        localPaint = new Paint();
        localPaint.setStyle(Paint.Style.STROKE);
        localPaint.setColor(getContext().getResources()
                .getColor(R.color.common_line_color));

        // Children are already drawn at this point, so turning lines off only skips the lines.
        if(!drawGridLines) {
            return;
        }
        for (int index = 0; index < childCount; ) {
            final View childView = getChildAt(index);
            if (index < columns) {//画第一行的横线
                canvas.drawLine(childView.getLeft(), childView.getTop(),
                        childView.getRight(), childView.getTop(), localPaint);
            }
            if (index % columns == 0) {//每行的第一个，画竖线
                canvas.drawLine(childView.getLeft(), childView.getTop(),
                        childView.getLeft(), childView.getBottom(), localPaint);
            }
            // index is advanced before the next checks, so they test whether this child ends a
            // row.
            index++;
            if (index % columns == 0) {//每行的最后一个，画下边的横线和右边的竖线
                //下边横线
                canvas.drawLine(childView.getLeft(), childView.getBottom(),
                        childView.getRight(), childView.getBottom(), localPaint);
                //右边竖线
                canvas.drawLine(childView.getRight(), childView.getTop(),
                        childView.getRight(), childView.getBottom(), localPaint);
            } else {//其它的
                // With 7 children in 3 columns the bound is 6, so only the seventh child (index 7)
                // counts as the last row.
                if (index > childCount - (childCount % columns)) {//最后一行画右边和下边线
                    //右边竖线
                    canvas.drawLine(childView.getRight(), childView.getTop(),
                            childView.getRight(), childView.getBottom(), localPaint);
                    //下边横线
                    canvas.drawLine(childView.getLeft(), childView.getBottom(),
                            childView.getRight(), childView.getBottom(), localPaint);
                } else {//其它画右边和下边的线
                    canvas.drawLine(childView.getRight(), childView.getTop(),
                            childView.getRight(), childView.getBottom(), localPaint);
                    canvas.drawLine(childView.getLeft(), childView.getBottom(),
                            childView.getRight(), childView.getBottom(), localPaint);
                }
            }
        }
    }
}
