// Stand-in for BetterSpinner (library not served here): a drop-down text field that can't be
// typed into; a tap shows all of its adapter's items and the chosen item's text is taken.
package com.weiwangcn.betterspinner.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

public class BetterSpinner extends AutoCompleteTextView {

    public BetterSpinner(Context context) {
        this(context, null);
    }

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(null);
        setCursorVisible(false);
        setFocusable(false);
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            if (isPopupShowing()) {
                dismissDropDown();
            } else {
                showAll();
            }
        }
        return true;
    }

    private void showAll() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof Filterable) {
            ((Filterable) adapter).getFilter().filter(null, count -> {
                if (getWindowToken() != null) {
                    showDropDown();
                }
            });
        } else if (adapter != null) {
            showDropDown();
        }
    }
}
