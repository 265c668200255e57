/*
 * Wraps the support ViewPager with a switch that, when off, makes it neither handle nor intercept
 * touch, so swipes stop changing pages while calls such as setCurrentItem still move it.
 */
package com.cyrero.ioslock;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public CustomViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    return this.pagingEnabled ? super.onTouchEvent(ev) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return this.pagingEnabled ? super.onInterceptTouchEvent(ev) : false;
	}

	public void setPagingEnabled(boolean b) {
		this.pagingEnabled = b;
	}
}
