/*
 * A scrolling list of dropdown items that drives one DropdownButton and reports picks through a
 * Container. bind must be called before anything else: it stores the items, button and container,
 * picks the current item, puts its text on the button, hooks the button so a click hides or shows
 * the list, and builds the rows. A row click sets current, relabels the button and rebuilds every
 * row so the highlight moves. It then calls onSelectionChanged and then hide on the container.
 */
package com.jalrovan.dropdownmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * The list of a dropdown. bind() ties it to its button and to the container that opens and closes
 * it; a pick becomes current, is written on the button and reported to the container.
 */
public class DropdownListView extends ScrollView {

    /**
     * Passed to bind; the list only calls these three methods, so opening, closing and reacting to
     * a pick are left to the implementation.
     */
    public interface Container {
        void show(DropdownListView listView);

        void hide();

        void onSelectionChanged(DropdownListView listView);
    }

    public DropdownButton button;
    /**
     * The picked item; null only after binding an empty list, and flush compares each row's item
     * to it by reference.
     */
    public DropdownItemObject current;

    private final LinearLayout itemsLayout;
    private Container container;
    private List<DropdownItemObject> items;

    public DropdownListView(Context context) {
        this(context, null);
    }

    public DropdownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ScrollView takes one direct child, so all rows go into this single vertical layout.
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
    }

    /**
     * The first item whose id is selectedId becomes current (the first item if none has it).
     */
    public void bind(List<DropdownItemObject> items, DropdownButton button, Container container, int selectedId) {
        this.items = items;
        this.button = button;
        this.container = container;
        // Cleared first so a rebind never keeps an item from the earlier list; with selectedId 7
        // and ids 3, 7, 7 the first 7 wins.
        current = null;
        for (DropdownItemObject item : items) {
            if (item.id == selectedId) {
                current = item;
                break;
            }
        }
        if (current == null && !items.isEmpty()) {
            current = items.get(0);
        }
        // With an empty list current stays null and the button keeps its previous text.
        if (current != null) {
            button.setText(current.text);
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked button is taken as open, so this click hides the list; otherwise the
                // container is asked to show this list.
                if (DropdownListView.this.button.isChecked()) {
                    DropdownListView.this.container.hide();
                } else {
                    DropdownListView.this.container.show(DropdownListView.this);
                }
            }
        });
        flush();
    }

    private void flush() {
        itemsLayout.removeAllViews();
        // Padding of 16 by 10 is in dp scaled by density; at density 2.0 it becomes 32 by 20
        // pixels.
        float density = getResources().getDisplayMetrics().density;
        for (final DropdownItemObject item : items) {
            TextView row = new TextView(getContext());
            row.setText(item.text);
            row.setTextSize(16);
            row.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
            row.setTextColor(item == current ? 0xFFFF4081 : 0xFF333333);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // flush runs before the container callbacks, so the highlight is already on
                    // the new row when onSelectionChanged reads current.
                    current = item;
                    button.setText(item.text);
                    flush();
                    container.onSelectionChanged(DropdownListView.this);
                    container.hide();
                }
            });
            itemsLayout.addView(row);
        }
    }
}
