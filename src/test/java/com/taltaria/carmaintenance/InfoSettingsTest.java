/*
 * Tests the info and settings sections. Each test stores a car and its parts with saveCar, writes
 * the settings preferences and starts the main activity. It then checks which parts fall into the
 * missed and upcoming lists, how the settings screen saves, reloads and rejects values, and how
 * ItemTouchHelperCallback hands moves and swipes to its listener.
 */
package com.taltaria.carmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InfoSettingsTest extends AppTest {

    /**
     * commit writes synchronously, so the activity started next already sees these values.
     */
    void settings(int upcomingDist, int upcomingTime) {
        context.getSharedPreferences("settings", 0).edit().putInt("timeUnit", 1)
                .putInt("upcomingDist", upcomingDist).putInt("upcomingTime", upcomingTime).commit();
    }

    /** Hours since the last replacement of a one-month part due in the given days and a half. */
    static int dueIn(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -1);
        // Counting from one calendar month back follows that month's real length. For a 30-day
        // month, dueIn(10) is 720 - 240 - 12 = 468 hours; the 12 keeps the value half a day off a
        // whole-day edge.
        return (int) ((System.currentTimeMillis() - date.getTimeInMillis()) / HOUR) - days * 24 - 12;
    }

    static String texts(RecyclerView list, int position) {
        // Joins the first three TextViews of the row in child order: car, part and the D value.
        ViewGroup row = (ViewGroup) row(list, position);
        return ((TextView) row.getChildAt(0)).getText() + "|" + ((TextView) row.getChildAt(1)).getText() + "|"
                + ((TextView) row.getChildAt(2)).getText();
    }

    @Test
    public void infoListsMissedAndUpcomingReplacements() {
        settings(1000, 30);
        saveCar("Avante", "Hyundai", 20000, new int[]{0, 0, 10000, 5000, 0, 0}, new int[]{0, 1, 10000, 10500, 0, 0},
                new int[]{0, 7, 1, 0, 1, dueIn(10)}, new int[]{0, 2, 10000, 15000, 0, 0});
        startMain();
        click(main, R.id.infoTab);
        InfoFragment info = (InfoFragment) main.shown;
        // Against mileage 20000, D+5000 and D-500 match last mileage plus interval: 5000 + 10000 =
        // 15000 and 10500 + 10000 = 20500. The part with last 15000 is 5000 ahead, beyond the 1000
        // window, so it is in neither list.
        assertEquals(1, info.missedRecyclerView.getAdapter().getItemCount());
        assertEquals("Avante|Engine oil|D+5000 km", texts(info.missedRecyclerView, 0));
        assertEquals(2, info.upcomingRecyclerView.getAdapter().getItemCount());
        assertEquals("Avante|Oil filter|D-500 km", texts(info.upcomingRecyclerView, 0));
        assertEquals("Avante|Coolant|D-10 days", texts(info.upcomingRecyclerView, 1));
    }

    @Test
    public void missedAndUpcomingBoundaries() {
        settings(1000, 30);
        int carId = saveCar("Avante", "Hyundai", 20000, new int[]{0, 0, 10000, 10000, 0, 0}, new int[]{0, 1, 10000, 11000, 0, 0},
                new int[]{0, 2, 10000, 11001, 0, 0}, new int[]{0, 3, 1, 0, 1, dueIn(30)}, new int[]{0, 4, 1, 0, 1, dueIn(31)});
        startMain();
        // Parts 1 and 2 differ by one in their fourth value and parts 3 and 4 by one day, which
        // pins the window edges. Part 0, due at exactly 20000, is missed, while parts 1 and 3,
        // exactly at 1000 and 30 days, are upcoming.
        assertEquals(List.of(0), numbers(MainActivity.targetList));
        assertEquals(List.of(1, 3), numbers(MainActivity.upcomingList));

        // With both limits zero nothing is upcoming, yet the missed part remains and belongs to
        // the saved car.
        settings(0, 0);
        startMain();
        assertTrue(MainActivity.upcomingList.isEmpty());
        assertEquals(carId, MainActivity.targetList.get(0).carId);
    }

    static List<Integer> numbers(List<MainActivity.Part> parts) {
        List<Integer> numbers = new ArrayList<>();
        for (MainActivity.Part part : parts) numbers.add(part.number);
        return numbers;
    }

    @Test
    public void settingsAreSavedUsedAndKept() {
        saveCar("Avante", "Hyundai", 20000, new int[]{0, 0, 10000, 5000, 0, 0});
        startMain();
        click(main, R.id.setTab);
        assertEquals(main.getString(R.string.days), text(main, R.id.timeUnitView));
        ((CompoundButton) main.findViewById(R.id.mileButton)).setChecked(true);
        ((CompoundButton) main.findViewById(R.id.monthButton)).setChecked(true);
        assertEquals("mile", text(main, R.id.distUnitView));
        type(main, R.id.mileageView, "800");
        type(main, R.id.timeView, "20");
        click(main, R.id.saveButton);

        SharedPreferences saved = context.getSharedPreferences("settings", 0);
        assertEquals(1, saved.getInt("distUnit", 0));
        assertEquals(1, saved.getInt("timeUnit", 0));
        assertEquals(800, saved.getInt("upcomingDist", 0));
        assertEquals(20, saved.getInt("upcomingTime", 0));

        // Zeroing the static settings before the restart makes the checks below depend on what
        // startMain reads back from the preferences.
        MainActivity.distUnit = MainActivity.timeUnit = MainActivity.upcomingDist = MainActivity.upcomingTime = 0;
        startMain();
        click(main, R.id.infoTab);
        assertEquals("Avante|Engine oil|D+5000 mile", texts(((InfoFragment) main.shown).missedRecyclerView, 0));
        click(main, R.id.setTab);
        assertTrue(((CompoundButton) main.findViewById(R.id.monthButton)).isChecked());
        assertEquals("800", text(main, R.id.mileageView));
        assertEquals("20", text(main, R.id.timeView));
        // 99999999999 is beyond the int range, so saving fails and upcomingDist keeps 800.
        type(main, R.id.mileageView, "99999999999");
        click(main, R.id.saveButton);
        assertEquals("Save Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(800, MainActivity.upcomingDist);

        click(main, R.id.licenseView);
        open(main, OssLicensesMenuActivity.class);
    }

    @Test
    public void itemTouchHelperCallbackHandsMovesAndSwipesToItsListener() {
        startMain();
        List<String> calls = new ArrayList<>();
        ItemTouchHelperCallback callback = new ItemTouchHelperCallback(new ItemTouchHelperCallback.OnItemTouchListener() {
            public boolean moveItem(int oldPosition, int newPosition) {
                calls.add("move " + oldPosition + " " + newPosition);
                return true;
            }

            public void removeItem(int position) {
                calls.add("remove " + position);
            }
        });
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(main));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(main)) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 3;
            }
        });
        // The three-item list with blank rows supplies real view holders for positions 0 and 2.
        RecyclerView.ViewHolder first = list.getChildViewHolder(row(list, 0)), third = list.getChildViewHolder(row(list, 2));

        assertTrue(callback.onMove(list, first, third));
        callback.onSwiped(third, ItemTouchHelper.LEFT);
        assertEquals(List.of("move 0 2", "remove 2"), calls);
        // Both are off, so ItemTouchHelper starts no drag or swipe on its own from a touch.
        assertFalse(callback.isLongPressDragEnabled());
        assertFalse(callback.isItemViewSwipeEnabled());
        int flags = callback.getMovementFlags(list, first);
        // makeMovementFlags puts drag directions in bits 16-23 and swipe directions in bits 8-15,
        // so shifting and masking with 0xff reads each set.
        assertEquals(ItemTouchHelper.UP | ItemTouchHelper.DOWN, (flags >> 16) & 0xff);
        assertEquals(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, (flags >> 8) & 0xff);
    }
}
