/*
 * Password entry field that shows one filled dot per entered character over a boxed grid or a row
 * of underlines, and never renders the typed characters because onDraw does not call super. XML
 * attributes set the cell count, colours, sizes and style. onSizeChanged splits the width into
 * maxCount cells and caches those measures for onDraw. onTextChanged records the entered length
 * and the edit position, fires the done and compare callbacks when the length reaches maxCount,
 * and asks for a redraw. A collapsed cursor is kept at the end of the text, so edits only append
 * or delete at the tail.
 */
package com.selnotro.atwork.modules.wallet.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

/**
 * @描述: 绘制在输入密码部分的类：根据输入的数量绘制
 */
public class PayPsdInputView extends EditText {
    /**
     * Radius in pixels; the ppiv_radius attribute replaces this default.
     */
    private int radius = 10; // 实心圆半径
    /**
     * Number of characters currently entered; drawCircles draws exactly this many dots.
     */
    private int inputLength = 0;
    /**
     * Number of cells. It is also the length filter limit and the length that triggers the
     * callbacks, and it must be nonzero because onSizeChanged divides by it.
     */
    private int maxCount = 6; // 最大长度
    private int circleColor = Color.BLACK; // 密码圆点颜色
    private int bottomLineColor = Color.GRAY; //  密码框底线的颜色
    private int borderColor = Color.GRAY;  // 密码框颜色：矩形框 或底部横线
    private int divideLineWidth = 1; // 竖线的宽度
    private int divideLineColor = Color.GRAY; // 输入密码框的分割线

    /**
     * As an int, Color.WHITE is -1, the value drawFocusBox treats as "no focus box", so with this
     * default no focus box is drawn.
     */
    private int focusedColor = Color.WHITE; // 获取焦点的方框颜色

    private Paint circlePaint; // 实心圆画笔
    private Paint underlinePaint; // 横条画笔
    private Paint borderPaint; // 矩形框画笔
    private Paint dividerPaint; // 分割线画笔

    /**
     * Integer width of each cell, so any pixels left over from the division stay empty at the
     * right edge.
     */
    private int cellWidth; // 每个矩形的宽度
    private float cellHalfWidth;
    private int width;
    private int height;

    private float centerY; // Y轴坐标中心
    private float circleCenterX; // 实心圆圆心X轴坐标
    private RectF boxRect = new RectF(); // 矩形框图
    private RectF focusRect = new RectF(); // 获取焦点
    /**
     * 0 draws the boxed grid, 1 draws underlines, and any other value draws only the dots.
     */
    private int psdType = 0;
    private int rectAngle = 0; // 每个矩形框的角度
    private int underlineLength; // 底部横线 (不是实心圆)

    private Context mContext;
    private OnDoneListener doneListener; // 输入完成的回调接口
    private PasswordCompareListener compareListener; //判断密码是否正确的回调接口
    private String comparePassword = null; //设置比较的密码
    /**
     * Index of the cell after the last edit, which drawFocusBox highlights.
     */
    private int position = 0; // 定位光标

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // Attributes must be read before the paints are built, since the paints take their colours
        // and divider width from them, and before the length filter, which uses maxCount.
        initAttributes(attrs);
        initPaints();
        setBackgroundColor(Color.TRANSPARENT);
        setCursorVisible(false);

        // 设置最大长度
        InputFilter[] filters = {
                new InputFilter.LengthFilter(maxCount)
        };
        // setFilters replaces the whole filter array, including any length filter set in XML.
        setFilters(filters);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray t = mContext.obtainStyledAttributes(attrs, R.styleable.PayPsdInputView);

        maxCount = t.getInt(R.styleable.PayPsdInputView_ppiv_maxCount, maxCount);
        circleColor = t.getColor(R.styleable.PayPsdInputView_ppiv_circleColor, circleColor);
        bottomLineColor = t.getColor(R.styleable.PayPsdInputView_ppiv_bottomLineColor, bottomLineColor);
        // getDimensionPixelOffset converts the attribute to whole pixels; the default is only used
        // when the attribute is absent and is already in pixels.
        radius = t.getDimensionPixelOffset(R.styleable.PayPsdInputView_ppiv_radius, radius);
        divideLineWidth = t.getDimensionPixelSize(R.styleable.PayPsdInputView_ppiv_divideLineWidth, divideLineWidth);
        divideLineColor = t.getColor(R.styleable.PayPsdInputView_ppiv_divideLineColor, divideLineColor);
        psdType = t.getInt(R.styleable.PayPsdInputView_ppiv_psdType, psdType);
        rectAngle = t.getDimensionPixelOffset(R.styleable.PayPsdInputView_ppiv_rectAngle, rectAngle);

        focusedColor = t.getColor(R.styleable.PayPsdInputView_ppiv_focusedColor, focusedColor);

        t.recycle();
    }

    private void initPaints() {
        // 依次初始化，实心圆、边缘外框、预输入的背景框、分割线
        circlePaint = createPaint(5, Paint.Style.FILL, circleColor);
        underlinePaint = createPaint(2, Paint.Style.FILL, bottomLineColor);
        // initAttributes reads no attribute for borderColor, so the border keeps its field
        // default.
        borderPaint = createPaint(3, Paint.Style.STROKE, borderColor);
        dividerPaint = createPaint(divideLineWidth, Paint.Style.FILL, divideLineColor);
    }

    private Paint createPaint(int width, Paint.Style style, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(width);
        paint.setStyle(style);
        paint.setColor(color);
        paint.setAntiAlias(true);
        return paint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
        // Example: w=600 and maxCount=6 give cellWidth=100 and cellHalfWidth=50. The half width is
        // divided in integers before it becomes a float, so w=605 also gives 50.
        cellWidth = w / maxCount;
        cellHalfWidth = w / maxCount / 2;
        // Integer division, so h=101 gives centerY=50.
        centerY = height / 2;

        // 以下是对于密码是底部横线的情况
        underlineLength = w / (maxCount + 2);
        boxRect.set(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        switch (psdType) {
            case 0: // 默认边框图样式
                // 先绘制总的矩形边框图，然后绘制分割线
                drawDividers(canvas);
                drawFocusBox(canvas, position);
                break;

            case 1: // 底部横线样式
                drawUnderlines(canvas);
                break;

            default:
                break;
        }

        // Dots are drawn after the frame so they sit on top of it in every style.
        drawCircles(canvas);
    }

    /**
     * 画边框和分割线
     */
    private void drawDividers(Canvas canvas) {
        // 绘制边框
        canvas.drawRoundRect(boxRect, rectAngle, rectAngle, borderPaint);
        // 循环绘制分割线
        for (int i = 0; i < maxCount - 1; i++) {
            // With maxCount=6 and cellWidth=100, five full-height lines are drawn at x=100, 200,
            // 300, 400 and 500, inside the outer border.
            float startX = cellWidth * (i + 1);
            float startY = 0;
            float endX = cellWidth * (i + 1);
            float endY = height;
            canvas.drawLine(startX, startY, endX, endY, dividerPaint);
        }
    }

    /**
     * 画获取焦点的方框
     */
    private void drawFocusBox(Canvas canvas, int focusedPosition) {
        //如果不需要放大，则返回
        if (-1 == focusedColor) {
            return;
        }
        //如果密码已经输入满，则返回
        if (focusedPosition > maxCount - 1) {
            return;
        }


        //构建需要放大的边框
        focusRect.set(cellWidth * focusedPosition, 0, cellWidth * (focusedPosition + 1), height);


        // A new stroke paint in focusedColor is built on each draw; this local hides the field of
        // the same name.
        Paint dividerPaint = createPaint(3, Paint.Style.STROKE, focusedColor);

        //绘制构建的放大的边框
        canvas.drawRoundRect(focusRect, rectAngle, rectAngle, dividerPaint);

    }

    /**
     * 画底部横线
     */
    private void drawUnderlines(Canvas canvas) {
        for (int i = 0; i < maxCount; i++) {
            // Centres fall at 50, 150, 250 and so on. underlineLength/2 is integer division, so 75
            // gives 37 and the line runs from 13 to 87.
            circleCenterX = cellHalfWidth + i * 2 * cellHalfWidth;
            float startX = circleCenterX - underlineLength / 2;
            float startY = height;
            float endX = circleCenterX + underlineLength / 2;
            float endY = height;
            canvas.drawLine(startX, startY, endX, endY, underlinePaint);
        }
    }

    /**
     * 画实心圆点
     */
    private void drawCircles(Canvas canvas) {
        // Dots fill the first inputLength cells from left to right and use the same centres as the
        // underlines.
        for (int i = 0; i < inputLength; i++) {
            circleCenterX = cellHalfWidth + i * 2 * cellHalfWidth;

            canvas.drawCircle(circleCenterX, centerY, radius, circlePaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);

        // Example: typing a third character gives start=2 and count=1, so position=3. Deleting it
        // gives start=2 and count=0, so position=2.
        position = start + count;
        inputLength = text.toString().length();
        // Both checks run on every text change that leaves the length at maxCount, with the done
        // callback first, so replacing text of full length fires them again.
        if (doneListener != null && inputLength == maxCount) {
            LogUtil.e("input pay   ->   done");

            doneListener.onDone(getPasswordString());
        }

        // 判断是否设置了密码
        if (comparePassword != null && inputLength == maxCount) {
            // The comparison uses the trimmed text, so surrounding whitespace does not count
            // toward a match.
            if (TextUtils.equals(comparePassword, getPasswordString())) {
                compareListener.onCompareSucceeded(getPasswordString());
            } else {
                compareListener.onCompareFailed();
            }
        }

        // Forces onDraw so the dot count and the focus box follow the new text.
        invalidate();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // 设置光标的位置
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }

    /**
     * 通过这个方法获取输入的密码
     *
     * @return 输入的密码
     */
    public String getPasswordString() {
        // Leading and trailing whitespace is dropped, so the string given to the callbacks can be
        // shorter than maxCount.
        return getText().toString().trim();
    }

    /**
     * 设置需要比较的密码
     *
     * @param password 需要比较的密码
     * @param listener 输入密码后回调接口
     */
    public void setComparePassword(String password, PasswordCompareListener listener) {
        // Passing a null password turns the comparison off.
        comparePassword = password;
        compareListener = listener;
    }

    /**
     * 设置输入完成的回调接口
     *
     * @param onDoneListener 输入密码后回调接口
     */
    public void setOnPasswordInputDoneListener(OnDoneListener onDoneListener) {

        doneListener = onDoneListener;
    }

    /**
     * 密码输入完成的回调接口
     */
    public interface OnDoneListener {
        /**
         * Called with the trimmed text each time the length reaches maxCount.
         */
        void onDone(String password);
    }

    /**
     * 判断密码是否正确的回调接口
     */
    public interface PasswordCompareListener {
        void onCompareSucceeded(String password);

        void onCompareFailed();
    }
}
