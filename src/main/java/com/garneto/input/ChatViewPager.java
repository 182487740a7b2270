/*
 * A plain ViewPager subclass whose two constructors only pass through; ChatLayout uses it as the
 * emoticon popup's page container.
 */
package com.garneto.input;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ChatViewPager extends ViewPager  {

	public ChatViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatViewPager(Context context) {
		super(context);
	}
}
