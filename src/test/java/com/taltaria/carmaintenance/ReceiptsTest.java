/*
 * Tests the receipts section. openReceipts stores two cars with receipts, starts the main activity
 * on the receipt tab and returns its list, and each test opens EditReceipt by clicking a row. The
 * tests check that only the shown car's receipts are listed, that edits and deletions reach the
 * list after focus returns, and that blank or too-large fields are refused.
 */
package com.taltaria.carmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class ReceiptsTest extends AppTest {

    /** Two receipts of the shown car and one of another car, then the receipts section. */
    RecyclerView openReceipts() {
        // The other car's receipt checks that the list filters by car, since only two rows are
        // expected.
        int carId = saveCar("Avante", "Hyundai", 12000);
        int otherId = saveCar("Morning", "Kia", 1000);
        ReceiptDBHelper receipts = new ReceiptDBHelper(context);
        receipts.insert(carId, 0, 50000, 20 * DAY, "Blue Hands");
        receipts.insert(carId, 11, 320000, 40 * DAY, "Tyre shop");
        receipts.insert(otherId, 1, 9000, 0, "Other");
        startMain();
        click(main, R.id.receiptTab);
        return ((ReceiptFragment) main.shown).receiptRecyclerView;
    }

    static String cells(View row) {
        return ((TextView) row.findViewById(R.id.nameView)).getText() + "|" + ((TextView) row.findViewById(R.id.dateView)).getText()
                + "|" + ((TextView) row.findViewById(R.id.shopView)).getText() + "|" + ((TextView) row.findViewById(R.id.costView)).getText();
    }

    /**
     * Clicking a row is what starts EditReceipt; open returns the started activity.
     */
    EditReceipt openEditReceipt(RecyclerView list, int position) {
        row(list, position).performClick();
        return open(main, EditReceipt.class);
    }

    @Test
    public void listsTheCarsReceiptsAndEditsOne() {
        RecyclerView list = openReceipts();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Engine oil|" + MainActivity.dayFormat.format(20 * DAY) + "|Blue Hands|50000", cells(row(list, 0)));
        assertEquals("Tyre|" + MainActivity.dayFormat.format(40 * DAY) + "|Tyre shop|320000", cells(row(list, 1)));

        EditReceipt edit = openEditReceipt(list, 1);
        assertEquals("Tyre", text(edit, R.id.nameView));
        assertEquals("320000", text(edit, R.id.costView));
        assertEquals("Tyre shop", text(edit, R.id.shopView));
        type(edit, R.id.costView, "300000");
        type(edit, R.id.shopView, "Wheel's");
        pickDate(edit, R.id.dateView, -3);
        click(edit, R.id.editButton);
        assertTrue(edit.isFinishing());

        // focus brings the main activity back, where the row shows the new date, shop and cost.
        focus();
        assertEquals("Tyre|" + MainActivity.dayFormat.format(day(-3).getTime()) + "|Wheel's|300000", cells(row(list, 1)));
    }

    @Test
    public void deletesAReceiptAfterYes() {
        RecyclerView list = openReceipts();
        EditReceipt edit = openEditReceipt(list, 0);
        click(edit, R.id.removeButton);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        // No keeps all three receipts; receiptList counts the other car's receipt too, while the
        // list shows two.
        assertEquals(3, MainActivity.receiptList.size());
        click(edit, R.id.removeButton);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        focus();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Tyre shop", ((TextView) row(list, 0).findViewById(R.id.shopView)).getText().toString());
    }

    @Test
    public void emptyFieldsAreRefused() {
        EditReceipt edit = openEditReceipt(openReceipts(), 0);
        int[][] steps = {{R.id.shopView, R.string.please_enter_shop}, {R.id.costView, R.string.please_enter_cost},
                {R.id.dateView, R.string.please_enter_date}};
        // Each field is blanked in turn and restored afterwards, so only one field is empty at
        // each save and the toast names that field.
        for (int[] step : steps) {
            String kept = text(edit, step[0]);
            type(edit, step[0], "");
            click(edit, R.id.editButton);
            assertEquals(edit.getString(step[1]), ShadowToast.getTextOfLatestToast());
            type(edit, step[0], kept);
        }
        // A cost beyond the int range gets the same cost toast, the screen stays open and the
        // stored price is still 50000.
        type(edit, R.id.costView, "99999999999");
        click(edit, R.id.editButton);
        assertEquals(edit.getString(R.string.please_enter_cost), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(50000, MainActivity.receiptList.get(0).price);
    }
}
