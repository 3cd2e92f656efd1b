/*
 * A Button that, before measuring, shrinks its text so the laid-out text fits the available
 * height, capped at max lines times line height, and never goes below a configured minimum size.
 * init copies the paint and reads the minimum size and line limits from XML attributes. onMeasure
 * works out the usable width and height, then calls autoShrink, which binary-searches text sizes
 * using StaticLayouts built on the private paint copy. Any minimum below 10sp is stored as
 * negative infinity, which turns shrinking off.
 */
package com.selnozo.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.selnozo.falldown.R;

/**
 * Auto resizing button that starts with the size specified in the layout,
 * (and can have multiple lines) and if the text reaches the height of its bound
 * (limited to the maximum number of lines), the text size decreases, but not below the minimum that you have provided.
 * Without a minimum of at least 10sp, the text is never shrunk.
 */
public class AutoResizingButton extends Button {

  /**
   * The search stops once the interval around the midpoint is narrower than this many sp,
   * converted to pixels.
   */
  private static final float       DELTA_SIZE_SP      = 0.01f;
  /**
   * Sentinel value: because it is less than any text size, autoShrink's minimum check never fires,
   * and onMeasure compares against it to skip shrinking entirely.
   */
  private static final float       NO_SHRINKING_VALUE = Float.NEGATIVE_INFINITY;
  private static final float MIN_TEXT_SIZE_SP = 10f;

  private TextPaint                mPaint;
  private float                    mMinTextSize;
  private int                      mMinLines;
  private int                      mMaxLines;

  public AutoResizingButton(Context context) {
    super(context);
    init(context, null);
  }

  public AutoResizingButton(Context context, AttributeSet attributes) {
    super(context, attributes);
    init(context, attributes);
  }

  public AutoResizingButton(Context context, AttributeSet attributes, int style) {
    super(context, attributes, style);
    init(context, attributes);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (mMinTextSize != NO_SHRINKING_VALUE) {
      // Padding is removed and the result clamped at zero, so StaticLayout never gets a negative
      // width.
      int widthMeasureSize = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
      // The long cast keeps the product from overflowing when mMaxLines is Integer.MAX_VALUE.
      // Example: line height 40 and 2 max lines give 80; a 200px spec minus 20px padding gives
      // 180, so 80 is used.
      int heightMeasureSize = (int) Math.min(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(),
              (long) getLineHeight() * mMaxLines);
      autoShrink(getText().toString(), getTextSize(), widthMeasureSize, heightMeasureSize);
    }
    // Runs after shrinking, so measurement uses the new text size.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  private void init(Context context, AttributeSet attributes) {
    mPaint = new TextPaint();
    // Helpers resize this copy, leaving the view's own paint untouched during the search.
    mPaint.set(this.getPaint());

    // Without attributes nothing shrinks, and as in TextView the lines are not limited.
    mMinTextSize = NO_SHRINKING_VALUE;
    mMaxLines = Integer.MAX_VALUE;

    if (attributes != null) {
        final TypedArray a = getContext().obtainStyledAttributes(attributes, R.styleable.AutoResizingButton);

        setMinTextSize(a.getDimension(R.styleable.AutoResizingButton_minTextSize, NO_SHRINKING_VALUE));
        setMinLines(a.getInt(R.styleable.AutoResizingButton_android_minLines, 0));
        setMaxLines(a.getInt(R.styleable.AutoResizingButton_android_maxLines, Integer.MAX_VALUE));

        a.recycle();
      }
  }

  private void autoShrink(String text, float textSize, int widthMeasureSize, int heightMeasureSize) {
    // The size is already at or below the minimum, so it is pinned to the minimum.
    if (textSize <= mMinTextSize) {
      setTextSize(TypedValue.COMPLEX_UNIT_PX, mMinTextSize);
      return;
    }

    StaticLayout layout = getLayout(textSize, text, widthMeasureSize);

    // The text fits strictly below the bound; a height exactly equal to the bound still goes on to
    // the search.
    if (layout.getHeight() < heightMeasureSize) {
      return;
    }

    float high = textSize;
    float low = mMinTextSize;
    float currentSize = textSize;

    float delta = spToPx(DELTA_SIZE_SP);
    
    // The accepted band runs from the bound minus the text's glyph-bounds height up to the bound.
    int minHeight = heightMeasureSize - getLineHeight(currentSize, text);

    boolean wrongBounds;

    if (layout.getHeight() > heightMeasureSize || layout.getHeight() < minHeight) {
      wrongBounds = true;
    }
    else {
      wrongBounds = false;
    }

    // Binary search for a size whose layout height fits between one line below the bound and the bound
    while (wrongBounds) {

      currentSize = (high + low) / 2.0f;
      layout = getLayout(currentSize, text, widthMeasureSize);
      minHeight = heightMeasureSize - getLineHeight(currentSize, text);

      // When either half of the interval is narrower than delta, the search stops and keeps this
      // midpoint as the result.
      if (((high - currentSize) < delta) || ((currentSize - low) < delta)) {
        break;
      }

      // Too tall lowers the upper bound; too short raises the lower bound; anything inside the
      // band ends the search.
      if (layout.getHeight() > heightMeasureSize) {
        high = currentSize;
      }
      else if (layout.getHeight() < minHeight) {
        low = currentSize;
      }
      else {
        break;
      }

      if (layout.getHeight() > heightMeasureSize || layout.getHeight() < minHeight) {
        wrongBounds = true;
      }
      else {
        wrongBounds = false;
      }
    }

    if (currentSize != textSize) {
      setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize);
    }
  }

  private StaticLayout getLayout(float textSize, String text, int widthMeasureSize) {
    mPaint.setTextSize(textSize);
    return new StaticLayout(text, mPaint, widthMeasureSize, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
  }

  /**
   * Despite its name, this returns the height of the glyph bounds of the whole text at the given
   * size.
   */
  private int getLineHeight(float textSize, String text) {
    mPaint.setTextSize(textSize);
    Rect bounds = new Rect();
    mPaint.getTextBounds(text, 0, text.length(), bounds);
    return bounds.height();
  }

  public double getMinTextSize() {
    return mMinTextSize;
  }

  public void setMinTextSize(float minTextSize) {
    final float minAcceptableValue = spToPx(MIN_TEXT_SIZE_SP);
    // The 10sp threshold depends on density: at a scale of 2 it is 20px, so a 15px minimum
    // disables shrinking.
    mMinTextSize = minTextSize < minAcceptableValue ? NO_SHRINKING_VALUE : minTextSize;
  }

  @Override
  public int getMinLines() {
    return mMinLines;
  }

  @Override
  public int getMaxLines() {
    return mMaxLines;
  }

  @Override
  public void setMinLines(int minLines) {
    super.setMinLines(minLines);
    // The value is cached so the overridden getter and onMeasure read it back directly.
    mMinLines = minLines;
  }

  @Override
  public void setMaxLines(int maxLines) {
    super.setMaxLines(maxLines);
    mMaxLines = maxLines;
  }

  public float spToPx(float sp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources().getDisplayMetrics());
  }

}
