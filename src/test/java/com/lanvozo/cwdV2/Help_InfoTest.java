/*
 * Checks Help_Info's outbound links. The first URLSpan of each linked TextView, and each of the
 * three buttons, must start an ACTION_VIEW intent for its page, and the back button must finish
 * the screen.
 */
package com.lanvozo.cwdV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Help_InfoTest {

	static String viewed(Help_Info info) {
		// Takes the next started activity off Robolectric's queue, so each call checks exactly one
		// click.
		Intent i = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	@Test
	public void eachLinkAndButtonOpensItsPage() throws Exception {
		Help_Info info = Robolectric.buildActivity(Help_Info.class).setup().get();
		int[] links = { R.id.quickStart, R.id.faq, R.id.Support_And_Warranty, R.id.NYRIUS_COM, R.id.Sales_Assistance };
		String[] pages = { "https://example.com/quickstart", "https://example.com/faq", "https://example.com/support",
				"https://example.com", "tel:15555550100" };
		for (int k = 0; k < links.length; k++) {
			TextView link = (TextView) info.findViewById(links[k]);
			URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
			// Only the first span of each text is clicked.
			spans[0].onClick(link);
			// Dashes are removed before comparing, so a page or number written with separators
			// still matches.
			assertEquals(pages[k], viewed(info).replace("-", ""));
		}
		info.findViewById(R.id.facebook).performClick();
		assertTrue(viewed(info).contains("facebook.com"));
		info.findViewById(R.id.twitter).performClick();
		assertTrue(viewed(info).contains("twitter.com"));
		info.findViewById(R.id.subscribe).performClick();
		assertTrue(viewed(info).contains("forms."));
		info.backButton.performClick();
		assertTrue(info.isFinishing());
	}
}
