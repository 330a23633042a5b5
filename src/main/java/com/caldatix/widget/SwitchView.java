/*
 * Custom-drawn on/off toggle. onSizeChanged derives track and knob geometry from the view size,
 * and onDraw paints a track coloured by state, a light inner layer that shrinks or grows, and a
 * shadowed knob whose position and stretch follow two decaying animation counters. State moves
 * through two resting values (OFF, ON) and two intermediate ones (OFF2, ON2). A tap in a resting
 * state enters the intermediate one and hands off to the OnStateChangedListener, whose default
 * moves to the opposite resting state and notifies SwitchStateChanged. Only isOpened survives a
 * saved-instance round trip.
 */
package com.caldatix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class SwitchView extends View {

    // 背景缩放动画百分比
    private float sAnim;
    // 开关滑动动画百分比
    private float bAnim;
    // 背景区域矩形
    private float sLeft;
    private float sTop;
    private float sRight;
    private float sBottom;
    // 开关图形缩小比例
    private float sScale;
    // View 的宽度
    private int mWidth;
    // View 的高度
    private int mHeight;
    private float sWidth;
    private float sHeight;
    // 白色背景圆心
    private float sCenterX;
    private float sCenterY;
    private final Paint paint = new Paint();
    // 背景轨道路径
    private final Path sPath = new Path();
    // 滑块路径
    private final Path bPath = new Path();
    private final RectF bRectF = new RectF();
    private final AccelerateInterpolator aInterpolator = new AccelerateInterpolator(2);
    private float bLeft;
    private float bTop;
    private float bRight;
    private float bBottom;
    private float bStrokeWidth;
    // 滑块宽度
    private float bWidth;
    // 滑块圆角半径
    private float bRadius;
    // 关闭时 滑块内边 距离左边水平距离
    private float bOffLeftX;
    // 打开时 滑块内边 距离左边水平距离
    private float bOnLeftX;
    // 打开时 滑块内边 距离左边水平ing
    private float bOn2LeftX;
    // 关闭时 滑块内边 距离左边水平ing
    private float bOff2LeftX;
    /**
     * How far the knob stretches in an intermediate state: 0.2 of bRadius.
     */
    private float bOffset;
    private RadialGradient shadowGradient;
    /**
     * Strip below the track, 9% of the view height, into which the knob's shadow copy is shifted.
     */
    private float shadowHeight;
    // 重新绘制指示 STATE_SWITCH_ON
    public static final int STATE_SWITCH_ON = 4;
    // 重新绘制指示 STATE_SWITCH_OFF
    public static final int STATE_SWITCH_OFF = 1;
    // 中间过程指示 STATE_SWITCH_ON2
    public static final int STATE_SWITCH_ON2 = 3;
    // 中间过程指示 STATE_SWITCH_OFF2
    public static final int STATE_SWITCH_OFF2 = 2;
    // 当前状态
    private int state = STATE_SWITCH_OFF;
    // 上一状态
    private int lastState = state;
    /**
     * The logical value reported to callers; state drives drawing and can lag it, since
     * toggleSwitch(boolean) sets isOpened 100 ms before state.
     */
    private boolean isOpened = false;
    private boolean isEnable = true;


    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 关闭硬件加速
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Height is always 0.65 of the given width and the height spec is ignored; a width of 100 px
     * measures 100 by 65.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = (int) (widthSize * (0.65f));
        setMeasuredDimension(widthSize, heightSize);
    }

    public void setSize(int w, int h) {
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mWidth = w;
        this.mHeight = h;
        sTop = 0;
        sLeft = 0;
        sRight = mWidth;
        sBottom = mHeight * 0.91f;
        sWidth = sRight - sLeft; // 上面的宽
        sHeight = sBottom - sTop;// 上面的高
        sCenterX = (sRight + sLeft) / 2;
        sCenterY = (sBottom + sTop) / 2;
        shadowHeight = mHeight - sBottom;

        bTop = 0;
        bLeft = 0;
        bRight = bBottom = sBottom;
        bWidth = bRight - bLeft;

        bRadius = (sBottom - sTop) / 2;
        bRadius *= 0.95f;
        bOffset = bRadius * 0.2f;
        bStrokeWidth = (((sBottom - sTop) / 2) - bRadius) * 2;

        bOnLeftX = sWidth - bWidth;
        bOn2LeftX = bOnLeftX - bOffset;
        bOffLeftX = 0;
        bOff2LeftX = 0;

        sScale = 1f - bStrokeWidth / sHeight;

        RectF rectF = new RectF(sLeft, sTop, sBottom, sBottom);
        sPath.reset();
        // 从 90度开始顺时针扫描画180度
        sPath.arcTo(rectF, 90, 180);
        // 右边半弧
        rectF.left = sRight - sBottom;
        rectF.right = sRight;
        // 从270度开始顺时针扫描画180度
        sPath.arcTo(rectF, 270, 180);
        sPath.close();

        bRectF.left = bLeft;
        bRectF.right = bRight;
        bRectF.top = bTop + bStrokeWidth / 2;
        // Top and bottom are inset by half the stroke only here; calcBPath later rewrites only
        // left and right.
        bRectF.bottom = bBottom - bStrokeWidth / 2;

        // 滑块底部阴影
        shadowGradient = new RadialGradient(bWidth / 2, bWidth / 2, bWidth / 2, 0xff000000, 0, Shader.TileMode.CLAMP);
    }

    /**
     * arcTo joins the left half circle to a right half circle shifted by bOffset * fraction.
     * Fraction 0 gives a circle and fraction 1 gives a capsule bOffset wider to the right.
     */
    private void calcBPath(float fraction) {
        bPath.reset();
        // 画左半弧
        bRectF.left = bLeft + bStrokeWidth / 2;
        bRectF.right = bRight - bStrokeWidth / 2;
        // 从 90度开始 顺时针扫描 画 180度，forceMoveTo 为false的话 为圆形添加第一条直线，为true会抹去第一条线，
        bPath.arcTo(bRectF, 90, 180);
        // 画右半弧
        bRectF.left = bLeft + bOffset * fraction + bStrokeWidth / 2;
        bRectF.right = bRight + bOffset * fraction - bStrokeWidth / 2;
        // 从 270度开始顺时针扫描180度，
        bPath.arcTo(bRectF, 270, 180);
        bPath.close();
    }

    /**
     * bOffLeftX is 0, so the final subtraction leaves tran unchanged.
     */
    private float calcBTranslate(float fraction) {
        float tran = 0;
        // The case is chosen by state minus lastState (OFF 1, OFF2 2, ON2 3, ON 4), and the knob
        // moves from lastState's resting x at fraction 1 to state's resting x at fraction 0.
        // Example: a tap while off gives OFF2 and then ON, so 4 - 2 = 2 and the knob slides from
        // bOff2LeftX to bOnLeftX as the fraction decays. A difference of 0 falls to default and
        // gives 0.
        switch (state - lastState) {
            case 1 :
                if (state == STATE_SWITCH_OFF2) {
                    tran = bOff2LeftX - fraction * (bOff2LeftX - bOffLeftX);
                } else if (state == STATE_SWITCH_ON) {
                    tran = bOnLeftX - fraction * (bOnLeftX - bOn2LeftX);
                }
                break;
            case 2 :
                if (state == STATE_SWITCH_ON) {
                    tran = bOnLeftX - fraction * (bOnLeftX - bOff2LeftX);
                } else if (state == STATE_SWITCH_ON) {
                    tran = bOn2LeftX - fraction * (bOn2LeftX - bOffLeftX);
                }
                break;
            case 3 :
                tran = bOnLeftX - fraction * (bOnLeftX - bOffLeftX);
                break;
            case -3 :
                tran = bOffLeftX + fraction * (bOnLeftX - bOffLeftX);
                break;
            case -1 :
                if (state == STATE_SWITCH_ON2) {
                    tran = bOn2LeftX + fraction * (bOnLeftX - bOn2LeftX);
                } else if (state == STATE_SWITCH_OFF) {
                    tran = bOffLeftX + fraction * (bOff2LeftX - bOffLeftX);
                }
                break;
            case -2 :
                if (state == STATE_SWITCH_OFF) {
                    tran = bOffLeftX + fraction * (bOn2LeftX - bOffLeftX);
                } else if (state == STATE_SWITCH_OFF2) {
                    tran = bOff2LeftX + fraction * (bOnLeftX - bOff2LeftX);
                }
                break;
            default :
                break;
        }
        return tran - bOffLeftX;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);

        // 先画背景圆角矩形
        boolean isOn = state == STATE_SWITCH_ON || state == STATE_SWITCH_ON2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isOn ? 0xff4bd863 : 0xfff0f0f0);
        canvas.drawPath(sPath, paint);

        // Each frame lowers both counters by 0.1, down to 0, so an animation started at 1 lasts
        // about ten frames; the invalidate at the end keeps frames coming until both reach 0.
        sAnim = sAnim - 0.1f > 0 ? sAnim - 0.1f : 0;
        bAnim = bAnim - 0.1f > 0 ? bAnim - 0.1f : 0;
        // 计算动画百分比
        float sF = aInterpolator.getInterpolation(sAnim);
        // The accelerate curve makes the fractions drop fast at first and flatten near 0; an input
        // of 0 maps to 0, so a settled switch draws the end state.
        float bF = aInterpolator.getInterpolation(bAnim);

        // 计算关闭开关白色背景缩放百分比
        float scale = sScale * (isOn ? sF : 1f - sF);
        float offset = (bOnLeftX + bRadius - sCenterX) * (isOn ? 1 - sF : sF);
        canvas.save();
        canvas.scale(scale, scale, sCenterX + offset, sCenterY);
        paint.setColor(0xfff0f0f0);
        canvas.drawPath(sPath, paint);
        canvas.restore();

        // 画滑块
        canvas.save();
        // The knob is first shifted down by shadowHeight to draw the gradient shadow, then moved
        // back up to draw the white fill and outline at 0.98 scale.
        canvas.translate(calcBTranslate(bF), shadowHeight);
        boolean isState2 = state == STATE_SWITCH_ON2 || state == STATE_SWITCH_OFF2;
        // In intermediate states the fraction is inverted, so the knob stretches toward bOffset as
        // the counter decays; in resting states it shrinks back to a circle.
        if (isState2) {
            bF = 1f - bF;
        }
        calcBPath(bF);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff333333);
        paint.setShader(shadowGradient);
        canvas.drawPath(bPath, paint);
        paint.setShader(null);

        canvas.translate(0, -shadowHeight);
        canvas.scale(0.98f, 0.98f, bWidth / 2, bWidth / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawPath(bPath, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(bStrokeWidth * 0.5f);
        paint.setColor(isOn ? 0xff4ada60 : 0xffbfbfbf);
        canvas.drawPath(bPath, paint);
        canvas.restore();

        paint.reset();
        if (sAnim > 0 || bAnim > 0) {
            invalidate();
        }
    }

    // 默认监听: 切换状态并通知 stateChanged
    private OnStateChangedListener listener = new OnStateChangedListener() {

        @Override
        public void toggleToOn(View view) {
            // Arrives with state OFF2 and lastState OFF, so toggleSwitch also restarts sAnim for
            // the track colour change.
            toggleSwitch(STATE_SWITCH_ON);
            if (stateChanged != null) {
                stateChanged.state(true);
            }
        }

        @Override
        public void toggleToOff(View view) {
            toggleSwitch(STATE_SWITCH_OFF);
            if (stateChanged != null) {
                stateChanged.state(false);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch returns true for every event without passing it on.
        boolean consumed = true;
        if (isEnable) {
            if (state == STATE_SWITCH_ON || state == STATE_SWITCH_OFF) {
                // Taps are handled only in resting states and unless both counters are still
                // running; the product is 0 as soon as either has finished.
                if (sAnim * bAnim == 0) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP :
                            lastState = state;
                            if (state == STATE_SWITCH_OFF) {
                                refreshState(STATE_SWITCH_OFF2);
                            } else if (state == STATE_SWITCH_ON) {
                                refreshState(STATE_SWITCH_ON2);
                            }
                            // The listener decides the resting state. A replacement listener that
                            // calls neither toggleSwitch(boolean) nor setOpened leaves the switch
                            // in OFF2 or ON2, where taps are no longer handled.
                            bAnim = 1f;
                            invalidate();
                            if (state == STATE_SWITCH_OFF2) {
                                listener.toggleToOn(this);
                            } else if (state == STATE_SWITCH_ON2) {
                                listener.toggleToOff(this);
                            }
                            break;
                        case MotionEvent.ACTION_DOWN :
                            // Consuming ACTION_DOWN is what lets this view receive the matching
                            // ACTION_UP.
                            return consumed;
                        default :
                            break;
                    }
                }
            }
            consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    /**
     * isOpened changes only on a move to a resting state. The previous state is kept for
     * calcBTranslate, and postInvalidate allows calls from a background thread.
     */
    private void refreshState(int nextState) {
        if (!isOpened && nextState == STATE_SWITCH_ON) {
            isOpened = true;
        } else if (isOpened && nextState == STATE_SWITCH_OFF) {
            isOpened = false;
        }
        lastState = state;
        this.state = nextState;
        postInvalidate();
    }

    public boolean isOpened() {
        return isOpened;
    }

    /**
     * No counter is set, so the next draw shows the resting position at once, with no slide.
     */
    public void setOpened(boolean isOpened) {
        refreshState(isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    /**
     * The drawing change follows 100 ms later through the view's message queue. Calls are ignored
     * while disabled, and stateChanged is not notified.
     */
    public void toggleSwitch(final boolean isOpened) {
        if (isEnable) {
            this.isOpened = isOpened;
            long delay = 100;
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    toggleSwitch(isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF);
                }
            }, delay);
        }
    }

    /**
     * Only resting states are accepted. sAnim restarts only when leaving the opposite side, while
     * bAnim always restarts.
     */
    private synchronized void toggleSwitch(int nextState) {
        if (nextState == STATE_SWITCH_ON || nextState == STATE_SWITCH_OFF) {
            if (nextState == STATE_SWITCH_ON
                    && (lastState == STATE_SWITCH_OFF || lastState == STATE_SWITCH_OFF2)
                    || nextState == STATE_SWITCH_OFF
                    && (lastState == STATE_SWITCH_ON || lastState == STATE_SWITCH_ON2)) {
                sAnim = 1;
            }
            bAnim = 1;
            refreshState(nextState);
        }

    }

    /**
     * Replacing the default listener means taps no longer notify stateChanged.
     */
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("empty listener");
        }
        this.listener = listener;
    }

    private SwitchStateChanged stateChanged;

    public void setOnSwithState(SwitchStateChanged stateChanged){
        this.stateChanged=stateChanged;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // begin boilerplate code so parent classes can save state
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);
        // end

        ss.isOpened = isOpened;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // begin boilerplate code that allows parent classes to restore state
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        // end

        isOpened = ss.isOpened;
        // lastState and the counters are left as they are, so the first draw uses fraction 0.
        this.state = isOpened ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
    }

    static final class SavedState extends BaseSavedState {
        private boolean isOpened;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Read order must match writeToParcel: superclass data first, then one int, 1 for
            // open.
            isOpened = (1 == in.readInt());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(isOpened ? 1 : 0);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }

    public interface OnStateChangedListener {
        void toggleToOn(View v);

        void toggleToOff(View v);
    }

    public interface SwitchStateChanged {
        void state(boolean on_off);
    }
}
