package com.selmevex.libsourses.antistatic.spinnerwheel;

import android.content.Context;
import android.widget.TextView;

import com.selmevex.libsourses.antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NumericWheelTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test public void adapterCoversMinToMaxFormatted() {
        NumericWheelAdapter adapter = new NumericWheelAdapter(context, 18, 99, "%02d");
        assertEquals(82, adapter.getItemsCount());
        assertEquals("18", adapter.getItemText(0));
        assertEquals("25", ((TextView) adapter.getItem(7, null, null)).getText().toString());
        assertEquals("99", adapter.getItemText(81));
        assertNull(adapter.getItemText(82));
        assertNull(adapter.getItem(-1, null, null));
        assertEquals("07", new NumericWheelAdapter(context, 5, 9, "%02d").getItemText(2));
    }

    @Test public void wheelStaysInRangeAndReportsChanges() {
        WheelVerticalView wheel = new WheelVerticalView(context);
        wheel.setViewAdapter(new NumericWheelAdapter(context, 18, 99, "%02d"));
        List<int[]> changes = new ArrayList<>();
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(new int[]{oldValue, newValue}));

        wheel.setCurrentItem(7);
        wheel.setCurrentItem(7);
        wheel.setCurrentItem(500);
        assertEquals(81, wheel.getCurrentItem());
        wheel.setCurrentItem(-3);
        assertEquals(0, wheel.getCurrentItem());

        assertEquals(3, changes.size());
        assertEquals(0, changes.get(0)[0]);
        assertEquals(7, changes.get(0)[1]);
        assertEquals(81, changes.get(1)[1]);
    }
}
