package gr.fenlavel.guythegnetwork.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn on a Canvas: a track in the set colour when on (grey when off) and a white
 * knob at its right or left end. Shape 1 is a rectangle, 2 a rounded track with a circle knob. A
 * tap toggles it and tells the listener; setState does not.
 */
public class SlideSwitch extends View {

    public static final int SHAPE_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;

    private int mShape = SHAPE_RECT;
    private int mColor = Color.parseColor("#FF4081");
    private boolean mState;
    private SlideListener mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public interface SlideListener {
        void open();

        void close();
    }

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // View only calls performClick on a tap when the view is clickable, so without this line
        // taps do nothing.
        setClickable(true);
    }

    public void setShapeType(int shapeType) {
        mShape = shapeType;
        invalidate();
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public void setState(boolean state) {
        mState = state;
        invalidate();
    }

    public void setSlideListener(SlideListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so open() sees it on and close() sees it off.
        // super.performClick then runs any OnClickListener.
        setState(!mState);
        if (mListener != null) {
            if (mState) {
                mListener.open();
            } else {
                mListener.close();
            }
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        // The gap around the knob is a tenth of the height, at least 2 px. For example, height 50
        // gives inset 5 and knob 40.
        int inset = Math.max(2, height / 10);
        mRect.set(0, 0, width, height);
        mPaint.setColor(mState ? mColor : Color.LTGRAY);
        // A rectangle track uses the inset as its corner radius. A circle track uses half the
        // height, so its ends are half circles.
        float trackRadius = mShape == SHAPE_CIRCLE ? height / 2f : inset;
        canvas.drawRoundRect(mRect, trackRadius, trackRadius, mPaint);
        mPaint.setColor(Color.WHITE);
        int knob = height - 2 * inset;
        // The knob sits one inset from the left end when off and from the right end when on. For
        // example, width 100 and height 50 give a knob left edge of 5 off and 55 on.
        float left = mState ? width - inset - knob : inset;
        if (mShape == SHAPE_CIRCLE) {
            canvas.drawCircle(left + knob / 2f, height / 2f, knob / 2f, mPaint);
        } else {
            canvas.drawRect(left, inset, left + knob, inset + knob, mPaint);
        }
    }
}
