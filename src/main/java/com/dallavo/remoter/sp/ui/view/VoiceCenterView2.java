/*
 * Draws a voice-assistant animation driven by a state field: idle draws nothing, expanding and
 * collapsing step frameIndex through pointsKeyframes to draw a growing or shrinking lens shape,
 * and expanded draws a shadow, a filled circle, a microphone icon and a dot-ring bitmap masked by
 * a radial gradient. Each animated frame calls invalidate from onDraw to request the next one.
 * pointsAnimator drives setPointsScale, which enlarges the mask about the centre. onMeasure
 * recomputes the centre and rebuilds the mask gradient when the size changes.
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
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.dallavo.remoter.sp.R;

/**
 * 语音助手动画
 */
public class VoiceCenterView2 extends View {
	private static final int ringColor = Color.parseColor("#dd00deff");
	private Bitmap pointsBitmap;
	private int pointsWidth;
	private int pointsHeight;
	/**
	 * Starts at 2.5, the animator's end value, so the expanded frame is fully scaled before the
	 * animator runs.
	 */
	private float pointsScale = 2.5f;
	private ObjectAnimator pointsAnimator;

	private Bitmap shadowBitmap;
	private int shadowWidth;
	private int shadowHeight;

	private Bitmap micBitmap;
	private int micWidth;
	private int micHeight;

	private float density;
	/**
	 * radius is 36dp, e.g. 108 px at density 3; innerRadius below is 20dp.
	 */
	private int radius;
	private int innerRadius;
	private int centerX = 0;
	private int centerY = 0;
	private int iconOffsetX = 0;
	private Paint strokePaint;
	private Paint fillPaint;
	private Paint maskPaint;
	private Paint paint;

	private int state;
	private int STATE_IDLE = 0;
	private int STATE_EXPANDING = 1;
	private int STATE_EXPANDED = 2;
	private int STATE_COLLAPSING = 3;
	/**
	 * Index into pointsKeyframes, from 0 to 18, moved one step per drawn frame.
	 */
	private int frameIndex;

	/**
	 * There are 19 rows, each giving the lens width and height in pixels for one frame; these
	 * values are not scaled by density.
	 */
	private float[][] pointsKeyframes ={
		{0, 0},
		{144, 3},
		{393, 3},
		{627, 3},
		{714, 3},
		{714, 3},
		{714, 3},
		{714, 3},
		{714, 3},
		{696, 4},
		{698, 13},
		{533, 19},
		{466, 27},
		{400, 36},
		{339, 55},
		{270, 81},
		{200, 105},
		{139, 127},
		{127, 127}
	};

	public VoiceCenterView2(Context context) {
		this(context, null);
	}

	public VoiceCenterView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VoiceCenterView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = getResources();
		density = res.getDisplayMetrics().density;

		/*波纹*/
		pointsBitmap = BitmapFactory.decodeResource(res, R.drawable.points_circle);
		pointsWidth = pointsBitmap.getWidth();
		pointsHeight = pointsBitmap.getHeight();

		/*圆形阴影*/
		shadowBitmap = BitmapFactory.decodeResource(res, R.drawable.circle_shadow);
		shadowWidth = shadowBitmap.getWidth();
		shadowHeight = shadowBitmap.getHeight();

		/*麦克风*/
		micBitmap = BitmapFactory.decodeResource(res, R.drawable.icon_microphone);
		micWidth = micBitmap.getWidth();
		micHeight = micBitmap.getHeight();

		/*圆形半径*/
		radius = (int)(18 * 2 * density);

		/*画笔*/
		paint = new Paint();
		paint.setColor(ringColor);
		paint.setAntiAlias(true);

		/*圆环画笔*/
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(ringColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1 * density);

		/*填充画笔*/
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(ringColor);
		fillPaint.setStyle(Paint.Style.FILL);

		/*遮罩画笔*/
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		// DST_IN keeps the layer's existing pixels only where the mask is drawn, weighted by the
		// mask's alpha.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		/*内容半径*/
		innerRadius = (int)(20 * density);

		// ObjectAnimator resolves the property name "PointsScale" to setPointsScale and animates
		// it from 1.0 to 2.5 over 300 ms.
		pointsAnimator = ObjectAnimator.ofFloat(this, "PointsScale", 1.0f, 2.5f).setDuration(300);
	}

	public void setPointsScale(float scale) {
		pointsScale = scale;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// The centre is half the size just measured. The gradient is rebuilt only when that size
		// changes.
		if (width == centerX * 2 && height == centerY * 2) {
			return;
		}

		centerX = width / 2;
		centerY = height / 2;

		int holoBlue = getResources().getColor(android.R.color.holo_blue_light);
		// The radius is shadowWidth/5, with holo blue up to 65%, white at 85% and holo blue at the
		// edge. CLAMP repeats the edge colour beyond the radius.
		RadialGradient radialGradient = new RadialGradient(centerX, centerY,
			shadowWidth / 5,
			new int[] {holoBlue, holoBlue, Color.WHITE, holoBlue},
			new float[] {0, 0.65f, 0.85f, 1},
			Shader.TileMode.CLAMP);
		maskPaint.setShader(radialGradient);
	}

	private void drawPointsFrame(Canvas canvas, int frameIndex) {
		float pw = pointsKeyframes[frameIndex][0];
		float ph = pointsKeyframes[frameIndex][1];

		// Alpha rises linearly with the frame: frame 0 gives 0 (invisible), and frame 18 gives
		// 18*255/19 = 241.
		int alpha = frameIndex * 255 / pointsKeyframes.length;
		paint.setAlpha(alpha);

		/*上弧*/
		Path path = new Path();
		path.moveTo(centerX - pw / 2, centerY);
		// A quadratic curve reaches halfway to its control point, so each arc bulges ph/4 from the
		// centre line. The default fill style closes and fills each half.
		path.quadTo(centerX, centerY - ph / 2, centerX + pw / 2, centerY);
		canvas.drawPath(path, paint);

		/*下弧*/
		path.reset();
		path.moveTo(centerX - pw / 2, centerY);
		path.quadTo(centerX, centerY + ph / 2, centerX + pw / 2, centerY);
		canvas.drawPath(path, paint);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (state == STATE_EXPANDING) { /*波纹逐渐展开过程*/
			drawPointsFrame(canvas, frameIndex);
			// Invalidating inside onDraw schedules the next frame. On the last keyframe the state
			// flips, so the next draw renders the expanded view.
			invalidate();
			if (frameIndex == pointsKeyframes.length -1) { /*动画结束*/
				state = STATE_EXPANDED;
			} else {
				frameIndex++;
			}

		} else if (state == STATE_COLLAPSING) { /*波纹逐渐闭合过程*/
			drawPointsFrame(canvas, frameIndex);
			invalidate();
			// Collapsing replays the keyframes backwards to 0 and then returns to idle, which
			// draws nothing.
			if (frameIndex == 0) { /*动画结束*/
				state = STATE_IDLE;
			} else {
				frameIndex--;
			}

		} else if (state == STATE_EXPANDED) {
			/*绘制阴影*/
			canvas.drawBitmap(shadowBitmap, centerX - shadowWidth / 2, 0, null);

			/*绘制背景圆*/
			canvas.drawCircle(centerX, centerY, radius, fillPaint);

			/*绘制麦克风*/
			canvas.drawBitmap(micBitmap,
				centerX - iconOffsetX / 2 - micWidth / 2,
				centerY - micHeight / 2,
				null);

			/*在独立图层中用缩放后的遮罩裁剪波纹*/
			int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

			/*绘制波纹*/
			canvas.drawBitmap(pointsBitmap,
				centerX - pointsWidth / 2,
				centerY - pointsHeight / 2,
				null);

			/*缩放画布*/
			canvas.scale(pointsScale, pointsScale, centerX, centerY);

			/*绘制遮罩*/
			canvas.drawRect(centerX - shadowWidth / 2, 0, centerX + shadowWidth / 2, shadowHeight, maskPaint);
			// Compositing the layer back also undoes the scale for later drawing.
			canvas.restoreToCount(count);
		}
	}
}
