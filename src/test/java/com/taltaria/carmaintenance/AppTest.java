package com.taltaria.carmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app as its users do: MainActivity started by Robolectric, taps on the real screens, and
 * each started activity built from the intent its caller started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final long HOUR = 60L * 60 * 1000, DAY = 24 * HOUR;
    Context context;
    ActivityController<MainActivity> mainController;
    MainActivity main;

    @Before
    public void resetSelection() {
        context = RuntimeEnvironment.getApplication();
        MainFragment.carSelectedIndex = 0;
    }

    /** Saves a car with its parts straight to the databases, as an earlier run of the app would. */
    int saveCar(String model, String brand, int mileage, int[]... parts) {
        File photo = new File(context.getFilesDir(), model + ".jpg");
        try {
            photo.createNewFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        new CarDBHelper(context).insert(model, brand, photo.getPath(), 0, mileage);
        MainActivity.carDBHelper = new CarDBHelper(context);
        MainActivity.carDBHelper.updateCarList();
        int carId = MainActivity.carList.get(MainActivity.carList.size() - 1).id;
        for (int[] p : parts) { // type, number, period, mileage, unit, hours ago
            new PartDBHelper(context).insert(carId, p[0], p[1], p[2], p[3], p[4], System.currentTimeMillis() - p[5] * HOUR);
        }
        return carId;
    }

    MainActivity startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        focus();
        return main;
    }

    /** The main window gets its focus back, as when an activity above it closes. */
    void focus() {
        mainController.windowFocusChanged(false);
        mainController.windowFocusChanged(true);
        idle();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Starts the activity that from started last, as Android would, and gives it focus. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controller.windowFocusChanged(true);
        idle();
        return controller.get();
    }

    /** Hands a finished activity's result back to the one that started it. */
    static void result(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        answer(from, finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void answer(Activity from, Intent started, int resultCode, Intent data) {
        shadowOf(from).receiveResult(started, resultCode, data);
        idle();
    }

    /** Picks a part through CarCollection and PartActivity; a time part also gets a previous
     * replacement today at 3000. */
    static void pickPart(Activity caller, int button, int number, String period, boolean time) {
        click(caller, button);
        CarCollection collection = open(caller, CarCollection.class);
        click(collection, collection.getResources().getIdentifier("layout" + number, "id", collection.getPackageName()));
        PartActivity part = open(collection, PartActivity.class);
        type(part, R.id.mileageView, period);
        if (time) {
            ((CompoundButton) part.findViewById(R.id.toggleButton)).setChecked(true);
            ((CompoundButton) part.findViewById(R.id.prevSwitch)).setChecked(true);
            type(part, R.id.lastMileageView, "3000");
            pickDate(part, R.id.lastDateView, 0);
        }
        click(part, R.id.button);
        result(collection, part);
        result(caller, collection);
    }

    static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return day;
    }

    /** Picks a day in the CalendarActivity that the date field opens; a date it takes goes back. */
    static CalendarActivity pickDate(Activity caller, int field, int fromToday) {
        click(caller, field);
        CalendarActivity calendar = open(caller, CalendarActivity.class);
        Calendar day = day(fromToday);
        ((DatePicker) calendar.findViewById(R.id.vDatePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(calendar, R.id.selectButton);
        if (calendar.isFinishing()) {
            result(caller, calendar);
        }
        return calendar;
    }

    /** Taps a button of the dialog shown last. */
    static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }
}
