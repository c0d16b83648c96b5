package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReducedLineSpacingTextViewTest {

	private static ReducedLineSpacingTextView measured(String text, int width) {
		ReducedLineSpacingTextView view = new ReducedLineSpacingTextView(RuntimeEnvironment.getApplication());
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
		view.setText(text);
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view;
	}

	// Robolectric's legacy graphics measure text by its length whatever the size: the 20-letter word
	// fits a width above 20 and shrinks the text down to the search's lowest size below it.
	@Test
	public void shrinksWhenTheLongestWordIsWiderThanTheView() {
		float size = measured("a protectionstatistics b", 19).getTextSize();
		assertTrue(size >= 2 && size < 3.5f);
	}

	@Test
	public void measuresOnlyTheLongestWord() {
		assertEquals(40f, measured("a protectionstatistics b", 21).getTextSize(), 0f);
	}
}
