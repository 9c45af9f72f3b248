/*
 * Draws a block of samples as green bars, one per sample, each as tall as that sample's absolute
 * value allows. Each setSamples call replaces the block and redraws the view.
 */
package com.dralatro.livevoicechanger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerViewSpectrum extends View {

	private short[] samples;
	private Paint paint = new Paint();

	public VisualizerViewSpectrum(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GREEN);
	}

	public void setSamples(short[] samples) {
		this.samples = samples;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (samples == null) {
			return;
		}
		float width = (float) getWidth() / samples.length;
		for (int k = 0; k < samples.length; k++) {
			// Full scale 32768 fills the view's height; for example, a sample of -16384 in a
			// 200-pixel-high view draws a 100-pixel bar.
			float height = Math.abs(samples[k]) * getHeight() / 32768f;
			canvas.drawRect(k * width, getHeight() - height, (k + 1) * width - 1, getHeight(), paint);
		}
	}
}
