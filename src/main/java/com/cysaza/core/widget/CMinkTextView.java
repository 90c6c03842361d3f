/*
 * A TextView that paints an optional drawable, stretched across its whole area, beneath its text.
 */
package com.cysaza.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class CMinkTextView extends TextView {
	Drawable				m_Drawable				= null;

	public CMinkTextView(Context context) {
		super(context);
	}
	
	public void setDrawable(Drawable	 _Drawable) {
		m_Drawable				= _Drawable;
	}
	
	protected void onDraw(Canvas canvas) {
	 	if(m_Drawable != null) {
	 		// Drawing before super.onDraw keeps the text on top, and resetting the bounds on each
	 		// draw makes the drawable follow size changes.
	 		m_Drawable.setBounds(0, 0, getWidth(), getHeight());
	 		m_Drawable.draw(canvas);
	 	}
	     super.onDraw(canvas);
	}	
}
