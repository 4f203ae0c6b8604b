package com.beltenex.allergy.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView whose font can be switched to a font file from the assets. Each file is read once
 * and kept for later calls.
 */
public class TypefacedTextView extends TextView {

	private static final Map<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	public TypefacedTextView(Context context) {
		super(context);
	}

	public TypefacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param fontName path of the font file inside the assets, e.g. "fonts/Roboto-Bold.ttf"
	 */
	public void updateFont(String fontName) {
		Typeface typeface = sTypefaces.get(fontName);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(getContext().getAssets(), fontName);
			sTypefaces.put(fontName, typeface);
		}
		setTypeface(typeface);
	}
}
