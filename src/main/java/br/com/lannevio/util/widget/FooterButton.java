/*
 * An AppCompatButton subtype with no behaviour of its own. Its three constructors pass straight to
 * the parent, so it can be built in code or inflated from layout XML with a style attribute.
 */
package br.com.lannevio.util.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The button at the foot of a form screen.
 */
public class FooterButton extends AppCompatButton {

    public FooterButton(Context context) {
        super(context);
    }

    public FooterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
