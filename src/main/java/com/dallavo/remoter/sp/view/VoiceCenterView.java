/*
 * Draws a voice-input indicator with two states, chosen by whether text is non-empty. In the idle
 * state it draws a shadow, a halo circle and its outline arc, then either a rotating blower over a
 * dark dotted ring or the microphone over a dotted ring masked by a scalable radial gradient. Once
 * showText supplies text, it draws a stretchable pill whose width animates to fit the text, with
 * the microphone at its left end and the text beside it. ObjectAnimators drive the private state
 * through the public setters, and each setter calls invalidate so every frame redraws. onMeasure
 * sets the center and the mask gradient that onDraw relies on.
 */
package com.dallavo.remoter.sp.view;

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
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dallavo.remoter.sp.R;

public class VoiceCenterView extends View {

    private int centerX = 0;
    private int centerY = 0;
    private int haloRadius;
    private static final int haloColor = Color.parseColor("#dd00deff");

    /**
     * Animated from 0 to -360. The negative value makes drawArc run counterclockwise from the top,
     * and it also sets the halo fill alpha.
     */
    private float circleSweep = 0f;
    private Paint strokePaint;
    private Paint fillPaint;

    /**
     * Rotation of the blower in degrees. It runs linearly from 0 to -359 over 1200 ms and repeats
     * once startRotation starts it.
     */
    private float arcAngle = 0f;
    private Bitmap blower;
    private int blowerWidth;
    private int blowerHeight;

    /**
     * Starts at 2.5, the end value of pointsAnimator, so the dotted ring shows its widest mask
     * before any pulse runs.
     */
    private float pointsScale = 2.5f;
    private Bitmap pointsCircle;
    private int pointsCircleWidth;
    private int pointsCircleHeight;

    private Bitmap pointsCircleDark;

    private Bitmap circleShadow;
    private int circleShadowWidth;
    private int circleShadowHeight;

    private Bitmap microphoneIcon;
    private int microphoneWidth;
    private int microphoneHeight;

    private ObjectAnimator sweepAnimator;
    private ObjectAnimator pointsAnimator;
    private ObjectAnimator arcAnimator;
    private ObjectAnimator lengthAnimator;

    private String text = "";
    /**
     * circleLength is the width currently drawn between the pill's end caps, and targetLength is
     * where lengthAnimator is taking it.
     */
    private int circleLength = 0;
    private int targetLength = 0;
    private int maxTextWidth;
    private boolean truncated = false;
    private int textSize;
    private TextPaint textPaint;
    private NinePatchDrawable inputBackground;
    private Layout textLayout;
    private Paint maskPaint;
    private float density;
    private int backgroundWidth;
    private int backgroundHeight;

    public VoiceCenterView(Context context) {
        this(context, null);
    }

    public VoiceCenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceCenterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        density = res.getDisplayMetrics().density;
        pointsCircle = BitmapFactory.decodeResource(res, R.drawable.points_circle);
        pointsCircleWidth = pointsCircle.getWidth();
        pointsCircleHeight = pointsCircle.getHeight();

        pointsCircleDark = BitmapFactory.decodeResource(res, R.drawable.points_circle_dark);

        circleShadow = BitmapFactory.decodeResource(res, R.drawable.circle_shadow);
        circleShadowWidth = circleShadow.getWidth();
        circleShadowHeight = circleShadow.getHeight();

        microphoneIcon = BitmapFactory.decodeResource(res, R.drawable.icon_microphone);
        microphoneWidth = microphoneIcon.getWidth();
        microphoneHeight = microphoneIcon.getHeight();

        haloRadius = (int)(36 * density);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(haloColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1*density);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(haloColor);
        fillPaint.setStyle(Paint.Style.FILL);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        // DST_IN keeps the pixels already in the layer (the dotted ring) weighted by the alpha of
        // what is drawn on top, so the gradient rectangle acts as a mask.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        textSize = (int) (20 * density);

        // ObjectAnimator resolves each property name to a setter, for example "CircleSweep" to
        // setCircleSweep, so the setters at the end of the class receive every frame.
        sweepAnimator = ObjectAnimator.ofFloat(this, "CircleSweep", 0f, -360f).setDuration(700);
        pointsAnimator = ObjectAnimator.ofFloat(this, "PointsScale", 1f, 2.5f).setDuration(300);
        arcAnimator = ObjectAnimator.ofFloat(this, "ArcAngle", 0f, -359f).setDuration(1200);
        arcAnimator.setInterpolator(new LinearInterpolator());

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = density;
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);

        maxTextWidth = (int)(300 * density);

        inputBackground = (NinePatchDrawable) res.getDrawable(R.drawable.bg_voice_input);
        // The same resource is decoded as a plain bitmap only to read its pixel size, which sets
        // the pill's height and how far its end caps extend.
        Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.bg_voice_input);
        backgroundWidth = bmp.getWidth();
        backgroundHeight = bmp.getHeight();

        blower = BitmapFactory.decodeResource(res, R.drawable.blower);
        blowerWidth = blower.getWidth();
        blowerHeight = blower.getHeight();
    }

    /**
     * Clearing text sends onDraw back to the idle branch on the next redraw.
     */
    private void resetState() {
        stopAnimations();
        circleLength = 0;
        targetLength = 0;
        text = "";
    }

    public void startRotation() {
        // The guard keeps a second call from restarting the rotation at angle 0 while it is
        // already spinning.
        if(!arcAnimator.isRunning()) {
            arcAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            arcAnimator.start();
        }
    }

    public void onVolumeChanged(int volume) {
        // Only a volume above 40 starts the pulse from 1 to 2.5. Lower volumes, or calls made
        // while a pulse is running, change nothing.
        if(volume > 40) {
            if(!pointsAnimator.isRunning())
                pointsAnimator.start();
        }
    }

    public void showText(String text) {
        // Empty or null text keeps the previous text, its truncation and width and only stops
        // the animations below.
        if (!TextUtils.isEmpty(text)) {
            this.text = text;
            truncated = false;

            // The pill must hold the text plus the icon. For example, text measuring 200 px with a
            // 48 px icon gives 248.
            targetLength = (int) (textPaint.measureText(this.text, 0, this.text.length()) + microphoneWidth);

            // Text wider than 300dp (including the icon) is laid out on one line, wide enough for
            // all of it, and ellipsized at the end to the room beside the icon. targetLength then
            // becomes that room plus the icon, which is exactly maxTextWidth.
            if (targetLength > maxTextWidth) {
                textLayout = new StaticLayout(
                        this.text, 0, this.text.length(), textPaint, targetLength,
                        Layout.Alignment.ALIGN_NORMAL, 0f, 0f, false, TextUtils.TruncateAt.END, maxTextWidth - microphoneWidth);
                targetLength = textLayout.getEllipsizedWidth() + microphoneWidth;
                truncated = true;
            }
            // Cancelling leaves circleLength at its current value, and the new animation starts
            // from that value, so the pill resizes smoothly from wherever it stopped.
            if (lengthAnimator != null)
                lengthAnimator.cancel();
            lengthAnimator = ObjectAnimator.ofInt(this, "CirCleLength",
                    new int[]{circleLength, targetLength}).setDuration(300);
            lengthAnimator.start();
        }
        // This runs whether or not text was given, ending the rotation and any volume pulse.
        stopAnimations();
    }

    public void startSweep() {
        resetState();
        // The arc grows to a full circle over 700 ms while the halo fades in.
        sweepAnimator.start();
    }

    public void stopAnimations() {
        // end() jumps the rotation to its final angle and stops it, so arcAnimator.isRunning()
        // turns false and onDraw leaves the blower branch.
        arcAnimator.end();
        if (pointsAnimator.isRunning())
            pointsAnimator.end();
    }

    public void stopLengthAnimation() {
        if (lengthAnimator != null && lengthAnimator.isRunning())
            lengthAnimator.end();
        // The width is zeroed without invalidate, so the pill only collapses at the next redraw.
        circleLength = 0;
        targetLength = 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Only non-empty text, which is set only by showText, chooses the pill branch.
        if (!TextUtils.isEmpty(text)) {
            // draw input background.
            inputBackground.setBounds(new Rect(
                    centerX-circleLength/2 - backgroundWidth*4/9,
                    centerY-backgroundHeight/2,
                    centerX+circleLength/2 + backgroundWidth*4/9,
                    centerY+backgroundHeight/2));
            inputBackground.draw(canvas);
            // draw microphone icon.
            canvas.drawBitmap(microphoneIcon, centerX - circleLength/2 - microphoneWidth/2,
                    centerY - microphoneHeight/2, null);
            strokePaint.setAlpha(255);
            //draw text.
            if (!lengthAnimator.isRunning()) {
                if (truncated) {
                    canvas.drawText(textLayout.getText().toString(),
                            centerX - circleLength/2 + microphoneWidth,
                            centerY + textSize/3f, textPaint);
                } else {
                    canvas.drawText(text,
                            centerX - circleLength/2 + microphoneWidth,
                            centerY + textSize/3f, textPaint);
                }
            }
        } else {
            canvas.drawBitmap(circleShadow, centerX - circleShadowWidth/2, 0, null);
            // The cast happens before the multiply, so a sweep of -180 gives 180 × 255 / 360 =
            // 127, and -360 gives a fully opaque 255.
            int haloAlpha = (int)(-circleSweep)*255/360;
            fillPaint.setAlpha(haloAlpha);
            if (TextUtils.isEmpty(text)) {
                canvas.drawCircle(centerX, centerY, haloRadius, fillPaint);
            }
            strokePaint.setAlpha(255);
            // The arc starts at -90 degrees, the top. A negative sweep draws it counterclockwise,
            // and a sweep of 0 draws nothing.
            canvas.drawArc(new RectF(centerX - haloRadius, centerY - haloRadius, centerX + haloRadius,
                    centerY + haloRadius), -90f, circleSweep, false, strokePaint);
            if (arcAnimator.isRunning()) {
                // While the rotation runs, the dark ring and the spinning blower replace the
                // microphone.
                canvas.drawBitmap(pointsCircleDark, centerX - pointsCircleWidth / 2, centerY - pointsCircleHeight / 2, null);
                canvas.save();
                canvas.translate(centerX, centerY);
                canvas.rotate(arcAngle);
                canvas.drawBitmap(blower, -blowerWidth / 2, -blowerHeight / 2, null);
                canvas.restore();
            } else if (TextUtils.isEmpty(text)) {
                canvas.drawBitmap(microphoneIcon, centerX - circleLength/2 - microphoneWidth/2,
                        centerY - microphoneHeight/2, null);
                // mask the points circle with the radial gradient, scaled about the center
                int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null , Canvas.ALL_SAVE_FLAG);
                canvas.drawBitmap(pointsCircle, centerX - pointsCircleWidth / 2, centerY - pointsCircleHeight / 2, null);
                // The scale affects only the mask rectangle, so the gradient's radius grows with
                // pointsScale. For example, a 250 px shadow gives a radius of 50, which becomes
                // 125 at 2.5.
                canvas.scale(pointsScale, pointsScale, centerX, centerY);
                canvas.drawRect(centerX - circleShadowWidth / 2, 0, centerX + circleShadowWidth / 2, circleShadowHeight, maskPaint);
                // Restoring composites the masked ring onto the canvas and drops the scale.
                canvas.restoreToCount(sc);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The center and gradient are recomputed only when the size just measured has changed.
        if (width != centerX*2 || height != centerY*2) {
            centerX = getMeasuredWidth() / 2;
            centerY = getMeasuredHeight() / 2;
            Log.d("voicedebug", "new RadialGradient");
            int holoBlue = getResources().getColor(android.R.color.holo_blue_light);
            // The gradient stays holo blue out to 65% of its radius, passes through white at 85%,
            // and returns to holo blue at the edge. CLAMP extends the edge color beyond the
            // radius.
            RadialGradient radialGradient = new RadialGradient(centerX, centerY,
                    circleShadowWidth/5,
                    new int[] {holoBlue, holoBlue, Color.WHITE, holoBlue},
                    new float[]{0f, 0.65f, 0.85f, 1f},
                    Shader.TileMode.CLAMP);
            maskPaint.setShader(radialGradient);
        }
    }

    public void setArcAngle(float arcAngle) {
        // Each setter stores the value and invalidates, so every animator frame triggers onDraw.
        this.arcAngle = arcAngle;
        invalidate();
    }

    public void setCirCleLength(int length) {
        this.circleLength = length;
        invalidate();
    }

    public void setCircleSweep(float circleSweep) {
        this.circleSweep = circleSweep;
        invalidate();
    }

    public void setPointsScale(float scale) {
        this.pointsScale = scale;
        invalidate();
    }
}
