/*
 * Shows a dialog-style picker of 13 maintenance parts that slides up from the bottom and passes
 * the chosen part's settings back to the screen that opened it. The "mode" extra decides which
 * lists are checked for duplicates and which screen the result intent names. Tapping a part that
 * is not yet present opens PartActivity. When PartActivity returns OK, its extras are copied into
 * this activity's own result and the picker closes with a slide-down. Touching outside the window
 * closes it without setting a result.
 */
package com.taltaria.carmaintenance;

import static com.taltaria.carmaintenance.AddCar.addPartList;
import static com.taltaria.carmaintenance.EditCar.editPartList;
import static com.taltaria.carmaintenance.EditCar.newPartList;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class CarCollection extends AppCompatActivity {

    private final int PART_ACTIVITY = 101;

    /**
     * 0 selects AddCar's part list and AddCar as the result intent's class; any other value
     * selects EditCar's lists and class. It is read once in onCreate and read again in
     * onActivityResult.
     */
    int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_car_collection);
        // The window is full width with its height wrapping the content, so it shows as a panel
        // rather than a full screen. Its decor view's bounds are what dispatchTouchEvent tests.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        overridePendingTransition(R.anim.from_down_enter, R.anim.none);
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);
        // Sized 13, so ids layout0 to layout12 must all exist; a missing id makes findViewById
        // return null and the setOnClickListener call below throw.
        LinearLayout layouts[] = new LinearLayout[13];
        // Each part layout is named "layout<number>" in the XML
        for(int i = 0; i < layouts.length; i++) {
            // This copy is needed because the lambda can only capture effectively final locals,
            // and i changes on each pass. It fixes the part number for this layout's listener.
            int partNumber = i;
            int id = getResources().getIdentifier("layout" + i, "id", getPackageName());
            layouts[i] = findViewById(id);
            layouts[i].setOnClickListener(view -> {
                boolean exist = false;
                if(mode == 0) {
                    for(MainActivity.Part part : addPartList) {
                        if(part.number == partNumber) {
                            exist = true;
                            break;
                        }
                    }
                }
                else {
                    for(MainActivity.Part part : editPartList) {
                        if(part.number == partNumber) {
                            exist = true;
                            break;
                        }
                    }
                    // In edit mode both existing and newly added parts count, so a part already in
                    // either list only shows the toast.
                    for(MainActivity.Part part : newPartList) {
                        if(part.number == partNumber) {
                            exist = true;
                            break;
                        }
                    }
                }
                if(exist) {
                    Toast.makeText(this, R.string.already_exist, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent partIntent = new Intent(this, PartActivity.class);
                partIntent.putExtra("number", partNumber);
                // PartActivity is always opened in mode 0 here, whatever this screen's own mode
                // is.
                partIntent.putExtra("mode", 0);
                startActivityForResult(partIntent, PART_ACTIVITY);
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == PART_ACTIVITY && resultCode == RESULT_OK) {
            Intent resultIntent;
            // The class only labels the intent; setResult hands it to whichever activity started
            // this one.
            if(mode == 0)
                resultIntent = new Intent(getApplicationContext(), AddCar.class);
            else
                resultIntent = new Intent(getApplicationContext(), EditCar.class);

            resultIntent.putExtra("number", data.getIntExtra("number", 0));
            resultIntent.putExtra("mileage", data.getIntExtra("mileage", 0));
            resultIntent.putExtra("unit", data.getIntExtra("unit", 0));
            resultIntent.putExtra("prevChecked", data.getBooleanExtra("prevChecked", false));
            // lastDate and offset are copied only when prevChecked is true, so otherwise a
            // receiver reading them gets its own default.
            if(data.getBooleanExtra("prevChecked", false)) {
                resultIntent.putExtra("lastDate", data.getLongExtra("lastDate", 0));
                resultIntent.putExtra("offset", data.getIntExtra("offset", 0));
            }

            setResult(RESULT_OK, resultIntent);
            finish();
            if (isFinishing()) {
                overridePendingTransition(R.anim.none, R.anim.to_down_exit);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Close the dialog when touching outside of it
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        // The event still reaches super after finish is called.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            finish();
            if (isFinishing()) {
                overridePendingTransition(R.anim.none, R.anim.to_down_exit);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
