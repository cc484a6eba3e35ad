/*
 * Dialog-style form for a maintenance part's replacement period, used both to add a part (mode 0)
 * and to edit one (mode 1). The intent supplies the part number, position type, period and unit,
 * and one field takes the period while a toggle switches it between distance and time. The hint
 * text follows MainActivity.distUnit or timeUnit. In add mode a switch enables fields for the last
 * replacement date, picked in CalendarActivity, and the mileage at that time. Confirming validates
 * the input and returns it with RESULT_OK: toward CarCollection when adding, EditCar when editing.
 */
package com.taltaria.carmaintenance;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

public class PartActivity extends AppCompatActivity {

    /**
     * Request code for CalendarActivity, matched in onActivityResult.
     */
    private final int CALENDAR_ACTIVITY_CODE = 121;

    /**
     * 0 adds a part, 1 edits one; kept as a field because the button handler reads it.
     */
    int mode;
    EditText lastDateView;
    /**
     * Epoch milliseconds of the date chosen in CalendarActivity, sent as "lastDate". It stays 0
     * until a date is picked.
     */
    long lastDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_part);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        overridePendingTransition(R.anim.from_down_enter, R.anim.none);

        Intent intent = getIntent();
        // number indexes MainActivity.bitmaps and partName; type picks the position suffix.
        int number = intent.getIntExtra("number", 0);
        int type = intent.getIntExtra("type", 0);
        int editMode = intent.getIntExtra("editMode", 0);
        mode = intent.getIntExtra("mode", 0);

        LinearLayout lastLayout = findViewById(R.id.lastLayout);
        Switch prevSwitch = findViewById(R.id.prevSwitch);
        EditText mileageView = findViewById(R.id.mileageView);
        lastDateView = findViewById(R.id.lastDateView);
        EditText lastMileageView = findViewById(R.id.lastMileageView);

        // Both fields stay disabled until prevSwitch is turned on.
        lastDateView.setEnabled(false);
        lastMileageView.setEnabled(false);
        prevSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    lastDateView.setEnabled(true);
                    lastMileageView.setEnabled(true);
                } else {
                    lastDateView.setEnabled(false);
                    lastMileageView.setEnabled(false);
                }
            }
        });

        ToggleButton unitToggle = findViewById(R.id.toggleButton);

        int index = intent.getIntExtra("index", 0);
        // The "mileage" extra holds the period in whichever unit "unit" names.
        int period = intent.getIntExtra("mileage", 0);
        int unit = intent.getIntExtra("unit", 0);
        // Editing restores the unit toggle and its hint by hand, because the toggle's listener is
        // attached only later. It fills in the current period and locks the switch, so
        // last-replacement fields are offered only when adding.
        if (mode == 1) { // for edit
            if (unit == 1) {
                unitToggle.setChecked(true);
                if (MainActivity.timeUnit == 0) { // year
                    mileageView.setHint(R.string.year);
                } else {
                    mileageView.setHint(R.string.month);
                }
            } else {
                if (MainActivity.distUnit == 0) {
                    mileageView.setHint(R.string.km);
                } else {
                    mileageView.setHint(R.string.mile);
                }
            }
            mileageView.setText(String.valueOf(period));
            prevSwitch.setEnabled(false);
        } else {
            if (MainActivity.distUnit == 0) {
                mileageView.setHint(R.string.km);
            } else {
                mileageView.setHint(R.string.mile);
            }
            prevSwitch.setEnabled(true);
        }
        // Opens CalendarActivity only while the switch has enabled this field; the result arrives
        // in onActivityResult.
        lastDateView.setOnClickListener((v) -> {
            Intent calendarIntent = new Intent(getApplicationContext(), CalendarActivity.class);
            calendarIntent.putExtra("mode", 1);
            startActivityForResult(calendarIntent, CALENDAR_ACTIVITY_CODE);
        });

        unitToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (MainActivity.timeUnit == 0) { // year
                        mileageView.setHint(R.string.year);
                    } else {
                        mileageView.setHint(R.string.month);
                    }
                } else {
                    if (MainActivity.distUnit == 0) {
                        mileageView.setHint(R.string.km);
                    } else {
                        mileageView.setHint(R.string.mile);
                    }
                }
            }
        });

        ImageView partView = findViewById(R.id.partView);
        partView.setImageBitmap(MainActivity.bitmaps[number]);
        TextView nameView = findViewById(R.id.nameView);
        String name = null;
        // Type 0 uses the bare name, and types 1 to 4 add FL, FR, RL or RR. Any other type leaves
        // name null.
        switch (type) {
            case 0:
                name = MainActivity.partName[number];
                break;
            case 1:
                name = MainActivity.partName[number] + " (FL)";
                break;
            case 2:
                name = MainActivity.partName[number] + " (FR)";
                break;
            case 3:
                name = MainActivity.partName[number] + " (RL)";
                break;
            case 4:
                name = MainActivity.partName[number] + " (RR)";
                break;
        }
        nameView.setText(name);

        Button button = findViewById(R.id.button);
        button.setOnClickListener((v) -> {
            if (mileageView.getText().toString().isEmpty()) {
                Toast.makeText(PartActivity.this, R.string.enter_mileage, Toast.LENGTH_SHORT).show();
                return;
            }

            // A period too large for an int is refused like an empty one.
            try {
                Integer.parseInt(mileageView.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(PartActivity.this, R.string.enter_mileage, Toast.LENGTH_SHORT).show();
                return;
            }

            // The last mileage and date are required only when the switch is on. The date is
            // checked by its text, which is set only from a CalendarActivity result.
            if (prevSwitch.isChecked()) {
                if (lastMileageView.getText().toString().isEmpty()) {
                    Toast.makeText(this, R.string.please_enter_mileage, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    Integer.parseInt(lastMileageView.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(this, R.string.please_enter_mileage, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (lastDateView.getText().toString().isEmpty()) {
                    Toast.makeText(this, R.string.please_select_date, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            Intent resultIntent;
            // Adding sends number, period and prevChecked, plus lastDate and the last mileage as
            // "offset" when the switch is on.
            if (mode == 0) { // new
                resultIntent = new Intent(getApplicationContext(), CarCollection.class);
                resultIntent.putExtra("number", number);
                resultIntent.putExtra("mileage", Integer.parseInt(mileageView.getText().toString()));
                resultIntent.putExtra("prevChecked", prevSwitch.isChecked());
                if (prevSwitch.isChecked()) {
                    resultIntent.putExtra("lastDate", lastDate);
                    resultIntent.putExtra("offset", Integer.parseInt(lastMileageView.getText().toString()));
                }
            } else { // edit
                // Editing echoes index and editMode back so EditCar can tell which part to change.
                resultIntent = new Intent(getApplicationContext(), EditCar.class);
                resultIntent.putExtra("number", number);
                resultIntent.putExtra("mileage", Integer.parseInt(mileageView.getText().toString()));

                resultIntent.putExtra("index", index);
                resultIntent.putExtra("editMode", editMode);
            }

            // 1 means a time period and 0 a distance, the same encoding as the incoming "unit"
            // extra.
            resultIntent.putExtra("unit", unitToggle.isChecked()? 1 : 0);
            // The result goes to whichever activity started this one for a result; the class named
            // in the intent does not route it.
            setResult(RESULT_OK, resultIntent);
            finish();
            if (isFinishing()) {
                overridePendingTransition(R.anim.none, R.anim.to_down_exit);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CALENDAR_ACTIVITY_CODE) {
            if(resultCode == RESULT_OK){
                // The "date" extra is in epoch milliseconds, defaulting to 0, and is shown with
                // the shared dayFormat.
                lastDate = data.getLongExtra("date", 0);
                String date = MainActivity.dayFormat.format(new Date(lastDate));
                lastDateView.setText(date);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        // As in MileageActivity, a touch outside the window's bounds closes the form with the
        // slide-down exit, and the event still goes on to super.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            // touch outside of the dialog
            finish();
            if (isFinishing()) {
                overridePendingTransition(R.anim.none, R.anim.to_down_exit);
            }
        }

        return super.dispatchTouchEvent(ev);
    }
}
