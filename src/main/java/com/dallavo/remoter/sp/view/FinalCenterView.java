/*
 * Draws a microphone control in one of two looks. In idle and spinning modes it draws a
 * gradient-filled circle holding either the microphone icon or a rotating blower image, plus a
 * white progress arc. Voice mode instead draws a stretched nine-patch pill holding the icon and a
 * text label. ObjectAnimators drive the arc and the rotation through the public setters, which
 * store a value and call invalidate so onDraw repaints. onMeasure supplies the center point that
 * every drawing step uses.
 */
package com.dallavo.remoter.sp.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dallavo.remoter.sp.R;

public class FinalCenterView extends View {
    private final String logTag = "Remoter";
    /**
     * Circle radius in pixels, not scaled by density; init and detach both set it to 60.
     */
    private int radius;
    private boolean voiceMode;
    private boolean spinning;
    private float arcAngle;
    private ObjectAnimator arcAnimator;
    private float centerX;
    private float centerY;
    private float density;
    private ObjectAnimator sweepAnimator;
    private float circleSweep;
    /**
     * Scale for the pulse circle. While spinning, values above 1 shrink back toward 1 by 0.1 per
     * frame.
     */
    private float waveScale;
    /**
     * Extra horizontal length of the voice-mode pill, split evenly on both sides of the center.
     */
    private int circleLength;
    private int wavePhase;
    private Paint fillPaint;
    private int fillColor;
    private Paint strokePaint;
    private Bitmap micBitmap;
    private Bitmap blowerBitmap;
    private Bitmap bgBitmap;
    private int iconWidth;
    private int iconHeight;
    private NinePatchDrawable background;

    private Paint gradientPaint;
    private int gradientStart;
    private int gradientEnd;

    private TextPaint textPaint;
    private int textSize;
    private String text;
    private ObjectAnimator textAnimator;

    private int lastWidth;
    private int lastHeight;

    private boolean pulsing;

    public FinalCenterView(Context context) {
        this(context, null);
    }

    public FinalCenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FinalCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        radius = 60;
        voiceMode = false;
        spinning = false;
        pulsing = false;
        arcAngle = 0;
        waveScale = 1;
        circleSweep = 0f;

        // Half-transparent fill (alpha 128 of 255) for the pulse circle.
        fillColor = Color.argb(128, 71, 232, 238);
        gradientStart = Color.rgb(71, 232, 238);
        gradientEnd = Color.rgb(67, 179, 255);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(Color.WHITE);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setStrokeWidth(1);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        circleLength = 0;
        wavePhase = 0;

        density = getResources().getDisplayMetrics().density;
        textSize = 50;
        textPaint = new TextPaint();
        textPaint.density = density;
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);

        Resources resources = context.getResources();
        micBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_microphone);
        iconWidth = micBitmap.getWidth();
        iconHeight = micBitmap.getHeight();

        blowerBitmap = BitmapFactory.decodeResource(resources, R.drawable.blower);

        // The nine-patch is drawn stretched, and the bitmap decoded from the same resource only
        // supplies its natural width and height.
        background = (NinePatchDrawable) getResources().getDrawable(R.drawable.bg_voice_input);
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_voice_input);
        // ObjectAnimator finds setCircleSweep and setArcAngle through these property names, so
        // renaming either setter stops its animation.
        sweepAnimator = ObjectAnimator.ofFloat(this, "CircleSweep", new float[]{0,-360}).setDuration(500);
        arcAnimator = ObjectAnimator.ofFloat(this, "ArcAngle", new float[]{0,360}).setDuration(1000);
        arcAnimator.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Turns voice and spinning modes off and restores the default sizes, so a reattached view
        // starts as the idle circle. Pulsing, arc angle and sweep keep their values.
        voiceMode = false;
        spinning = false;
        radius = 60;
        circleLength = 0;
        wavePhase = 0;
        waveScale = 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cnt = 0;

        if (pulsing) {
            // Draws in an offscreen layer so the scale applies only to the pulse circle. With
            // waveScale 1.5 and radius 60, the circle shows a 90 px radius.
            cnt = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.scale(waveScale, waveScale, centerX, centerY);
            canvas.drawCircle(centerX, centerY, radius, fillPaint);
            canvas.restoreToCount(cnt);
        }

        if (spinning) {
            // Each spinning frame lowers waveScale by 0.1, so a scale of 1.5 takes about five
            // frames to get back to 1.
            if (waveScale > 1) {
                waveScale -= 0.1f;
            }
            canvas.save();
            canvas.scale(waveScale, waveScale, centerX, centerY);
            canvas.restore();
        }

        if (voiceMode) {
            // The pill width is circleLength plus 4/9 of the bitmap width on each side, in integer
            // math. With circleLength 200 and a 90 px bitmap, it spans centerX - 140 to centerX +
            // 140 at the bitmap's full height.
            Rect bounds = new Rect((int)centerX - circleLength/2 - bgBitmap.getWidth()*4/9, (int)centerY - bgBitmap.getHeight()/2,
                    (int)centerX + circleLength/2 + bgBitmap.getWidth()*4/9, (int)centerY + bgBitmap.getHeight()/2);
            background.setBounds(bounds);
            background.draw(canvas);
            // The icon is centered on the left end of the stretched segment.
            canvas.drawBitmap(micBitmap, centerX - circleLength/2 - iconWidth/2, centerY - iconHeight/2, null);

            // Text is drawn only once a text animator exists and has stopped running.
            if (textAnimator != null && textAnimator.isRunning() == false) {
                // Offsetting the baseline by a third of the text size roughly centers the glyphs
                // vertically: 50 / 3 is about 16.7 px below centerY.
                canvas.drawText(text, centerX - circleLength/2 + micBitmap.getWidth(), centerY + textSize/3.0f, textPaint);
            }
        } else {
            // The shader is rebuilt each frame because the center and radius can change; it fades
            // from the top edge of the circle to the bottom.
            gradientPaint.setShader(new LinearGradient(centerX, centerY-radius, centerX, centerY+radius, gradientStart, gradientEnd, Shader.TileMode.REPEAT));
            canvas.drawCircle(centerX, centerY, radius, gradientPaint);

            if (spinning) {
                canvas.save();
                canvas.translate(centerX, centerY);
                canvas.rotate(arcAngle);
                canvas.drawBitmap(blowerBitmap, -blowerBitmap.getWidth()/2, -blowerBitmap.getHeight()/2, null);
                canvas.restore();
            } else {
                canvas.drawBitmap(micBitmap, centerX - iconWidth/2, centerY - iconHeight/2, null);
            }

            RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            // Starts at -90 degrees, the top of the circle, and the negative sweep set by
            // sweepAnimator draws it counter-clockwise.
            canvas.drawArc(oval, -90, circleSweep, false, strokePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("dev", " on measure ++++++");

        int newWidth = getMeasuredWidth();
        int newHeight = getMeasuredHeight();

        // Only a changed size recomputes the center. For 300 x 200 with 10 px padding on every
        // side, the content is 280 x 180 and the center is (150, 100).
        if ((newWidth != lastWidth) || (newHeight != lastHeight)) {
            lastWidth = newWidth;
            lastHeight = newHeight;

            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();

            int width = lastWidth - paddingLeft - paddingRight;
            int height = lastHeight - paddingTop - paddingBottom;

            centerX = paddingLeft + width / 2.0f;
            centerY = paddingTop + height / 2.0f;
        }
    }

    /**
     * Rotation of the blower image in degrees, fed by arcAnimator.
     */
    public void setArcAngle(float angle) {
        arcAngle = angle;
        invalidate();
    }

    public void setCircleLength(int length) {
        this.circleLength = length;
        invalidate();
    }

    public void setCircleSweep(float sweep) {
        circleSweep = sweep;
        invalidate();
    }

    public void setWaveScale(float scale) {
        // Also collapses the voice-mode pill to its minimum width by zeroing circleLength.
        wavePhase = 0;
        circleLength = 0;
        this.waveScale = scale;
        invalidate();
    }
}
