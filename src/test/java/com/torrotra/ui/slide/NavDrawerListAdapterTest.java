/*
 * Checks, under Robolectric, how NavDrawerListAdapter draws nine identical drawer rows: the
 * counter badge, the marks tied to fixed positions, and the colors of the selected row. setUp
 * fills the shared items list and then builds the adapter over it. The tests change counts and the
 * selection after construction, and expect each freshly built row to show those changes.
 */
package com.torrotra.ui.slide;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.garderix.m5f.SymphonyMobile.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavDrawerListAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared with the adapter; tests edit its entries in place instead of building a new adapter.
     */
    private final ArrayList<NavDrawerItem> items = new ArrayList<>();
    private NavDrawerListAdapter adapter;

    @Before
    public void setUp() {
        for (int i = 0; i < 9; i++) {
            // Every row starts with count "0", so any row not edited by a test should show no
            // badge.
            items.add(new NavDrawerItem("row" + i, R.drawable.rectangulo, R.drawable.rectangulo, true, "0"));
        }
        adapter = new NavDrawerListAdapter(context, items);
    }

    /**
     * A null convertView and parent make each call build a new row, so every assertion sees the
     * adapter's current state.
     */
    private View row(int position) {
        return adapter.getView(position, null, null);
    }

    @Test
    public void counterRules() {
        // "150" is over two digits and is expected to show as "99+", while "42" shows as written.
        items.get(1).setCount("150");
        items.get(2).setCount("42");
        TextView capped = row(1).findViewById(R.id.counter);
        assertEquals("99+", capped.getText().toString());
        assertEquals(View.VISIBLE, capped.getVisibility());
        assertEquals("42", ((TextView) row(2).findViewById(R.id.counter)).getText().toString());
        // Row 3 still holds the "0" from setUp, so its counter is expected to be GONE.
        assertEquals(View.GONE, row(3).findViewById(R.id.counter).getVisibility());
    }

    @Test
    public void rowEightShowsTheKeyMarkAndRowFourTheSeparator() {
        View eight = row(8);
        // Only position 8, the last of the nine rows, is expected to show pico_llave; row 0 is the
        // contrast.
        assertEquals(View.VISIBLE, eight.findViewById(R.id.pico_llave).getVisibility());
        assertEquals(View.GONE, eight.findViewById(R.id.counter).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.pico_llave).getVisibility());
        // separator_2 is expected only at position 4; row 3 shows it as GONE.
        assertEquals(View.VISIBLE, ((FrameLayout) row(4).findViewById(R.id.separator_2)).getVisibility());
        assertEquals(View.GONE, row(3).findViewById(R.id.separator_2).getVisibility());
    }

    @Test
    public void selectedRowIsHighlighted() {
        // The selection is set before the row is built, because row() inflates a new view that
        // reads it.
        adapter.setItemSelected(2);
        View selected = row(2);
        assertEquals(context.getColor(R.color.seleccion_),
                ((ColorDrawable) selected.findViewById(R.id.item_background).getBackground()).getColor());
        assertEquals(context.getColor(R.color.white_),
                ((TextView) selected.findViewById(R.id.title_)).getCurrentTextColor());
        // An unselected row keeps the header_ title color.
        assertEquals(context.getColor(R.color.header_),
                ((TextView) row(1).findViewById(R.id.title_)).getCurrentTextColor());
    }
}
