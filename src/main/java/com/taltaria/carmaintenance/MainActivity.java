package com.taltaria.carmaintenance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Starts the app: loads the settings, cars, parts and receipts into the shared fields below, shows
 * one section at a time and hands each window focus change to it, so every screen refreshes when
 * another activity closes.
 */
public class MainActivity extends AppCompatActivity {

    static ArrayList<Car> carList = new ArrayList<>();
    static ArrayList<Receipt> receiptList = new ArrayList<>();
    /**
     * Parts whose replacement is due (missed) and parts due within the settings' thresholds.
     */
    static ArrayList<Part> targetList = new ArrayList<>();
    static ArrayList<Part> upcomingList = new ArrayList<>();
    static String[] carNameArray = new String[0];
    /**
     * Indexed by part number, 0 to 12.
     */
    static Bitmap[] bitmaps = new Bitmap[13];
    static String[] partName;
    static int distUnit, timeUnit, upcomingDist, upcomingTime;
    static SharedPreferences sharedPreferences;
    static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    static CarDBHelper carDBHelper;
    static PartDBHelper partDBHelper;
    static ReceiptDBHelper receiptDBHelper;

    Fragment shown = new MainFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        distUnit = sharedPreferences.getInt("distUnit", 0);
        timeUnit = sharedPreferences.getInt("timeUnit", 0);
        upcomingDist = sharedPreferences.getInt("upcomingDist", 0);
        upcomingTime = sharedPreferences.getInt("upcomingTime", 0);

        // Parts are sorted into the cars that are already loaded, so cars come first.
        carDBHelper = new CarDBHelper(getApplicationContext());
        partDBHelper = new PartDBHelper(getApplicationContext());
        receiptDBHelper = new ReceiptDBHelper(getApplicationContext());
        carDBHelper.updateCarList();
        partDBHelper.updatePartList();
        receiptDBHelper.updateReceiptList();

        partName = getResources().getStringArray(R.array.part_name);
        for (int i = 0; i < bitmaps.length; i++) {
            int id = getResources().getIdentifier("part" + i, "drawable", getPackageName());
            bitmaps[i] = BitmapFactory.decodeResource(getResources(), id);
        }

        // After a restart (the phone turned) Android has put the shown section back already.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, shown).commit();
        } else {
            shown = getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    /**
     * Called by the section buttons of activity_main; the new section is filled at once, as the
     * window keeps its focus.
     */
    public void showSection(View button) {
        switch (button.getId()) {
            case R.id.infoTab:
                shown = new InfoFragment();
                break;
            case R.id.receiptTab:
                shown = new ReceiptFragment();
                break;
            case R.id.setTab:
                shown = new SetFragment();
                break;
            default:
                shown = new MainFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, shown).commitNow();
        onWindowFocusChanged(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Missed: D-day of 0 or more. Upcoming: before it, within the distance or day threshold.
        targetList.clear();
        upcomingList.clear();
        for (Car car : carList) {
            for (Part part : car.partList) {
                int dDay = getDDay(car, part);
                if (dDay >= 0) {
                    targetList.add(part);
                } else if (-dDay <= (part.unit == 0 ? upcomingDist : upcomingTime)) {
                    upcomingList.add(part);
                }
            }
        }
        ((IOnFocusListenable) shown).onWindowFocusChanged(hasFocus);
    }

    /**
     * The D-day that InfoFragment shows: distance past the period, or whole days past the last
     * replacement date plus the period; negative before it is due.
     */
    static int getDDay(Car car, Part part) {
        if (part.unit == 0) {
            return car.mileage - part.mileage - part.period;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.add(timeUnit == 0 ? Calendar.YEAR : Calendar.MONTH, -1 * part.period);
        return (int) ((calendar.getTimeInMillis() - part.date) / 1000 / 60 / 60 / 24);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.add_car).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, AddCar.class));
        return true;
    }

    public interface IOnFocusListenable {
        void onWindowFocusChanged(boolean hasFocus);
    }

    public static class Car {
        int id;
        String model;
        String brand;
        String imagePath;
        long since;
        int mileage;
        ArrayList<Part> partList = new ArrayList<>();

        public Car(int id, String model, String brand, String imagePath, long since, int mileage) {
            this.id = id;
            this.model = model;
            this.brand = brand;
            this.imagePath = imagePath;
            this.since = since;
            this.mileage = mileage;
        }
    }

    /**
     * type is the position: 0 for a single part, 1 to 4 for the wheels FL, FR, RL, RR. unit 0 is a
     * period in distance, 1 in time; mileage and date are those of the last replacement.
     */
    public static class Part {
        int id;
        int carId;
        int type;
        int number;
        int period;
        int mileage;
        int unit;
        long date;

        public Part(int id, int carId, int type, int number, int period, int mileage, int unit, long date) {
            this.id = id;
            this.carId = carId;
            this.type = type;
            this.number = number;
            this.period = period;
            this.mileage = mileage;
            this.unit = unit;
            this.date = date;
        }
    }

    /**
     * partIndex is the part number that Replacement stores in the partId column.
     */
    public static class Receipt {
        int id;
        int carId;
        int partIndex;
        int price;
        long date;
        String vendor;

        public Receipt(int id, int carId, int partId, int price, long date, String vendor) {
            this.id = id;
            this.carId = carId;
            this.partIndex = partId;
            this.price = price;
            this.date = date;
            this.vendor = vendor;
        }
    }
}
