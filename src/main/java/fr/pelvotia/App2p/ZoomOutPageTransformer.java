package fr.pelvotia.App2p;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pager animation: a page shrinks and fades as it moves out of the screen.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	// position is -1 for the page just left of the screen, 0 in the middle, 1 just right.
	@Override
	public void transformPage(View view, float position) {
		if (position < -1 || position > 1) {
			view.setAlpha(0);
			return;
		}
		float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
		float vertMargin = view.getHeight() * (1 - scaleFactor) / 2;
		float horzMargin = view.getWidth() * (1 - scaleFactor) / 2;
		if (position < 0) view.setTranslationX(horzMargin - vertMargin / 2);
		else view.setTranslationX(-horzMargin + vertMargin / 2);
		view.setScaleX(scaleFactor);
		view.setScaleY(scaleFactor);
		view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	}
}
