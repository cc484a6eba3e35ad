/*
 * Shows one part of a car in a dialog-like window that slides up from the bottom, with its wear as
 * a progress bar, and records that it was replaced. The car and part come from the carIndex and
 * partId extras. The button either copies mileage and date from another part with number 11 chosen
 * by radio button, or requires a shop and cost and stores a receipt; either way it rewrites the
 * part row and reloads all parts. The date field opens CalendarActivity, and onActivityResult
 * stores the picked date in replaceDate for the button to use. Touching outside the window closes
 * it.
 */
package com.taltaria.carmaintenance;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Date;

public class Replacement extends AppCompatActivity {
    /**
     * Replacement date in milliseconds; it starts as now and may be changed by the calendar result
     * or by copying from another part.
     */
    long replaceDate;
    MainFragment.ProgressBarAnimation animation;
    /**
     * Request code used to recognise the calendar's result in onActivityResult.
     */
    private final int CALENDAR_ACTIVITY_CODE = 511;
    EditText replaceDateView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_replacement);

        // Full width but only as tall as the content, so the activity sits as a panel over the
        // screen below.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        overridePendingTransition(R.anim.from_down_enter, R.anim.none);

        Intent intent = getIntent();
        // A missing extra falls back to 0, that is, the first car in carList.
        int carIndex = intent.getIntExtra("carIndex", 0);
        int partId = intent.getIntExtra("partId", 0);

        ImageView partView = findViewById(R.id.partView);
        TextView nameView = findViewById(R.id.nameView);
        TextView intervalView = findViewById(R.id.intervalView);
        TextView usedView = findViewById(R.id.usedView);
        TextView dateView = findViewById(R.id.dateView);
        TextView distTitle = findViewById(R.id.distTitle);
        EditText shopView = findViewById(R.id.shopView);
        EditText costView = findViewById(R.id.costView);
        replaceDateView = findViewById(R.id.replaceDateView);

        replaceDate = System.currentTimeMillis();
        replaceDateView.setText(MainActivity.dayFormat.format(new Date(replaceDate)));

        replaceDateView.setOnClickListener(view -> {
            Intent intentCalendar = new Intent(getApplicationContext(), CalendarActivity.class);
            intentCalendar.putExtra("mode", 3);
            startActivityForResult(intentCalendar, CALENDAR_ACTIVITY_CODE);
        });

        ProgressBar progressBar = findViewById(R.id.progressBar);

        // The bar counts to 10000 so the percentage can be shown in hundredths; the secondary
        // progress fills the whole track as a background.
        progressBar.setMax(10000);
        progressBar.setSecondaryProgress(10000);

        RadioGroup replaceGroup = findViewById(R.id.replaceGroup);
        RadioButton flButton = findViewById(R.id.flButton);
        RadioButton frButton = findViewById(R.id.frButton);
        RadioButton rlButton = findViewById(R.id.rlButton);
        RadioButton rrButton = findViewById(R.id.rrButton);
        LinearLayout replaceLayout = findViewById(R.id.replaceLayout);

        // Any radio choice clears and disables shop and cost, because the copy branches of the
        // button never write a receipt.
        replaceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                shopView.setText(null);
                costView.setText(null);
                shopView.setEnabled(false);
                costView.setEnabled(false);
            }
        });



        MainActivity.Car car = MainActivity.carList.get(carIndex);
        int carId = car.id;
        int number = 0;
        int period = 0;
        int unit = 0;

        // If no part has this id, number, period and unit stay 0 and the views keep their layout
        // defaults.
        for(MainActivity.Part part : car.partList) {
            if(part.id == partId) {
                String name = null;
                // Type 0 shows the plain name and types 1 to 4 add a suffix; any other type leaves
                // the name null.
                switch (part.type) {
                    case 0:
                        name = MainActivity.partName[part.number];
                        break;
                    case 1:
                        name = MainActivity.partName[part.number] + " (FL)";
                        break;
                    case 2:
                        name = MainActivity.partName[part.number] + " (FR)";
                        break;
                    case 3:
                        name = MainActivity.partName[part.number] + " (RL)";
                        break;
                    case 4:
                        name = MainActivity.partName[part.number] + " (RR)";
                        break;
                }
                nameView.setText(name);

                partView.setImageBitmap(MainActivity.bitmaps[part.number]);

                dateView.setText(MainActivity.dayFormat.format(new Date(part.date)));

                number = part.number;

                int percent;
                unit = part.unit;
                if(part.unit == 0) {
                    // Mileage-based wear is distance since the last change over the interval; for
                    // example, car 15000, part 10000 and period 10000 give 5000 * 100 / 10000 =
                    // 50.
                    percent = (car.mileage - part.mileage) * 100 / part.period;
                } else {
                    Calendar currentTime = Calendar.getInstance();
                    currentTime.setTimeInMillis(System.currentTimeMillis());

                    Calendar prevTime = Calendar.getInstance();
                    prevTime.setTimeInMillis(part.date);

                    // The due date is the last change plus period years or months, depending on
                    // the global time unit.
                    Calendar nextTime = Calendar.getInstance();
                    nextTime.setTimeInMillis(part.date);
                    if (MainActivity.timeUnit == 0) {
                        nextTime.add(Calendar.YEAR, part.period);
                    } else {
                        nextTime.add(Calendar.MONTH, part.period);
                    }

                    int elapsedDays = (int) ((currentTime.getTimeInMillis() - prevTime.getTimeInMillis()) / 1000 / 60 / 60 / 24);
                    int periodDays = (int) ((nextTime.getTimeInMillis() - prevTime.getTimeInMillis()) / 1000 / 60 / 60 / 24);
                    // Time-based wear compares whole days; for example, 73 days elapsed of a
                    // 365-day period gives 7300 / 365 = 20.
                    percent = elapsedDays * 100 / periodDays;
                }
                // Capping at 100 before scaling keeps the progress within the bar's maximum of
                // 10000.
                if(percent > 100)
                    percent = 100;
                percent *= 100;
                period = part.period;

                progressBar.setProgress(percent);

                // Animates the bar from 0 up to the computed progress over one second.
                animation =
                        new MainFragment.ProgressBarAnimation(progressBar, 0, percent);
                animation.setDuration(1000);
                progressBar.startAnimation(animation);

                String intervalString;
                if (part.unit == 0) {
                    if (MainActivity.distUnit == 0)
                        intervalString = part.period + " km";
                    else
                        intervalString = part.period + " mile";
                } else {
                    if (MainActivity.timeUnit == 0) {
                        intervalString = part.period + " year";
                    } else {
                        intervalString = part.period + " month";
                    }
                }
                intervalView.setText(intervalString);

                // The used amount is shown in the same unit as the interval.
                String usedString;
                if(part.unit == 0) {
                    int used = car.mileage - part.mileage;
                    if (MainActivity.distUnit == 0)
                        usedString = used + " km";
                    else
                        usedString = used + " mile";
                }
                else {
                    Calendar currentTime = Calendar.getInstance();
                    currentTime.setTimeInMillis(System.currentTimeMillis());

                    Calendar prevTime = Calendar.getInstance();
                    prevTime.setTimeInMillis(part.date);

                    // Counts calendar fields, not elapsed time; for example, December 2022 to
                    // January 2023 gives 1 year, or (1 * 12) + 0 - 11 = 1 month.
                    int currentYear = currentTime.get(Calendar.YEAR);
                    int prevYear = prevTime.get(Calendar.YEAR);
                    int currentMonth = currentTime.get(Calendar.MONTH);
                    int prevMonth = prevTime.get(Calendar.MONTH);
                    if (MainActivity.timeUnit == 0) {
                        usedString = currentYear - prevYear + " year";
                    } else {
                        usedString = ((currentYear - prevYear) * 12 + currentMonth - prevMonth) + " month";
                    }
                }
                usedView.setText(usedString);
                // Only parts with number 11 can copy from another entry, and the button for the
                // part's own type is disabled so it cannot copy itself.
                if(number == 11) {
                    replaceGroup.setEnabled(true);
                    if(part.type == 1)
                        flButton.setEnabled(false);
                    else if(part.type == 2)
                        frButton.setEnabled(false);
                    else if(part.type == 3)
                        rlButton.setEnabled(false);
                    else if(part.type == 4)
                        rrButton.setEnabled(false);
                } else {
                    // For all other parts, copying is unavailable and the radio section is hidden.
                    replaceGroup.setEnabled(false);
                    flButton.setEnabled(false);
                    frButton.setEnabled(false);
                    rlButton.setEnabled(false);
                    rrButton.setEnabled(false);
                    replaceLayout.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }

        // Final copies let the click lambda capture values that the loop above reassigned.
        final int fNumber = number;
        final int fPeriod = period;
        final int fUnit = unit;
        Button fixButton = findViewById(R.id.button);
        fixButton.setOnClickListener(clickedView -> {
            int mileage = 0;
            // Each copy branch takes the mileage and date of the first part with number 11 and the
            // matching type, replacing any date picked in the calendar; if none is found, mileage
            // stays 0 and replaceDate is kept.
            if(flButton.isChecked()) {
                for(MainActivity.Part part : car.partList) {
                    if(part.number == 11 && part.type == 1) {
                        mileage = part.mileage;
                        replaceDate = part.date;
                        break;
                    }
                }
            } else if (frButton.isChecked()) {
                for(MainActivity.Part part : car.partList) {
                    if(part.number == 11 && part.type == 2) {
                        mileage = part.mileage;
                        replaceDate = part.date;
                        break;
                    }
                }
            } else if (rlButton.isChecked()) {
                for(MainActivity.Part part : car.partList) {
                    if(part.number == 11 && part.type == 3) {
                        mileage = part.mileage;
                        replaceDate = part.date;
                        break;
                    }
                }
            } else if (rrButton.isChecked()) {
                for(MainActivity.Part part : car.partList) {
                    if(part.number == 11 && part.type == 4) {
                        mileage = part.mileage;
                        replaceDate = part.date;
                        break;
                    }
                }
            } else {
                // A real replacement resets the part to the car's current mileage and must record
                // where and for how much it was done.
                mileage = car.mileage;
                if (shopView.getText().toString().isEmpty()) {
                    Toast.makeText(this, R.string.please_enter_shop, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (costView.getText().toString().isEmpty()) {
                    Toast.makeText(this, R.string.please_enter_cost, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The receipt is stamped with the current time, while the part gets replaceDate.
                long now = System.currentTimeMillis();
                // A cost that is not a whole number within int range is refused like an empty one;
                // the receipt's partId stores the part number, not the part row id.
                int cost;
                try {
                    cost = Integer.parseInt(costView.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(this, R.string.please_enter_cost, Toast.LENGTH_SHORT).show();
                    return;
                }
                MainActivity.receiptDBHelper.insert(carId, fNumber, cost, now, shopView.getText().toString());
                MainActivity.receiptDBHelper.updateReceiptList();
            }

            // Period and unit are written back unchanged; only mileage and date restart the part's
            // cycle, and the reload makes carList show the new values.
            MainActivity.partDBHelper.update(partId, fPeriod, mileage, fUnit, replaceDate);
            MainActivity.partDBHelper.updatePartList();
            finish();
            // Swaps the default closing transition for the slide-down exit.
            if (isFinishing()) {
                overridePendingTransition(R.anim.none, R.anim.to_down_exit);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker leaves the previous date; a result without a date extra sets it to 0.
        if (requestCode == CALENDAR_ACTIVITY_CODE) {
            if (resultCode == RESULT_OK) {
                replaceDate = intent.getLongExtra("date", 0);
                String date = MainActivity.dayFormat.format(new Date(replaceDate));
                replaceDateView.setText(date);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The decor view's hit rectangle marks the visible panel; a touch outside it closes the
        // activity, but the event is still passed on.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            finish();
            if (isFinishing()) {
                overridePendingTransition(R.anim.none, R.anim.to_down_exit);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
