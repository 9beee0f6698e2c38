/*
 * Draws five shapes in a row and pulses their sizes with one looping animator per shape, in four
 * modes: circles at start and after a search, and bars while voice is heard and while searching.
 * Each public anim* call first runs a reset method that sets the mode code, value range, duration,
 * per-shape start delays and corner radius. onCreateAnimators reads those fields, and each
 * animator writes its shape's entry in mShapeScales and requests a redraw. The mode code alone
 * decides whether draw paints circles or vertical bars.
 */
package com.dallavo.remoter.sp.ui.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

public class LineScalePulseOutIndicator extends Indicator {

    private static final int CODE_START_ANIM_INIT = 0;
    private static final int CODE_START_ANIM_VOICE = 1;
    private static final int CODE_START_ANIM_SEARCHING = 2;
    private static final int CODE_START_ANIM_SEARCH_COMPLETE = 3;

    /**
     * Current scale of each of the five shapes, left to right; the animator listeners write it and
     * draw reads it, so its length must match the loop count of 5 in both.
     */
    private float[] mShapeScales = {1f, 1f, 1f, 1f, 1f};
    private static final float SCALE = 1f;

    /**
     * Start delays per shape in milliseconds: the middle shape starts first and each outer pair
     * follows 250 ms later, so the pulse spreads outward; delaySearch instead runs left to right
     * in 100 ms steps.
     */
    long[] delayNormal = {500, 250, 0, 250, 500};
    long[] delaysCircle = {500, 250, 0, 250, 500};
    long[] delaySearch = {0, 100, 200, 300, 400};
    long[] delaySearchComplete = {0,0,0,0,0};


    private int mAnimCode;
    private float[] mAnimFloat;
    private int mDuration;
    private long[] mDelays;
    private int mRepeat;
    private float mRoundRectRadius;

    boolean mStartVoiceAnim = false;

    public LineScalePulseOutIndicator() {
        super();
        resetAnimInit();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The slot is an eleventh of the width, and shape i is centred at 2*slot*(i+1) - slot/2,
        // so a width of 110 (slot 10) puts the centres at 15, 35, 55, 75 and 95; all shapes sit
        // 120 below the vertical middle.
        float translateX = getWidth() / 11;
        float translateY = getHeight() / 2;

        for (int i = 0; i < 5; i++) {
            canvas.save();

            switch (mAnimCode) {
                case CODE_START_ANIM_INIT:
                case CODE_START_ANIM_SEARCH_COMPLETE:
                    canvas.translate(2 * translateX * (i + 1) - translateX / 2, translateY + 120);
                    // Circles scale on both axes about their own centre because the canvas was
                    // translated there first; save and restore keep each shape's transform out of
                    // the next one.
                    canvas.scale(mShapeScales[i], mShapeScales[i]);
                    canvas.drawCircle(0, 0, translateX / 2, paint);
                    break;
                case CODE_START_ANIM_VOICE:
                case CODE_START_ANIM_SEARCHING:
                    canvas.translate(2 * translateX * (i + 1) - translateX / 2, translateY + 120);
                    // Bars scale only vertically, so the animated value changes their height (0.8
                    // of the view height at scale 1) but never their one-slot width.
                    canvas.scale(1, mShapeScales[i]);
                    canvas.drawRoundRect(new RectF(-translateX / 2, -getHeight() / 2.5f,
                                    translateX / 2, getHeight() / 2.5f), mRoundRectRadius,
                            mRoundRectRadius, paint);
                    break;
            }

            canvas.restore();

        }

    }

    private void resetAnimInit() {
        mAnimCode = CODE_START_ANIM_INIT;
        mAnimFloat = new float[]{0.7f, 1.4f, 0.7f};
        mDuration = 600;
        mDelays = delaysCircle;
        // Every mode repeats infinitely, so it loops until stopped.
        mRepeat = ValueAnimator.INFINITE;
        // Integer arithmetic before the float store: a smaller side of 68 gives (68 - 8) / 6 = 10,
        // and 70 also gives 10.
        mRoundRectRadius = (Math.min(getWidth(), getHeight()) - 8) / 6;
        // Clearing the flag lets the next animVoice call start the animators again.
        mStartVoiceAnim = false;
    }

    private void resetAnimVoice(int volume) {
        mAnimCode = CODE_START_ANIM_VOICE;
        mAnimFloat = new float[]{0.9f, 0.3f, 0.9f};
        mDuration = 900;
        mDelays = delayNormal;
        mRepeat = ValueAnimator.INFINITE;
        mRoundRectRadius = 5;
    }

    private void resetAnimSearch() {
        mAnimCode = CODE_START_ANIM_SEARCHING;
        mAnimFloat = new float[] {1f, 0.3f};
        mDuration = 500;
        mDelays = delaySearch;
        mRepeat = ValueAnimator.INFINITE;
        mRoundRectRadius = 5;
    }

    private void resetAnimSearchComplete() {
        mAnimCode = CODE_START_ANIM_SEARCH_COMPLETE;
        mAnimFloat = new float[] {0.5f, 1f, 0.5f};
        mDuration = 1500;
        mDelays = delaysCircle;
        mRepeat = ValueAnimator.INFINITE;
        mRoundRectRadius = (Math.min(getWidth(), getHeight()) - 8) / 6;
        mStartVoiceAnim = false;
    }


    private void resetAnimForNormal() {

    }

    private void resetAnimForInit() {

    }


    private void resetAnimForEFS() {

    }

    private void resetAnimForSC() {

    }

    private void resetAnimForPE() {

    }

    private void resetAnimForNE() {

    }

    private void resetAnimForFS() {

    }

    private void resetAnimForFR() {

    }

    private void resetAnimForFF() {

    }

    private void resetAnimForSN() {

    }

    private void resetAnimSearchNull() {

    }

    private void resetAnimForTV() {

    }

    private void resetAnimForVI() {

    }

    private void resetAnimForVD() {

    }

    private void resetAnimForPause() {

    }

    private void resetAnimForPlay() {

    }

    private void resetAnimForSearching() {

    }


    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            final int index = i;

            // Values run through mAnimFloat in order; for INIT that is 0.7 up to 1.4 and back to
            // 0.7, so each cycle ends where it began and the repeats join without a jump.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(mAnimFloat);
            scaleAnim.setDuration(mDuration);
            scaleAnim.setRepeatCount(mRepeat);
            scaleAnim.setStartDelay(mDelays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // index is a final copy of the loop counter, so each listener updates only its
                    // own shape.
                    mShapeScales[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }

    @Override
    public void animStart() {
        resetAnimInit();
        start();
    }

    @Override
    public void animVoice(int volume) {
        resetAnimVoice(volume);
        // animVoice can arrive for every volume reading; only the first call after the flag is
        // cleared starts the animators, and later calls just re-apply the voice settings.
        // resetAnimSearch does not clear the flag.
        if (!mStartVoiceAnim) {
            start();
            mStartVoiceAnim = true;
        }
    }

    @Override
    public void animSearch() {
        resetAnimSearch();
        // Search and search-complete call start on every invocation, unlike animVoice.
        start();
    }

    @Override
    public void animSearchComplete() {
        resetAnimSearchComplete();
        start();
    }
}
