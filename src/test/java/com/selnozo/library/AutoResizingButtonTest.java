package com.selnozo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View.MeasureSpec;

import com.selnozo.falldown.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoResizingButtonTest {

    @Test
    public void priceButtonShrinksTextTooTallButNotBelowItsMinimum() {
        AutoResizingButton button = (AutoResizingButton) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.garage_cell, null).findViewById(R.id.buy_button);
        button.setText("1,208,600");
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        float size = button.getTextSize();
        int lineHeight = button.getLineHeight();

        // Two lines of room: the price fits and keeps its size.
        measure(button, 2 * lineHeight);
        assertEquals(size, button.getTextSize(), 0f);

        // Half a line of room: the text shrinks, but stops at the layout's minTextSize.
        measure(button, lineHeight / 2);
        assertTrue(button.getTextSize() < size);
        assertTrue(button.getTextSize() >= button.getMinTextSize());
    }

    @Test
    public void withoutMinimumOrMaxLinesTextThatFitsKeepsItsSize() {
        Context context = RuntimeEnvironment.getApplication();
        // Made in code: no minimum, so nothing shrinks. A minimum but no max lines: the bound is
        // the button's height alone.
        AutoResizingButton[] buttons = { new AutoResizingButton(context), new AutoResizingButton(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.minTextSize, "12sp").build()) };
        for (AutoResizingButton button : buttons) {
            button.setText("1,208,600");
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            float size = button.getTextSize();
            measure(button, 200);
            assertEquals(size, button.getTextSize(), 0f);
        }
    }

    private static void measure(AutoResizingButton button, int height) {
        button.measure(MeasureSpec.makeMeasureSpec(88, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
