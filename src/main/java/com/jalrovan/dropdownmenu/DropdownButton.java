/*
 * A centred text button whose right-hand drawable shows whether its list is open. setChecked both
 * stores the flag and swaps the icon, so the constructor calls it to show the closed icon from the
 * start.
 */
package com.jalrovan.dropdownmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.example.microdisk.R;

/**
 * The button of a dropdown: shows the chosen item's text and, through its arrow mark, whether
 * its list is open (checked).
 */
public class DropdownButton extends TextView {
    private boolean checked = false;

    public DropdownButton(Context context) {
        // Passes a null AttributeSet, so the styling in the two-argument constructor applies to
        // both.
        this(context, null);
    }

    public DropdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFF333333);
        setBackgroundColor(0xFFFFFFFF);
        // 8 dp of left and right padding, half of which becomes the gap between the text and the
        // arrow.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setCompoundDrawablePadding(padding / 2);
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // The zeros leave the left, top and bottom without a drawable.
        setCompoundDrawablesWithIntrinsicBounds(0, 0,
                checked ? R.drawable.ic_dropdown_actived : R.drawable.ic_dropdown_normal, 0);
    }

    public boolean isChecked() {
        return checked;
    }
}
