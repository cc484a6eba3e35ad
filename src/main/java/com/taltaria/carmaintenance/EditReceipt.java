/*
 * Edits or deletes one receipt, found in MainActivity.receiptList by the id passed in the intent.
 * It shows in a window sized to the screen width and wrapped to its content height. Cost and shop
 * are edited as text, while the date is kept as milliseconds in a field that only the calendar
 * screen changes; the date text field just shows it. Saving or deleting goes to the receipt
 * database and reloads the shared receipt list, and touching outside the window closes it without
 * saving.
 */
package com.taltaria.carmaintenance;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.taltaria.carmaintenance.MainActivity.Receipt;

import java.util.Date;

public class EditReceipt extends AppCompatActivity {

    private final int CALENDAR_ACTIVITY_CODE = 401;
    EditText dateView;

    /**
     * Milliseconds of the receipt date. The edit button saves this value, not the text of
     * dateView.
     */
    long date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, as window features must be.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_receipt);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        overridePendingTransition(R.anim.from_down_enter,R.anim.none);

        TextView nameView = findViewById(R.id.nameView);
        EditText costView = findViewById(R.id.costView);
        dateView = findViewById(R.id.dateView);
        EditText shopView = findViewById(R.id.shopView);

        Intent intent = getIntent();
        int id = intent.getIntExtra("id",0);
        // If no receipt has the given id, index 0 stays and the first receipt is shown.
        int selectedIndex = 0;

        for(int i=0;i<MainActivity.receiptList.size();i++){
            if(MainActivity.receiptList.get(i).id == id){
                selectedIndex = i;
                break;
            }
        }
        Receipt receipt = MainActivity.receiptList.get(selectedIndex);
        costView.setText(String.valueOf(receipt.price));
        shopView.setText(receipt.vendor);
        date = receipt.date;
        dateView.setText(MainActivity.dayFormat.format(new Date(date)));
        // receipt.partIndex indexes MainActivity.partName directly, so it must be within that
        // array.
        nameView.setText(MainActivity.partName[receipt.partIndex]);

        // Mode 2 is passed to the calendar screen; the chosen date comes back in onActivityResult.
        dateView.setOnClickListener((v)->{
            Intent calendarIntent = new Intent(getApplicationContext(), CalendarActivity.class);
            calendarIntent.putExtra("mode",2);
            startActivityForResult(calendarIntent,CALENDAR_ACTIVITY_CODE);
        });

        Button editButton = findViewById(R.id.editButton);
        editButton.setOnClickListener((v)->{

            // Shop, cost and date must all be non-empty, and the cost a whole number within int
            // range.
            if(shopView.getText().toString().isEmpty()){
                Toast.makeText(this,R.string.please_enter_shop,Toast.LENGTH_SHORT).show();
                return;
            }
            if(costView.getText().toString().isEmpty()){
                Toast.makeText(this,R.string.please_enter_cost,Toast.LENGTH_SHORT).show();
                return;
            }
            if(dateView.getText().toString().isEmpty()){
                Toast.makeText(this,R.string.please_enter_date,Toast.LENGTH_SHORT).show();
                return;
            }
            // A value like "12.5", or one beyond int range such as "3000000000", fails to parse
            // and gets the same message as an empty cost.
            int price;
            try {
                price = Integer.parseInt(costView.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(this,R.string.please_enter_cost,Toast.LENGTH_SHORT).show();
                return;
            }
            String vendor = shopView.getText().toString();

            // The receipt keeps its id and part; only price, vendor and date are written, then the
            // shared list is reloaded so other screens see the change.
            MainActivity.receiptDBHelper.update(receipt.id,
                    price, vendor,
                    date);
            MainActivity.receiptDBHelper.updateReceiptList();
            finish();
            if(isFinishing()){
                overridePendingTransition(R.anim.none, R.anim.to_down_exit);
            }
        });

        ImageView removeButton = findViewById(R.id.removeButton);
        removeButton.setOnClickListener((v)->{
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyCustomDialogStyle);
            builder.setTitle(getString(R.string.do_you_want_to_delete));
            builder.setIcon(R.drawable.ic_delete_black);
            builder.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming deletes the row and reloads the list before closing; No
                            // and Cancel only dismiss the dialog.
                            MainActivity.receiptDBHelper.delete(receipt.id);
                            MainActivity.receiptDBHelper.updateReceiptList();
                            finish();
                            if(isFinishing()){
                                overridePendingTransition(R.anim.none, R.anim.to_down_exit);
                            }
                        }
                    });
            builder.setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.setNeutralButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.show();
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if(requestCode==CALENDAR_ACTIVITY_CODE){
            if (resultCode == RESULT_OK) {
                // A result without a date extra sets date to 0, the epoch, and shows that day.
                date = intent.getLongExtra("date",0);
                String strDate = MainActivity.dayFormat.format(new Date(date));
                dateView.setText(strDate);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The decor view's hit rectangle is the panel's bounds. Any touch event outside it
        // finishes the activity without saving, and the event is still passed on to normal
        // dispatch.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        if(!dialogBounds.contains((int) ev.getX(),(int) ev.getY())){
            finish();
            if(isFinishing()){
                overridePendingTransition(R.anim.none, R.anim.to_down_exit);
            }
        }

        return super.dispatchTouchEvent(ev);
    }
}
