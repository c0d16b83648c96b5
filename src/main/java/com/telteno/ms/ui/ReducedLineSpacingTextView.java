/*
 * A TextView whose size is adjusted from several layout callbacks. Width is handled by measuring
 * the longest word, cached in cachedText until the text changes, and binary-searching a pixel size
 * at which it fits; height is handled in onPreDraw by stepping the size down 3 pixels per draw
 * pass. onMeasure also pads the measured height when the line height is below the font's own
 * spacing.
 */
package com.telteno.ms.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size until the longest word fits the width
 * and the laid out text fits the height.
 */
public class ReducedLineSpacingTextView extends TextView {

	private final String TAG = "ReducedLineSpacingTextView";

	private final String fontAssetPath = "fonts/fsecuresans-bold-webfont.ttf";
	/**
	 * The binary search stops once its bounds are within 1.5 pixels.
	 */
	private final float textSizeTolerance = 1.5f;
	
	private Paint measurePaint = new Paint();
	private String cachedText;

	/**
	 * Set by setSingleLine; in single-line mode the whole text, not one word, has to fit the
	 * width.
	 */
	private boolean singleLine;

	public ReducedLineSpacingTextView(Context context) {
		super(context);
	}

	public ReducedLineSpacingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReducedLineSpacingTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int width = getMeasuredWidth();
		if (needsShrink(width)) {
			shrinkTextToFit(width);
		}

		// Positive when the line height is smaller than the font's own line spacing; that gap is
		// added so the measured height leaves room for the full glyphs.
		int measurementAdj = getPaint().getFontMetricsInt(null) - getLineHeight();
		
		if (measurementAdj > 0) {
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + measurementAdj);
		}
	}
	
	private void shrinkTextToFit(int width) {
		String textSample = getLongestWord();

		width -= (getPaddingLeft() + getPaddingRight());

		measurePaint.set(getPaint());
		
		// The search range runs from 2 px up to nearly twice the current size, so the text may
		// grow as well as shrink: size 20 gives bounds 2 and 38 and a first probe of 20.
		float sizeUpperBoundary = 2 * measurePaint.getTextSize() - 2;
		float sizeLowerBoundary = 2;

		// binary search for the largest size at which the sample still fits
		while (sizeUpperBoundary - sizeLowerBoundary > textSizeTolerance) {
			float targetSize = (sizeUpperBoundary + sizeLowerBoundary) / 2;
			measurePaint.setTextSize(targetSize);

			float measureTextWidth = measurePaint.measureText(textSample);

			if (measureTextWidth >= width) {
				sizeUpperBoundary = targetSize;
			} else {
				sizeLowerBoundary = targetSize;
			}
        }

		// The lower bound is the last probed size whose width was below the limit, or 2 px if no
		// probe fit.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLowerBoundary);
	}
	
	private boolean needsShrink(int width) {
		width -= getPaddingLeft() + getPaddingRight();

		if (width <= 0) {
			return false;
		}

		if (getText() == null) {
			return false;
		}

		String textSample = getLongestWord();
		float measureTextWidth = getPaint().measureText(textSample);

		return (measureTextWidth > width);
	}

	@Override
	public boolean onPreDraw() {

		boolean doDraw = super.onPreDraw();

		if (doDraw) {

			int viewHeight = getHeight() - getPaddingBottom() - getPaddingTop();
			boolean needsShrinkVert = (viewHeight > 0 && getText() != null && getLayout() != null && getLayout()
					.getHeight() > viewHeight);

			if (needsShrinkVert) {
				float textSize = getTextSize();

				// Below 20 px no more shrinking happens; each pass cuts 3 px and cancels this draw
				// so the next pass re-checks, for example 32, 29, 26, 23, 20, after which drawing
				// proceeds even if still too tall.
				if (textSize > 20) {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 3);
					doDraw = false;
				}
			}
		}

		return doDraw;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// Clears the cache so getLongestWord rescans the new text.
		cachedText = null;
		
		int width = getWidth();
		
		if (needsShrink(width)) {
			shrinkTextToFit(width);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		// Only a width change can alter whether the longest word fits.
		if (w != oldw && needsShrink(w)) {
			shrinkTextToFit(w);
		}
	}

    @Override
    protected void onDetachedFromWindow() {
        Typefaces.release();

        super.onDetachedFromWindow();
    }

	private String getLongestWord() {
		String result;
				
		if (getText() == null) {
			result = "";
			cachedText = result;
		}
		else if (cachedText == null) {
			
			if (singleLine) {
				result = getText().toString();
			}
			else {
				// Splits on single spaces only; the first of equally long words is kept, and the
				// transformation method, if any, is applied so the measured form matches what is
				// shown.
				String[] textSplit = getText().toString().split(" ");
				
				String textSample = "";
				
				for (String element : textSplit) {
					if (element.length() > textSample.length()) {
						textSample = element;
					}
				}
				
				TransformationMethod method = getTransformationMethod();
				
				if (method != null) {
					result = method.getTransformation(textSample, this).toString();
				}
				else {
					result = textSample;
				}
			}
			
			cachedText = result;
		}
		
		return cachedText;
	}
	
	static class CustomTypefaceSpan extends TypefaceSpan {
		private Typeface typeface;

		@Override
		public void updateDrawState(TextPaint tp)
		{
			tp.setTypeface(typeface);
		}

		@Override
		public void updateMeasureState(TextPaint p)
		{
			p.setTypeface(typeface);
		}

		protected CustomTypefaceSpan()
		{
			super((String)null);
		}
	}
}
