/*
 * Shows a preference row with an icon taken from a custom styled attribute or set in code. The
 * constructor reads the drawable once from XML, and onBindView copies it into the layout's icon
 * view each time the row is bound, so setIcon only stores the new drawable and asks for a rebind.
 */
package com.cyrero.ioslock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class IconPreferenceScreen extends Preference {

	private Drawable icon;
	
	public IconPreferenceScreen(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconPreferenceScreen(
			Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	    setLayoutResource(R.layout.preference_icon);
	    TypedArray attributes = context.obtainStyledAttributes(attrs, 
    											  R.styleable.IconPreferenceScreen,
    											  defStyle,
    											  0); 
	    // Null when the XML leaves the icon attribute unset.
	    this.icon = attributes.getDrawable(R.styleable.IconPreferenceScreen_icon);
	    attributes.recycle();

	}

	@Override
	public void onBindView (View view){
		super.onBindView(view);
		View imageView = view.findViewById(R.id.icon);
		
		if (imageView != null && this.icon != null){
			((ImageView)imageView).setImageDrawable(icon);
		}
	}
	
	@Override
	public void setIcon (Drawable icon){
		// Notifies only on a real change, either from an icon to null or to a drawable not equal
		// to the current one; setting the same icon twice does nothing.
		if (icon == null && this.icon != null || icon != null && !icon.equals(this.icon)){
			this.icon = icon;
			notifyChanged();
		}
	}
	
	@Override
	public Drawable getIcon(){
		return icon;
	}
}
