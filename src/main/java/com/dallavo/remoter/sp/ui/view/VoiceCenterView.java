/*
 * Draws a voice input widget: a circle outline that sweeps in while its fill fades in, a points
 * icon masked by a pulsing shape, a rotating scan image while scanning, and, once text is set, a
 * bubble with a microphone icon and that text. ObjectAnimators drive the fields through the
 * setters named by their property strings, and each setter invalidates so onDraw repaints. Callers
 * go from playStartAnimation through playVolumeAnimation and playScanAnimation to showResultText,
 * which grows the bubble and stops the scan. onMeasure supplies the centre and mask shader that
 * onDraw relies on.
 */
package com.dallavo.remoter.sp.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dallavo.remoter.sp.R;

public class VoiceCenterView extends View{

    private static final int mCircleColor = Color.parseColor("#dd00deff");

    private Bitmap mVoiceIcon;
    private int mVoiceIconWidth;
    private int mVoiceIconHeight;
    private Bitmap mVoiceIconDark;

    private Bitmap mVoiceIconShadow;
    private int mVoiceIconShadowWidth;
    private int mVoiceIconShadowHeight;

    private Bitmap mMicIcon;
    private int mMicIconWidth;
    private int mMicIconHeight;

    private Bitmap mScanBitmap;
    private int mScanBitmapWidth;
    private int mScanBitmapHeight;

    private NinePatchDrawable mTextShadow;
    private int mTextShadowBitmapWidth;
    private int mTextShadowBitmapHeight;

    private TextPaint mTextPaint;
    private Layout mTextLayout;

    private int mTextSize;
    private int mCircleRadius;

    private Paint mPaintCircle;
    private Paint mPaintCircleFill;

    private Paint mPaintDST_IN;
    /**
     * Each animator's property string must match a public setter below, such as "PointsScale" for
     * setPointsScale; renaming one side without the other stops that animation from updating the
     * view.
     */
    private ObjectAnimator mCircleAnim;
    private ObjectAnimator mVolumeAnim;
    private ObjectAnimator mArcAnim;
    /**
     * Created on each non-empty showResultText call and null until then.
     */
    private ObjectAnimator mLengthAnim;


    private float mDensity;

    private float mArcAngle = 0f;
    private int mCenterHorizon = 0;
    private int mCenterVertical = 0;
    /**
     * mCenterlen is the current bubble length in pixels, animated toward mCenterlenTarget; both
     * are zeroed whenever the bubble collapses.
     */
    private int mCenterlen = 0;
    private int mCenterlenTarget = 0;

    private float mCircleSweep = 0f;

    /**
     * Widest bubble length allowed: 300dp in pixels. Longer text is ellipsised to fit.
     */
    private int MaxTextLen;
    private boolean mEllipsize = false;

    public VoiceCenterView(Context context) {
        this(context, null, 0);
    }

    public VoiceCenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = getResources();

        mDensity = res.getDisplayMetrics().density;

        mVoiceIcon = BitmapFactory.decodeResource(res, R.drawable.points_circle);
        mVoiceIconWidth = mVoiceIcon.getWidth();
        mVoiceIconHeight = mVoiceIcon.getHeight();

        mVoiceIconDark = BitmapFactory.decodeResource(res, R.drawable.points_circle_dark);

        mVoiceIconShadow = BitmapFactory.decodeResource(res, R.drawable.circle_shadow);
        mVoiceIconShadowWidth = mVoiceIconShadow.getWidth();
        mVoiceIconShadowHeight = mVoiceIconShadow.getHeight();

        mMicIcon = BitmapFactory.decodeResource(res, R.drawable.icon_microphone);
        mMicIconWidth = mMicIcon.getWidth();
        mMicIconHeight = mMicIcon.getHeight();

        // Sizes are given in dp and multiplied by the display density, so at density 2 the circle
        // radius is 72 px and the text 40 px.
        mCircleRadius = (int)(36 * mDensity);

        mPaintCircle = new Paint();
        mPaintCircle.setAntiAlias(true);
        mPaintCircle.setColor(mCircleColor);
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(1.0f * mDensity);

        mPaintCircleFill = new Paint();
        mPaintCircleFill.setAntiAlias(true);
        mPaintCircleFill.setColor(mCircleColor);
        mPaintCircleFill.setStyle(Paint.Style.FILL);

        mPaintDST_IN = new Paint();
        mPaintDST_IN.setAntiAlias(true);
        mPaintDST_IN.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        mTextSize = (int)(20 * mDensity);
        // The circle sweeps from 0 to -360 degrees, the points mask scales from 1 to 2.5, and the
        // scan image rotates with a linear interpolator so its repeated cycles run at an even
        // speed.
        mCircleAnim = ObjectAnimator.ofFloat(this, "CircleSweep", 0, -360).setDuration(700);
        mVolumeAnim = ObjectAnimator.ofFloat(this, "PointsScale", 1, 2.5f).setDuration(300);
        mArcAnim = ObjectAnimator.ofFloat(this, "ArcAngle", 0, -359).setDuration(1200);
        mArcAnim.setInterpolator(new LinearInterpolator());

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.density = mDensity;
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        MaxTextLen = (int)(300 * mDensity);

        mTextShadow = (NinePatchDrawable) res.getDrawable(R.drawable.bg_voice_input);
        // The nine-patch is decoded again as a plain bitmap only to learn its natural size, which
        // onDraw uses for the bubble's height and side padding.
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.bg_voice_input);
        mTextShadowBitmapWidth = bitmap.getWidth();
        mTextShadowBitmapHeight = bitmap.getHeight();

        mScanBitmap = BitmapFactory.decodeResource(res, R.drawable.blower);
        mScanBitmapWidth = mScanBitmap.getWidth();
        mScanBitmapHeight = mScanBitmap.getHeight();
    }

    private void reset() {

        // Clearing mText sends onDraw back to the circle branch, and the zero lengths re-centre
        // the microphone icon.
        stopScanAnimation();
        mCenterlen = 0;
        mCenterlenTarget = 0;
        mText = "";
    }

    private String mText = "";

    @Override
    public void onDraw(Canvas canvas) {

        // Bubble mode: when text is set, only the bubble, icon and text are drawn and the method
        // returns, so the circle drawing below runs only with empty text.
        if(!TextUtils.isEmpty(mText)) {
            //提示文字背景
            mTextShadow.setBounds(new Rect(mCenterHorizon - mCenterlen/2 - mTextShadowBitmapWidth*4/9,
                    mCenterVertical - mTextShadowBitmapHeight/2, mCenterHorizon + mCenterlen/2 + mTextShadowBitmapWidth*4/9,
                    mCenterVertical + mTextShadowBitmapHeight/2));
            // The bounds above pad the bubble by 4/9 of the shadow width on each side: a centre of
            // 200, a length of 100 and a shadow width of 90 give left 110 and right 290, at the
            // shadow's own height.
            mTextShadow.draw(canvas);

            //提示文字的麦克风图标
            canvas.drawBitmap(mMicIcon, mCenterHorizon - mCenterlen/2 - mMicIconWidth/2,
                    mCenterVertical - mMicIconHeight/2, null);

            mPaintCircle.setAlpha(255);

            // Text stays hidden while the bubble is growing and appears once it reaches full
            // length. mLengthAnim is non-null here because only showResultText sets non-empty
            // text, and it creates the animator at the same time.
            if(!mLengthAnim.isRunning()) {
                if (mEllipsize) {
                    // When the text was too wide, the ellipsised layout's text is drawn instead of
                    // mText. The baseline sits a third of the text size below the centre.
                    canvas.drawText(mTextLayout.getText().toString(), mCenterHorizon - mCenterlen/2 + mMicIconWidth,
                            mCenterVertical + mTextSize/3.0f, mTextPaint);
                } else {
                    canvas.drawText(mText, mCenterHorizon - mCenterlen/2 + mMicIconWidth,
                            mCenterVertical + mTextSize/3.0f, mTextPaint);
                }
            }
            return;
        }

        canvas.drawBitmap(mVoiceIconShadow, mCenterHorizon - mVoiceIconShadowWidth/2, 0, null);

        // Fill alpha follows the sweep: as mCircleSweep goes from 0 to -360, alpha rises from 0 to
        // 255; for example, -180 gives 255*180/360 = 127 in integer math.
        int sweepAlpha = 255*((int)(-mCircleSweep))/360;
        mPaintCircleFill.setAlpha(sweepAlpha);
        if (TextUtils.isEmpty(mText)) {
            canvas.drawCircle(mCenterHorizon, mCenterVertical, mCircleRadius, mPaintCircleFill);
        }
        mPaintCircle.setAlpha(255);
        // The outline arc starts at the top (-90 degrees), and its negative sweep draws
        // counterclockwise.
        canvas.drawArc(new RectF(mCenterHorizon - mCircleRadius, mCenterVertical - mCircleRadius,
                        mCircleRadius + mCenterHorizon, mCircleRadius + mCenterVertical)
                , -90, mCircleSweep, false, mPaintCircle);

        // While scanning, the dark points icon is drawn under the scan image, which is rotated
        // about the view centre by mArcAngle.
        if (mArcAnim.isRunning()) {
            canvas.drawBitmap(mVoiceIconDark, mCenterHorizon - mVoiceIconWidth/2
                    , mCenterVertical - mVoiceIconHeight/2, null);
            canvas.save();
            canvas.translate(mCenterHorizon, mCenterVertical);
            canvas.rotate(mArcAngle);
            canvas.drawBitmap(mScanBitmap, -mScanBitmapWidth/2, -mScanBitmapHeight/2, null);
            canvas.restore();
        } else if(TextUtils.isEmpty(mText)) {
            //绘图层,绘图内容会一起输出到canvas中
            canvas.drawBitmap(mMicIcon, mCenterHorizon - mCenterlen/2 - mMicIconWidth/2,
                    mCenterVertical - mMicIconHeight/2, null);
            // An offscreen layer is needed so the DST_IN rectangle masks only the points icon
            // drawn into it, not the microphone and circle already on the canvas.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(mVoiceIcon, mCenterHorizon - mVoiceIconWidth/2, mCenterVertical -
                    mVoiceIconHeight/2, null);
            // The mask rectangle, the size of the shadow image, is scaled about the centre by
            // mPointsScale, so the pulse from 1 to 2.5 widens the area where the points show.
            canvas.scale(mPointsScale, mPointsScale, mCenterHorizon, mCenterVertical);
            canvas.drawRect(mCenterHorizon - mVoiceIconShadowWidth/2, 0,
                    mCenterHorizon + mVoiceIconShadowWidth/2, mVoiceIconShadowHeight, mPaintDST_IN);
            canvas.restoreToCount(layer);
        }
    }

    /**
     * Starts at 2.5, the end value of mVolumeAnim, so the mask is at full size before any pulse
     * has run.
     */
    private float mPointsScale = 2.5f;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int currentW = getMeasuredWidth();
        int currentH = getMeasuredHeight();

        // The shader is rebuilt only when the size just measured differs from twice the stored
        // centre. An odd width like 201 gives centre 100, so it is rebuilt on every measure.
        if (currentW != mCenterHorizon * 2 || currentH != mCenterVertical * 2) {
            mCenterHorizon = currentW / 2;
            mCenterVertical = currentH / 2;

            // The gradient is centred on the view, has a radius of a fifth of the shadow width and
            // clamps to its edge colour beyond that. It lives on the DST_IN paint, so it follows
            // the centre only when rebuilt here.
            int holoBlue = getResources().getColor(android.R.color.holo_blue_light);
            Shader pointShader = new RadialGradient(mCenterHorizon, mCenterVertical, mVoiceIconShadowWidth/5,
                new int[] {holoBlue, holoBlue, Color.WHITE, holoBlue},
                new float[] {0.0f, 0.65f, 0.85f, 1.0f}, Shader.TileMode.CLAMP);

            mPaintDST_IN.setShader(pointShader);
        }
    }

    public void setPointsScale(float scale) {
        mPointsScale = scale;
        invalidate();
    }

    public void setArcAngle(float arcAngle) {
        mArcAngle = arcAngle;
        invalidate();
    }

    public void setCircleSweep(float circleSweep) {
        mCircleSweep = circleSweep;
        invalidate();
    }

    public void playStartAnimation() {
        reset();
        mCircleAnim.start();
    }

    public void playScanAnimation() {
        if (!mArcAnim.isRunning()) {
            // Repeats until stopScanAnimation ends it; a call while it is already running does
            // nothing.
            mArcAnim.setRepeatCount(ObjectAnimator.INFINITE);
            mArcAnim.start();
        }
    }

    public void playVolumeAnimation(int volume) {
        // Only volumes above 40 trigger a pulse, and a running pulse is not restarted, so a stream
        // of loud readings gives back-to-back pulses.
        if(volume > 40 && !mVolumeAnim.isRunning()) {
            mVolumeAnim.start();
        }
    }

    public void resetAnim() {
        if (mLengthAnim != null) {
            if (mLengthAnim.isRunning()) {
                // end() jumps to the target and passes it to setCirCleLength, which is why the
                // lengths are zeroed after it rather than before.
                mLengthAnim.end();
            }
        }
        mCenterlen = 0;
        mCenterlenTarget = 0;
    }

    /**
     * Empty text keeps whatever text was there, ellipsised or not, but still stops the scan.
     */
    public void showResultText(String resultText) {
        if (!TextUtils.isEmpty(resultText)) {
            mEllipsize = false;
            mText = resultText;
            // Target pill length is the text width plus the mic width. Anything over 300dp is laid
            // out on one line, wide enough for all of it, and ellipsised to the room beside the mic.
            mCenterlenTarget = (int) (mTextPaint.measureText(mText, 0, mText.length()) + mMicIconWidth);
            if (mCenterlenTarget > MaxTextLen) {
                mTextLayout =  new StaticLayout(mText,
                        0,
                        mText.length(),
                        mTextPaint,
                        mCenterlenTarget,
                        Layout.Alignment.ALIGN_NORMAL,
                        0.0f,
                        0.0f,
                        false,
                        TextUtils.TruncateAt.END,
                        MaxTextLen - mMicIconWidth);
                // getEllipsizedWidth returns the width passed in, so at density 2 (MaxTextLen 600)
                // with a 40 px microphone, an 800 px text gives 560 + 40 = 600, exactly the cap.
                mCenterlenTarget = mTextLayout.getEllipsizedWidth() + mMicIconWidth;
                mEllipsize = true;
            }
            // Any earlier length animation is cancelled, and the new one starts from the current
            // mCenterlen, so the bubble resizes from wherever it is.
            if (mLengthAnim != null) {
                mLengthAnim.cancel();
            }
            mLengthAnim = ObjectAnimator.ofInt(this, "CirCleLength", mCenterlen, mCenterlenTarget)
                    .setDuration(300);
            mLengthAnim.start();
        }
        // The scan stops on every call, including one with empty text.
        stopScanAnimation();
    }

    public void stopScanAnimation() {
        // mArcAnim is ended unconditionally; mVolumeAnim is ended only if it is running, which
        // jumps mPointsScale to 2.5.
        mArcAnim.end();
        if (mVolumeAnim.isRunning()) {
            mVolumeAnim.end();
        }
    }

    /**
     * Setter for mLengthAnim's "CirCleLength" property; its casing must match that string.
     */
    public void setCirCleLength(int length) {
        mCenterlen = length;
        invalidate();
    }
}
