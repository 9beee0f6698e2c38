/*
 * Draws a round voice button at the centre of the view and animates it through the modes NONE,
 * FADE_IN, SPEAKING, FADE_OUT and END. Callers start it with playStartAnimation, pulse it with
 * playVolumeAnimation and close it with stopVolumeAnimation or playSearchComplete. Each
 * ObjectAnimator calls a set* method by property name, and that method stores the value and
 * invalidates. onDraw reads mAlpha and moves FADE_IN to SPEAKING and FADE_OUT to END. onMeasure
 * fixes the centre and builds the radial shader that masks the points bitmap during SPEAKING.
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
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dallavo.remoter.sp.R;

public class VoiceCenterView3 extends View {

    /**
     * Set only by onMeasure, to half the measured size; every drawing position is an offset from
     * this point.
     */
    private int mCenterHorizon = 0;
    private int mCenterVertical = 0;
    /**
     * Arc sweep in degrees for FADE_IN, animated from 0 to -360, so the arc grows
     * counter-clockwise into a full ring.
     */
    private float mCircleSweep = 0;
    /**
     * Opacity from 0 to 1, shared by both fade animators; onDraw scales it to 0..255 and uses it
     * to decide mode changes.
     */
    private float mAlpha = 0;
    /**
     * Scale of the DST_IN mask in SPEAKING; the pulse animates it from 1.0 to 2.5, and it rests at
     * 2.5, the same as the pulse's end value.
     */
    private float mPointsScale = 2.5f;


    /**
     * Mode codes are instance ints compared only by value against mAnimationMode.
     */
    private int ANIMATION_MODE_NONE = 0;
    private int ANIMATION_MODE_FADE_IN = 1;
    private int ANIMATION_MODE_SPEAKING = 2;
    private int ANIMATION_MODE_FADE_OUT = 3;
    private int ANIMATION_MODE_END = 4;

    /**
     * Written by the public play/stop methods and advanced by onDraw once the alpha reaches its
     * end value.
     */
    private int mAnimationMode = ANIMATION_MODE_NONE;

    private static final int mCircleColor = Color.parseColor("#dd00deff");
    private static final int mTranslucentColor = Color.parseColor("#70ffffff");

    /**
     * The bitmaps are decoded once in the constructor, and their sizes are cached so each draw can
     * centre them by subtracting half.
     */
    private Bitmap mVoiceIcon;
    private int mVoiceIconWidth;
    private int mVoiceIconHeight;

    private Bitmap mVoiceIconShadow;
    private int mVoiceIconShadowWidth;
    private int mVoiceIconShadowHeight;

    private Bitmap mMicIcon;
    private int mMicIconWidth;
    private int mMicIconHeight;

    private Bitmap mMicIconSmall;
    private int mMicIconSmallWidth;
    private int mMicIconSmallHeight;

    /**
     * Radii in pixels from dp: at density 2.0 the ring is 72 px and the END background circle is
     * 28 px.
     */
    private int mCircleRadius;
    private int mCircleBgRadius;

    private Paint mPaintCircle;
    private Paint mPaintCircleFill;
    private Paint mPaintCircleBg;
    private Paint mPaintBitmap;

    /**
     * DST_IN keeps what is already drawn only where this paint draws, scaled by its alpha; with
     * the shader from onMeasure it masks the points bitmap.
     */
    private Paint mPaintDST_IN;


    /**
     * The animators reach the setters by reflection, so "CircleSweep" maps to setCircleSweep;
     * renaming a setter silently stops that animation.
     */
    private ObjectAnimator mCircleAnim;
    private ObjectAnimator mAlphaFadeInAnim;
    private ObjectAnimator mAlphaFadeOutAnim;
    private ObjectAnimator mVolumeAnim;

    private TextPaint mTextPaint;


    public VoiceCenterView3(Context context) {
        this(context, null);
    }

    public VoiceCenterView3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceCenterView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float density = displayMetrics.density;



        mVoiceIcon = BitmapFactory.decodeResource(resources, R.drawable.points_circle);
        mVoiceIconWidth = mVoiceIcon.getWidth();
        mVoiceIconHeight = mVoiceIcon.getHeight();

        mVoiceIconShadow = BitmapFactory.decodeResource(resources, R.drawable.circle_shadow);
        mVoiceIconShadowWidth = mVoiceIconShadow.getWidth();
        mVoiceIconShadowHeight = mVoiceIconShadow.getHeight();

        mMicIcon = BitmapFactory.decodeResource(resources, R.drawable.icon_microphone);
        mMicIconWidth = mMicIcon.getWidth();
        mMicIconHeight = mMicIcon.getHeight();

        mMicIconSmall = BitmapFactory.decodeResource(resources, R.drawable.icon_microphone_small);
        mMicIconSmallWidth = mMicIconSmall.getWidth();
        mMicIconSmallHeight = mMicIconSmall.getHeight();

        mCircleRadius = (int) (36 * density);
        mCircleBgRadius = (int) (14 * density);


        mPaintCircle = new Paint();
        mPaintCircle.setAntiAlias(true);
        mPaintCircle.setColor(mCircleColor);
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(1.0f * density);

        mPaintCircleFill = new Paint();
        mPaintCircleFill.setAntiAlias(true);
        mPaintCircleFill.setColor(mCircleColor);
        mPaintCircleFill.setStyle(Paint.Style.FILL);

        mPaintCircleBg = new Paint();
        mPaintCircleBg.setAntiAlias(true);
        mPaintCircleBg.setColor(mTranslucentColor);
        mPaintCircleBg.setStyle(Paint.Style.FILL);

        mPaintBitmap = new Paint();
        mPaintBitmap.setAntiAlias(true);


        mPaintDST_IN = new Paint();
        mPaintDST_IN.setAntiAlias(true);
        mPaintDST_IN.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));




        // The sweep and the two fades each run for 700 ms, so the ring closes as the fade-in
        // finishes.
        mCircleAnim = ObjectAnimator.ofFloat(this, "CircleSweep", new float[]{0.0F, -360.0F}).setDuration(700);
        mAlphaFadeInAnim = ObjectAnimator.ofFloat(this, "AlphaFadeIn", new float[]{0.0F, 1.0F}).setDuration(700);
        mAlphaFadeOutAnim = ObjectAnimator.ofFloat(this, "AlphaFadeOut", new float[]{1.0F, 0.0F}).setDuration(700);
        // The volume pulse is shorter, at 300 ms, so it can be retriggered often while speaking.
        mVolumeAnim = ObjectAnimator.ofFloat(this, "PointsScale", new float[]{1.0F, 2.5F}).setDuration(300);


        mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mTextPaint.density = density;
        mTextPaint.setTextSize((int) (20 * density));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(0xFFFFFFFF);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The cast truncates, so only mAlpha of exactly 1.0 gives 255; the fade-in animator sets
        // that on its last frame or when end() is called, and the next draw then switches mode.
        int paintAlpha = (int)(255 * mAlpha);

        // Mode changes happen only while drawing, so they rely on the invalidate() that each
        // setter issues after the animator's final value.
        if(mAnimationMode == ANIMATION_MODE_FADE_IN && paintAlpha == 255){
            mAnimationMode = ANIMATION_MODE_SPEAKING;
        }else if (mAnimationMode == ANIMATION_MODE_FADE_OUT && paintAlpha == 0){
            mAnimationMode = ANIMATION_MODE_END;
        }


        // draw circle
        if (mAnimationMode == ANIMATION_MODE_FADE_IN) {
            // Bounding box of the ring: a square of side 2 × mCircleRadius around the centre.
            RectF oval = new RectF(mCenterHorizon - mCircleRadius, mCenterVertical - mCircleRadius, mCenterHorizon + mCircleRadius, mCenterVertical + mCircleRadius);
            // A start of -90 degrees is 12 o'clock; with a negative sweep the arc runs
            // counter-clockwise from there.
            canvas.drawArc(oval, -90.0F, mCircleSweep, false, mPaintCircle);
        } else if (mAnimationMode == ANIMATION_MODE_SPEAKING) {
            // draw the points icon masked by the scaled gradient
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            // The offscreen layer saved just above lets DST_IN cut only this bitmap, not the
            // background under the view; the icon is drawn unscaled at the centre.
            canvas.drawBitmap(mVoiceIcon, mCenterHorizon - mVoiceIconWidth / 2, mCenterVertical - mVoiceIconHeight / 2, null);

            // Scaling about the centre enlarges the mask and its gradient: at 2.5, the gradient
            // radius of shadowWidth/5 covers 2.5 times as many screen pixels.
            canvas.scale(mPointsScale, mPointsScale, mCenterHorizon, mCenterVertical);
            // In scaled coordinates the rect spans the shadow width and runs from the top down to
            // the shadow height; points pixels outside it are cleared, and those inside are kept
            // at the shader's alpha.
            canvas.drawRect(mCenterHorizon - mVoiceIconShadowWidth / 2, 0, mCenterHorizon + mVoiceIconShadowWidth / 2, mVoiceIconShadowHeight, mPaintDST_IN);

            // Restoring to the saved count composites the masked layer and also undoes the scale
            // for the drawing below.
            canvas.restoreToCount(saveCount);
        } else if (mAnimationMode == ANIMATION_MODE_END) {

            // The two words sit on either side of the small mic: the first starts 3.3 small-mic
            // widths left of centre, and both baselines are a fifth of the large mic's height
            // below centre.
            canvas.drawText("按住", (float)(mCenterHorizon - 3.3 * mMicIconSmallWidth), mCenterVertical + mMicIconHeight / 5, mTextPaint);
            canvas.drawText("说话", mCenterHorizon + mMicIconSmallWidth, mCenterVertical + mMicIconHeight / 5, mTextPaint);


        }



        // In END mAlpha is 0, so the small mic and its translucent backdrop are forced to full
        // opacity instead of using mAlpha.
        if (mAnimationMode == ANIMATION_MODE_END) {
            // draw end icon
            mPaintBitmap.setAlpha(255);
            canvas.drawCircle(mCenterHorizon, mCenterVertical, mCircleBgRadius, mPaintCircleBg);
            canvas.drawBitmap(mMicIconSmall, mCenterHorizon - mMicIconSmallWidth / 2, mCenterVertical - mMicIconSmallHeight / 2, mPaintBitmap);

        } else {

            // In every other mode the shared alpha fades the shadow, the filled ring and the large
            // mic together; in NONE mAlpha is still 0, so nothing shows.
            mPaintBitmap.setAlpha(paintAlpha);
            mPaintCircleFill.setAlpha(paintAlpha);
            mPaintCircle.setAlpha(paintAlpha);

            // draw shadow
            canvas.drawBitmap(mVoiceIconShadow, mCenterHorizon - mVoiceIconShadowWidth / 2, mCenterVertical - mVoiceIconShadowHeight / 2, mPaintBitmap);

            // draw circle
            canvas.drawCircle(mCenterHorizon, mCenterVertical, mCircleRadius, mPaintCircleFill);

            // draw mMicIcon
            canvas.drawBitmap(mMicIcon, mCenterHorizon - mMicIconWidth / 2, mCenterVertical - mMicIconHeight / 2, mPaintBitmap);
        }


    }

    /**
     * The centre and the shader depend only on the measured size, so both are refreshed here,
     * after the superclass has measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The centre is half the size just measured. The shader is anchored at that centre, so it
        // is rebuilt only when the size changes.
        if (width == mCenterHorizon * 2 && height == mCenterVertical * 2) {
            return;
        }
        // Integer halves: a 301 × 200 view gives a centre of (150, 100).
        mCenterHorizon = width / 2;
        mCenterVertical = height / 2;


        int holoBlue = getResources().getColor(android.R.color.holo_blue_light);
        // Gradient radius is a fifth of the shadow width, for example 40 px for a 200 px shadow;
        // blue to 0.65, white peak at 0.85, blue at the rim, and CLAMP repeats the rim colour
        // beyond it.
        Shader shader = new RadialGradient(mCenterHorizon, mCenterVertical, mVoiceIconShadowWidth / 5,
                new int[] { holoBlue, holoBlue, Color.WHITE, holoBlue},
                new float[] { 0.0f, 0.65f, 0.85f, 1.0f},
                Shader.TileMode.CLAMP);

        // The shader is in unscaled coordinates at the centre, and onDraw scales about the same
        // point, so the gradient stays centred at any mPointsScale.
        mPaintDST_IN.setShader(shader);

    }

    public void playStartAnimation() {
        // The mode is set before the animators start so that their first invalidate already draws
        // the ring arc.
        mAnimationMode = ANIMATION_MODE_FADE_IN;
        mCircleAnim.start();
        // A running fade-out is ended first; end() sets alpha to 0, and the fade-in then restarts
        // from 0.
        if(mAlphaFadeOutAnim.isRunning()){
            mAlphaFadeOutAnim.end();

        }
        mAlphaFadeInAnim.start();

    }

    public void playVolumeAnimation(int volume){
        // Pulses only above a level of 40, and a running pulse is not restarted, so at most one
        // pulse plays per 300 ms.
        if (volume > 40 && !mVolumeAnim.isRunning()) {
            mVolumeAnim.start();
        }
    }


    /**
     * Both fade setters do the same thing; they exist separately because each animator names its
     * own property.
     */
    public void setAlphaFadeIn(float alpha) {
        mAlpha = alpha;
        invalidate();
    }

    public void setAlphaFadeOut(float alpha) {
        mAlpha = alpha;
        invalidate();
    }

    public void setCircleSweep(float sweep) {
        mCircleSweep = sweep;
        invalidate();
    }

    public void setPointsScale(float scale){
        mPointsScale = scale;
        invalidate();
    }

    /**
     * The search has ended: a pulse or fade-in still running jumps to its end and the fade-out
     * runs, so that the view reaches END (the small mic with "按住 说话") whatever mode it was in.
     */
    public void playSearchComplete(){
        // Ending the pulse leaves mPointsScale at its end value of 2.5.
        if(mVolumeAnim.isRunning()){
            mVolumeAnim.end();
        }

        if (mAlphaFadeInAnim.isRunning()) {
            mAlphaFadeInAnim.end();
        }

        // When already in END, neither the mode nor any animator is touched.
        if (mAnimationMode != ANIMATION_MODE_END) {
            mAnimationMode = ANIMATION_MODE_FADE_OUT;
            if(!mAlphaFadeOutAnim.isRunning()){
                mAlphaFadeOutAnim.start();
            }
        }
    }

    /**
     * Ends the pulse and any fade-in, then fades out; only SPEAKING and FADE_IN are switched to
     * FADE_OUT.
     */
    public void stopVolumeAnimation(){
        if(mVolumeAnim.isRunning()){
            mVolumeAnim.end();
        }

        if (mAlphaFadeInAnim.isRunning()) {
            mAlphaFadeInAnim.end();
        }

        // The fade-out starts in every mode; in NONE or END alpha animates from 1 to 0, but the
        // mode does not change.
        if(!mAlphaFadeOutAnim.isRunning()){
            mAlphaFadeOutAnim.start();
        }

        // SPEAKING, or FADE_IN when the voice stops within the fade-in, moves to FADE_OUT here.
        // Other modes are left as they are.
        if(mAnimationMode == ANIMATION_MODE_SPEAKING || mAnimationMode == ANIMATION_MODE_FADE_IN){
            mAnimationMode = ANIMATION_MODE_FADE_OUT;
        }

    }
}
