/*
 * Lets the user pick a day and returns it to the caller in milliseconds under the "date" extra.
 * The picker starts on today, and its listener keeps mYear, mMonth and mDay current. On select,
 * the result intent's class is chosen by the "mode" extra, and a day later than the current moment
 * is refused with a toast. Cancel returns RESULT_CANCELED.
 */
package com.taltaria.carmaintenance;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarActivity extends AppCompatActivity {
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_calendar);

        int mode = getIntent().getIntExtra("mode", 0);

        Calendar calDate = new GregorianCalendar();
        mYear = calDate.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, the same base DatePicker uses for monthOfYear, so the
        // value passes straight through.
        mMonth = calDate.get(Calendar.MONTH);
        mDay = calDate.get(Calendar.DAY_OF_MONTH);

        DatePicker datePicker = findViewById(R.id.vDatePicker);
        datePicker.init(mYear, mMonth, mDay, mOnDateChangedListener);

        Button selectButton = findViewById(R.id.selectButton);
        selectButton.setOnClickListener(v -> {
            Intent intent;
            // The class named here only travels inside the result data; setResult still delivers
            // to whichever activity started this one.
            if(mode == 0) { intent = new Intent(getApplicationContext(), AddCar.class); }
            else if(mode == 1) { intent = new Intent(getApplicationContext(), PartActivity.class); }
            else if(mode == 2) { intent = new Intent(getApplicationContext(), EditReceipt.class); }
            else { intent = new Intent(getApplicationContext(), Replacement.class); }
            // getInstance keeps the current time of day, so picking today lands at or before now
            // and passes, while tomorrow lands after now and is refused.
            Calendar pickedDate = Calendar.getInstance();
            pickedDate.set(Calendar.YEAR, mYear);
            pickedDate.set(Calendar.MONTH, mMonth);
            pickedDate.set(Calendar.DAY_OF_MONTH, mDay);
            Date now = new Date(System.currentTimeMillis());
            if(now.getTime() < pickedDate.getTimeInMillis()) {
                Toast.makeText(this, getString(R.string.cant_input_date_after_today), Toast.LENGTH_SHORT).show();
            } else {
                intent.putExtra("date", pickedDate.getTimeInMillis());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        Button cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(v -> {
            // Cancel returns no date, so the caller keeps its earlier value.
            setResult(RESULT_CANCELED, new Intent(getApplicationContext(), AddCar.class));
            finish();
        });
    }

    /**
     * Runs on every change in the picker, so the fields always hold the last shown day.
     */
    DatePicker.OnDateChangedListener mOnDateChangedListener =
            new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                }
            };
}
