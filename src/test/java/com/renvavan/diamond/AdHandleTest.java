/*
 * Robolectric tests of AdHandle on a real activity. Adding the ad must put the game view and the
 * ad into one RelativeLayout that becomes the activity's content, aligned by the chosen rule.
 * Showing, hiding and disposing take effect only once the main looper runs.
 */
package com.renvavan.diamond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdHandleTest {
	private Activity activity;
	private View gameView;
	private AdView adView;
	private RelativeLayout layout;
	private AdHandle ads;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		gameView = new View(activity);
		adView = AdHandle.createAdView(activity, new AdSize(), "publisher", "device");
		layout = new RelativeLayout(activity);
		// The first parameters align to the top and the second to the bottom; the tests check each
		// rule after the matching add call.
		ads = new AdHandle(activity, gameView, adView, layout,
				AdHandle.getAdParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_TOP),
				AdHandle.getAdParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_BOTTOM));
	}

	@Test
	public void placesAdOverGameViewAtBottomThenTop() {
		ads.addAdToBottom();
		assertLaidOut(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ads.addAdToTop();
		assertLaidOut(RelativeLayout.ALIGN_PARENT_TOP);
	}

	private void assertLaidOut(int rule) {
		// Exactly two children after each add, so a second add moves the ad rather than stacking a
		// second copy.
		assertEquals(2, layout.getChildCount());
		assertSame(gameView, layout.getChildAt(0));
		assertSame(adView, layout.getChildAt(1));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRule(rule));
		assertSame(layout, activity.<ViewGroup>findViewById(android.R.id.content).getChildAt(0));
	}

	@Test
	public void hidesShowsAndRemovesAdOnHandlerThread() {
		ads.addAdToBottom();
		// showAds posts its change instead of applying it, so visibility stays unchanged until the
		// main looper is idled.
		ads.showAds(false);
		assertEquals(View.VISIBLE, adView.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, adView.getVisibility());

		ads.showAds(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, adView.getVisibility());

		ads.dispose();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(adView.getParent());
		// dispose removes only the ad; the game view stays as the single child.
		assertEquals(1, layout.getChildCount());
	}
}
