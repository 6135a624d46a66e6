/*
 * Shows one drawable full screen: an ImageView built in code becomes the whole content, with its
 * resource id read from the "image" extra, or 0 when the extra is absent.
 */
package com.bratavan.app.english_abc_quiz;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the drawable whose resource id comes in the "image" extra.
 */
public class ImageViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setImageResource(getIntent().getIntExtra("image", 0));
		setContentView(image);
	}
}
