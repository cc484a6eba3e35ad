/*
 * Checks the screens reached from the main screen against data saved straight to the databases by
 * saveCar before startMain, so MainActivity loads it in onCreate. Each part array lists type,
 * number, period, mileage, unit and hours since the last replacement. Tests cover progress bars,
 * the mileage update, replacement with and without a receipt, EditCar saving, discarding and
 * deleting, and the three database helpers. Results are read from MainActivity's shared lists,
 * from the screens after focus refreshes them, or from direct SQL queries.
 */
package com.taltaria.carmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class CarScreensTest extends AppTest {

    RecyclerView grid(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * row lays the grid out at a fixed size so the row view exists, then the row's progress bar
     * value is read.
     */
    int progress(int gridId, int position) {
        return ((ProgressBar) row(grid(main, gridId), position).findViewById(R.id.progressBar)).getProgress();
    }

    /**
     * Tapping a part row on the main screen starts Replacement, which open builds from that
     * intent.
     */
    Replacement openReplacement(int gridId, int position) {
        row(grid(main, gridId), position).performClick();
        return open(main, Replacement.class);
    }

    @Test
    public void mainScreenShowsTheChosenCarWithItsPartsAndProgress() {
        // Avante's part was replaced at 5000 with period 10000 and the car at 10000: 5000 of 10000
        // used, so the bar shows 50.
        saveCar("Avante", "Hyundai", 10000, new int[]{0, 0, 10000, 5000, 0, 0});
        // Morning has a one-year time part replaced 183 days ago, a type 3 wheel at 10000 and a
        // type 0 part at 15000, each with period 10000 against 30000 km.
        saveCar("Morning", "Kia", 30000, new int[]{0, 1, 1, 0, 1, 183 * 24}, new int[]{3, 11, 10000, 10000, 0, 0},
                new int[]{0, 2, 10000, 15000, 0, 0});
        startMain();
        assertEquals(50, progress(R.id.erRecyclerView, 0));

        ((Spinner) main.findViewById(R.id.carSpinner)).setSelection(1);
        idle();
        assertEquals("Kia", text(main, R.id.brandView));
        assertEquals("30000", text(main, R.id.mileageUpdateButton));
        assertEquals(2, grid(main, R.id.erRecyclerView).getAdapter().getItemCount());
        // Type 3 is the rear-left wheel, so the RL grid holds one part and the FL grid none.
        assertEquals(1, grid(main, R.id.rlRecyclerView).getAdapter().getItemCount());
        assertEquals(0, grid(main, R.id.flRecyclerView).getAdapter().getItemCount());
        // Half of a one-year period has passed; an overdue distance part shows a full bar.
        assertEquals(50, progress(R.id.erRecyclerView, 0));
        // 30000 minus 10000 gives 20000 km, twice the period, and the bar is expected at 100.
        assertEquals(100, progress(R.id.rlRecyclerView, 0));
        assertEquals(100, progress(R.id.erRecyclerView, 1));
    }

    @Test
    public void mileageIsSavedAndShown() {
        saveCar("Avante", "Hyundai", 10000);
        startMain();
        click(main, R.id.mileageUpdateButton);
        MileageActivity mileage = open(main, MileageActivity.class);
        click(mileage, R.id.button);
        // Empty input and a value beyond the int range are refused alike and keep the activity
        // open.
        assertEquals(mileage.getString(R.string.please_enter_mileage), ShadowToast.getTextOfLatestToast());
        type(mileage, R.id.mileageView, "99999999999");
        click(mileage, R.id.button);
        assertEquals(mileage.getString(R.string.please_enter_mileage), ShadowToast.getTextOfLatestToast());
        assertFalse(mileage.isFinishing());
        type(mileage, R.id.mileageView, "15000");
        click(mileage, R.id.button);
        assertTrue(mileage.isFinishing());
        // Only the two refusals showed toasts, so the successful save shows none.
        assertEquals(2, ShadowToast.shownToastCount());
        focus();
        assertEquals("15000", text(main, R.id.mileageUpdateButton));
        // Reads the car table directly so the new mileage is checked in the database, not only in
        // memory.
        Cursor saved = new CarDBHelper(context).getReadableDatabase().rawQuery("SELECT mileage FROM car", null);
        saved.moveToFirst();
        assertEquals(15000, saved.getInt(0));
    }

    @Test
    public void replacementLogsAReceiptAndStartsThePartOver() {
        saveCar("Avante", "Hyundai", 12000, new int[]{0, 0, 10000, 5000, 0, 0});
        startMain();
        Replacement replacement = openReplacement(R.id.erRecyclerView, 0);
        // Period 10000; used is 12000 minus 5000, giving 7000 km.
        assertEquals("10000 km", text(replacement, R.id.intervalView));
        assertEquals("7000 km", text(replacement, R.id.usedView));
        // The expected value shows this bar counts hundredths of a percent: 7000 of 10000 km is
        // 70.00%, set as 7000.
        assertEquals(7000, ((ProgressBar) replacement.findViewById(R.id.progressBar)).getProgress());

        pickDate(replacement, R.id.replaceDateView, -10);
        type(replacement, R.id.shopView, "Shop's garage");
        type(replacement, R.id.costView, "55000");
        click(replacement, R.id.button);
        assertTrue(replacement.isFinishing());

        MainActivity.Receipt receipt = MainActivity.receiptList.get(0);
        assertEquals("Shop's garage", receipt.vendor);
        assertEquals(55000, receipt.price);
        // partIndex is the replaced part's number, 0 here.
        assertEquals(0, receipt.partIndex);
        MainActivity.Part part = MainActivity.carList.get(0).partList.get(0);
        // The part restarts at the car's current 12000 km and on the picked date, compared by day
        // only.
        assertEquals(12000, part.mileage);
        assertEquals(MainActivity.dayFormat.format(day(-10).getTime()), MainActivity.dayFormat.format(part.date));
        focus();
        // After the refresh, 12000 minus 12000 leaves the main bar at 0.
        assertEquals(0, progress(R.id.erRecyclerView, 0));
    }

    @Test
    public void replacementOfATimePartShowsItsProgressAndNeedsShopAndCost() {
        // timeUnit 0 counts time periods in years, so the interval reads "2 year".
        MainActivity.timeUnit = 0;
        saveCar("Avante", "Hyundai", 12000, new int[]{0, 7, 2, 0, 1, 365 * 24});
        startMain();
        Replacement replacement = openReplacement(R.id.erRecyclerView, 0);
        assertEquals("2 year", text(replacement, R.id.intervalView));
        // One year of a two-year period gives 50.00%, about 5000, with 100 allowed for calendar
        // rounding.
        assertEquals(5000, ((ProgressBar) replacement.findViewById(R.id.progressBar)).getProgress(), 100);

        // Shop is checked before cost, each refusal with its own toast.
        click(replacement, R.id.button);
        assertEquals(replacement.getString(R.string.please_enter_shop), ShadowToast.getTextOfLatestToast());
        type(replacement, R.id.shopView, "Shop");
        click(replacement, R.id.button);
        assertEquals(replacement.getString(R.string.please_enter_cost), ShadowToast.getTextOfLatestToast());
        type(replacement, R.id.costView, "99999999999");
        click(replacement, R.id.button);
        // The third toast refuses the cost beyond the int range; no receipt is written and the
        // part keeps its mileage of 0.
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(replacement.isFinishing());
        assertTrue(MainActivity.receiptList.isEmpty());
        assertEquals(0, MainActivity.carList.get(0).partList.get(0).mileage);
    }

    @Test
    public void aTyreCopiesAnotherPositionWithoutAReceipt() {
        // Two type 11 wheels, FL at 1000 replaced 30 days ago and FR at 2000 replaced 10 days ago;
        // FL is first in the part list.
        saveCar("Avante", "Hyundai", 12000, new int[]{1, 11, 40000, 1000, 0, 30 * 24}, new int[]{2, 11, 40000, 2000, 0, 10 * 24});
        startMain();
        long frontRightDate = MainActivity.carList.get(0).partList.get(1).date;
        Replacement replacement = openReplacement(R.id.flRecyclerView, 0);
        // The button for the wheel being replaced is disabled, so it can only copy another
        // position.
        assertFalse(replacement.findViewById(R.id.flButton).isEnabled());
        ((CompoundButton) replacement.findViewById(R.id.frButton)).setChecked(true);
        click(replacement, R.id.button);

        MainActivity.Part frontLeft = MainActivity.carList.get(0).partList.get(0);
        // Copying FR gives FL its mileage of 2000 and its date, and no receipt is logged.
        assertEquals(2000, frontLeft.mileage);
        assertEquals(frontRightDate, frontLeft.date);
        assertTrue(MainActivity.receiptList.isEmpty());
    }

    EditCar openEditCar() {
        // The main screen's edit button starts EditCar for the selected car.
        click(main, R.id.editButton);
        return open(main, EditCar.class);
    }

    /** Opens EditCar for a car with one distance part and changes that part to 2 in time. */
    EditCar editFirstPart() {
        saveCar("Avante", "Hyundai", 12000, new int[]{0, 0, 10000, 5000, 0, 0});
        startMain();
        EditCar editCar = openEditCar();
        // Tapping the first part row opens PartActivity filled with its period of 10000.
        row(grid(editCar, R.id.recyclerView), 0).performClick();
        PartActivity part = open(editCar, PartActivity.class);
        assertEquals("10000", text(part, R.id.mileageView));
        type(part, R.id.mileageView, "2");
        ((CompoundButton) part.findViewById(R.id.toggleButton)).setChecked(true);
        click(part, R.id.button);
        result(editCar, part);
        return editCar;
    }

    @Test
    public void editCarChangesAPeriodAndAddsAPart() {
        EditCar editCar = editFirstPart();
        pickPart(editCar, R.id.addPartButton, 10, "30000", false);
        // Part 10 is added as four wheel entries, which is why the new-parts list counts 4.
        assertEquals(4, grid(editCar, R.id.newRecyclerView).getAdapter().getItemCount());
        click(editCar, R.id.editButton);
        assertTrue(editCar.isFinishing());

        // Reloads parts from the database into the cars already in memory, since EditCar finishing
        // does not refresh main.
        new PartDBHelper(context).updatePartList();
        MainActivity.Part changed = MainActivity.carList.get(0).partList.get(0);
        assertEquals(2, changed.period);
        assertEquals(1, changed.unit);
        assertEquals(5, MainActivity.carList.get(0).partList.size());
        // The original part plus four wheels makes 5; the last added is type 4, starting at the
        // car's 12000 km.
        MainActivity.Part added = MainActivity.carList.get(0).partList.get(4);
        assertEquals(10, added.number);
        assertEquals(4, added.type);
        assertEquals(12000, added.mileage);
    }

    @Test
    public void leavingEditCarKeepsTheDatabase() {
        EditCar editCar = editFirstPart();
        pickPart(editCar, R.id.addPartButton, 1, "30000", false);
        // Going back without the edit button is expected to leave the one part with period 10000
        // and distance unit.
        editCar.onBackPressed();
        assertEquals(1, MainActivity.carList.get(0).partList.size());
        assertEquals(10000, MainActivity.carList.get(0).partList.get(0).period);
        assertEquals(0, MainActivity.carList.get(0).partList.get(0).unit);
    }

    @Test
    public void deleteCarRemovesItsPhotoRowPartsAndReceiptsAfterYes() {
        int keptId = saveCar("Morning", "Kia", 1000, new int[]{0, 0, 10000, 0, 0, 0});
        int carId = saveCar("Avante", "Hyundai", 12000, new int[]{0, 0, 10000, 5000, 0, 0});
        // Each car gets one receipt, so deletion can be checked to remove only the Avante's.
        new ReceiptDBHelper(context).insert(carId, 0, 50000, 0, "Shop");
        new ReceiptDBHelper(context).insert(keptId, 0, 40000, 0, "Shop");
        startMain();
        ((Spinner) main.findViewById(R.id.carSpinner)).setSelection(1);
        idle();
        File photo = new File(MainActivity.carList.get(1).imagePath);
        EditCar editCar = openEditCar();

        click(editCar, R.id.removeButton);
        // The negative answer leaves both cars and keeps EditCar open.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editCar.isFinishing());
        assertEquals(2, MainActivity.carList.size());

        click(editCar, R.id.removeButton);
        // The positive answer deletes the photo file, car row, parts and receipts of the Avante
        // only.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editCar.isFinishing());
        assertFalse(photo.exists());
        assertEquals(1, MainActivity.carList.size());
        assertEquals(keptId, MainActivity.carList.get(0).id);
        assertEquals(1, MainActivity.carList.get(0).partList.size());
        assertEquals(1, MainActivity.receiptList.size());
        assertEquals(keptId, MainActivity.receiptList.get(0).carId);
        // Queries the part table directly for the deleted car's id.
        assertEquals(0, new PartDBHelper(context).getReadableDatabase().rawQuery("SELECT * FROM part WHERE carId = " + carId, null).getCount());
        focus();
        // After focus the spinner falls back to the remaining car.
        assertEquals("Morning", ((Spinner) main.findViewById(R.id.carSpinner)).getSelectedItem());
    }

    @Test
    public void helpersUpdateAndDeleteOnlyTheirRows() {
        int first = saveCar("Avante", "Hyundai", 12000, new int[]{0, 0, 10000, 5000, 0, 0});
        int second = saveCar("Morning", "Kia", 1000, new int[]{2, 11, 40000, 0, 0, 0});
        // update sets only the first car's mileage, to 13000.
        MainActivity.carDBHelper.update(first, 13000);
        MainActivity.carDBHelper.updateCarList();
        PartDBHelper parts = new PartDBHelper(context);
        parts.updatePartList();
        MainActivity.Part part = MainActivity.carList.get(0).partList.get(0);
        // Arguments are checked below as period 3, mileage 13000, unit 1 and date 77; the number
        // stays 0.
        parts.update(part.id, 3, 13000, 1, 77);
        // Removes only the second car's part, leaving its car with an empty part list.
        parts.deleteByCarId(second);
        parts.updatePartList();
        assertEquals(13000, MainActivity.carList.get(0).mileage);
        part = MainActivity.carList.get(0).partList.get(0);
        assertEquals(3, part.period);
        assertEquals(13000, part.mileage);
        assertEquals(1, part.unit);
        assertEquals(77, part.date);
        assertEquals(0, part.number);
        assertTrue(MainActivity.carList.get(1).partList.isEmpty());

        ReceiptDBHelper receipts = new ReceiptDBHelper(context);
        receipts.insert(first, 0, 100, 1, "A");
        receipts.insert(second, 11, 200, 2, "B");
        receipts.updateReceiptList();
        // Price 150, vendor C's and date 5; a vendor containing an apostrophe is expected to be
        // stored and read back unchanged.
        receipts.update(MainActivity.receiptList.get(0).id, 150, "C's", 5);
        // After deleting the second car's receipts only the first car's one remains.
        receipts.deleteByCarId(second);
        receipts.updateReceiptList();
        assertEquals(1, MainActivity.receiptList.size());
        MainActivity.Receipt receipt = MainActivity.receiptList.get(0);
        assertEquals(150, receipt.price);
        assertEquals("C's", receipt.vendor);
        assertEquals(5, receipt.date);
    }
}
