package com.dorterix.apps;

import android.content.res.Resources;
import android.widget.ImageView;

/** Puts a drawable resource into an image view. */
final class ImageLoader {

	private ImageLoader() {
	}

	static void loadImage(ImageView view, Resources resources, int resId) {
		// An unknown id throws Resources.NotFoundException.
		view.setImageDrawable(resources.getDrawable(resId));
	}
}
