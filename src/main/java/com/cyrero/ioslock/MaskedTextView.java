/*
 * Draws one line of centred text with a gradient shine that slides sideways while animating. Each
 * onDraw adds 5 pixels to the offset. When animating, it shifts the gradient by that offset and
 * invalidates itself, so it redraws continuously until setStart(false). Text size, baseline and
 * typeface come from LockScreenFragment's static fields and are read again on every draw.
 */
package com.cyrero.ioslock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class MaskedTextView extends View {
	private float offset = 0;
	private String text = "slide to unlock";
	private boolean animating = false;
	private Paint paint;
	
	public MaskedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	private void initPaint() {
		this.paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		
		// The gradient spans 200 pixels and mirrors, so it repeats every 400. It stays at the same
		// faint white up to 60% and ramps to fully opaque white by the end, which is the moving
		// highlight.
		LinearGradient gradient = new LinearGradient(0, 0, 200, 0, new int[]{Color.argb(100, 255, 255, 255), Color.argb(100, 255, 255, 255),
				Color.argb(100, 255, 255, 255), Color.argb(255, 255, 255, 255)}, 
				new float[]{0, .3f, .6f, 1}, Shader.TileMode.MIRROR);
		
		paint.setShader(gradient);
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setStart(boolean s) {
		this.animating = s;
		this.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		this.offset += 5;
		Matrix m = new Matrix();
		if (this.animating) {
			m.setTranslate(offset, 0);
			this.invalidate();
		} else {
			m.setTranslate(0, 0);
		}
		// The baseline sits one font size above the bottom of the panel height.
		int textSize = LockScreenFragment.fontSize;
		int baseline = LockScreenFragment.panelHeight - textSize;
		paint.getShader().setLocalMatrix(m);
		paint.setTextSize(textSize);
		paint.setTypeface(LockScreenFragment.metroFont);
		float textWidth = (int) paint.measureText(text);
		canvas.drawText(text, (canvas.getWidth()/2 - (textWidth/2)), baseline, paint);
	}
}
