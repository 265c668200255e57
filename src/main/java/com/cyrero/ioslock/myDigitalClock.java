package com.cyrero.ioslock;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The lock face clock: hours and minutes in the system's 12- or 24-hour setting, updated at each
 * minute while attached to its window.
 */
public class myDigitalClock extends TextView {

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			long now = System.currentTimeMillis();
			setText(DateFormat.format(DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "h:mm", now));
			postDelayed(this, DateUtils.MINUTE_IN_MILLIS - now % DateUtils.MINUTE_IN_MILLIS);
		}
	};

	public myDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ticker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(ticker);
		super.onDetachedFromWindow();
	}
}
