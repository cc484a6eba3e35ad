/*
 * Drives AddCar as a user would, starting from MainActivity's add-car menu item: text fields, the
 * since date through CalendarActivity, the photo through the document picker and CropImage, and
 * parts through CarCollection and PartActivity. The AppTest helpers replay each started intent and
 * hand results back, so the test order matches the app's own order of screens. Assertions read
 * both the screens and shared static state: MainActivity's car list and AddCar's bitmap,
 * addPartList and crop fields. Covers a full save, a failed save, crop geometry, date and
 * duplicate-part refusals, and the validation messages of AddCar and PartActivity.
 */
package com.taltaria.carmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

public class AddCarTest extends AppTest {

    /**
     * Menu position 0 is the only item MainActivity adds, and selecting it starts AddCar; open
     * then builds AddCar from that intent.
     */
    AddCar openAddCar() {
        startMain();
        shadowOf(main).clickMenuItem(0);
        return open(main, AddCar.class);
    }

    /** Answers the photo picker with an image, which AddCar hands to CropImage. */
    CropImage pickPhoto(AddCar addCar) throws Exception {
        click(addCar, R.id.carView);
        Intent picker = shadowOf(addCar).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 400x300 PNG is written in memory and registered at a content URI, so AddCar can
        // read it through the content resolver as if the user had picked a gallery photo.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri uri = Uri.parse("content://media/photo/1");
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Returns the picker's answer to AddCar with RESULT_OK and the URI as data, which makes
        // AddCar start CropImage.
        answer(addCar, picker, Activity.RESULT_OK, new Intent().setData(uri));
        return open(addCar, CropImage.class);
    }

    @Test
    public void addsACarWithItsPhotoAndParts() throws Exception {
        AddCar addCar = openAddCar();
        type(addCar, R.id.modelView, "Avante");
        type(addCar, R.id.brandView, "Hyundai");
        type(addCar, R.id.mileageView, "20000");
        pickDate(addCar, R.id.sinceView, 0);
        CropImage crop = pickPhoto(addCar);
        // Cropping with the default box finishes CropImage; result then passes its answer back to
        // AddCar.
        shadowOf(crop).clickMenuItem(R.id.cropItem);
        result(addCar, crop);
        // Part 0 is a distance part with period 10000; part 11 is a time part with period 3, which
        // pickPart gives a previous replacement at 3000 today.
        pickPart(addCar, R.id.selectButton, 0, "10000", false);
        pickPart(addCar, R.id.selectButton, 11, "3", true);
        // The list counts picks, so it shows 2 even though part 11 is saved below as four wheel
        // parts.
        assertEquals(2, ((RecyclerView) addCar.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // A photo that can't be stored (a file stands where its folder goes) saves nothing.
        File blocked = new File(context.getFilesDir(), "Android");
        blocked.createNewFile();
        click(addCar, R.id.addButton);
        assertEquals("Save Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(addCar.isFinishing());
        // The test expects the car list to stay empty after the failed photo save.
        assertTrue(MainActivity.carList.isEmpty());
        // Removing the blocking file lets the second tap store the photo and save.
        blocked.delete();

        click(addCar, R.id.addButton);
        assertTrue(addCar.isFinishing());
        // Gives MainActivity its focus back, which rebuilds the lists and refreshes MainFragment
        // as when AddCar closes.
        focus();
        MainActivity.Car car = MainActivity.carList.get(0);
        assertEquals("Avante", ((Spinner) main.findViewById(R.id.carSpinner)).getSelectedItem());
        // The since date was picked as today (offset 0), so it reads as today's date in dayFormat.
        assertEquals(MainActivity.dayFormat.format(System.currentTimeMillis()), text(main, R.id.sinceView));
        assertEquals("20000", text(main, R.id.mileageUpdateButton));
        assertTrue(new File(car.imagePath).exists());
        // One distance part plus part 11 expanded into types 1 to 4 makes 5 parts.
        assertEquals(5, car.partList.size());
        MainActivity.Part oil = car.partList.get(0);
        assertEquals(10000, oil.period);
        // With no previous replacement entered, the part starts at the car's mileage of 20000.
        assertEquals(20000, oil.mileage);
        assertEquals(0, oil.unit);
        for (int type = 1; type <= 4; type++) {
            MainActivity.Part tyre = car.partList.get(type);
            assertEquals(type, tyre.type);
            // Each wheel takes the 3000 entered as its last replacement mileage, with unit 1 for
            // time.
            assertEquals(3000, tyre.mileage);
            assertEquals(1, tyre.unit);
        }
        // Type 0 fills the first grid and types 1 to 4 one wheel grid each, so all five show
        // exactly one part.
        for (int grid : new int[]{R.id.erRecyclerView, R.id.flRecyclerView, R.id.frRecyclerView, R.id.rlRecyclerView, R.id.rrRecyclerView}) {
            assertEquals(1, ((RecyclerView) main.findViewById(grid)).getAdapter().getItemCount());
        }
    }

    @Test
    public void calendarRefusesADayAfterTodayAndCancelKeepsTheDate() {
        AddCar addCar = openAddCar();
        // An offset of 1 asks for tomorrow; the calendar refuses it and stays open, so pickDate
        // hands nothing back.
        CalendarActivity calendar = pickDate(addCar, R.id.sinceView, 1);
        assertEquals(calendar.getString(R.string.cant_input_date_after_today), ShadowToast.getTextOfLatestToast());
        assertFalse(calendar.isFinishing());

        click(calendar, R.id.cancelButton);
        result(addCar, calendar);
        // Cancel finishes the calendar with RESULT_CANCELED, and AddCar leaves the since field
        // empty.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(calendar).getResultCode());
        assertEquals("", text(addCar, R.id.sinceView));
    }

    @Test
    public void cropMovesResizesRotatesAndCropsTheBox() throws Exception {
        AddCar addCar = openAddCar();
        CropImage crop = pickPhoto(addCar);
        float width = crop.rectWidth;
        // The initial box keeps the saved car image's height-to-width ratio.
        assertEquals(AddCar.carImgHeight / (float) AddCar.carImgWidth, crop.rectHeight / width, 0.001);

        // A drag inside the box moves it by the same distance in photo pixels.
        float x = crop.xOffset + crop.center[0] / crop.ratio, y = crop.yOffset + crop.center[1] / crop.ratio;
        touch(crop, MotionEvent.ACTION_DOWN, x, y);
        touch(crop, MotionEvent.ACTION_MOVE, x - 10, y);
        touch(crop, MotionEvent.ACTION_UP, x - 10, y);
        // The box starts centered, so a 10-pixel screen drag leftwards moves the center from half
        // the photo width by 10 times ratio photo pixels.
        assertEquals(AddCar.bitmap.getWidth() / 2f - 10 * crop.ratio, crop.center[0], 0.01);

        // A drag out from a corner grows the box, keeping its ratio and staying inside the photo.
        float cornerX = crop.xOffset + (crop.center[0] + width / 2) / crop.ratio;
        float cornerY = crop.yOffset + (crop.center[1] + crop.rectHeight / 2) / crop.ratio;
        touch(crop, MotionEvent.ACTION_DOWN, cornerX, cornerY);
        // A 1000-pixel drag overshoots the photo, so the checks below test that growth is clamped
        // to the photo's edges.
        touch(crop, MotionEvent.ACTION_MOVE, cornerX + 1000, cornerY + 1000);
        assertTrue(crop.rectWidth > width);
        assertEquals(AddCar.carImgHeight / (float) AddCar.carImgWidth, crop.rectHeight / crop.rectWidth, 0.001);
        assertTrue(crop.center[0] - crop.rectWidth / 2 >= 0 && crop.center[0] + crop.rectWidth / 2 <= AddCar.bitmap.getWidth());
        assertTrue(crop.center[1] - crop.rectHeight / 2 >= 0 && crop.center[1] + crop.rectHeight / 2 <= AddCar.bitmap.getHeight());
        touch(crop, MotionEvent.ACTION_UP, cornerX + 1000, cornerY + 1000);

        int photoWidth = AddCar.bitmap.getWidth(), photoHeight = AddCar.bitmap.getHeight();
        // Rotating turns the photo by a quarter, swapping width and height.
        shadowOf(crop).clickMenuItem(R.id.rotateItem);
        assertEquals(photoHeight, AddCar.bitmap.getWidth());
        assertEquals(photoWidth, AddCar.bitmap.getHeight());

        shadowOf(crop).clickMenuItem(R.id.cropItem);
        // ShadowBitmap records the source rectangle the crop was cut from, compared below with the
        // box's left, top, width and height, each truncated to int.
        ShadowBitmap cropped = shadowOf(AddCar.bitmap);
        assertEquals((int) (crop.center[0] - crop.rectWidth / 2), cropped.getCreatedFromX());
        assertEquals((int) (crop.center[1] - crop.rectHeight / 2), cropped.getCreatedFromY());
        assertEquals((int) crop.rectWidth, cropped.getCreatedFromWidth());
        assertEquals((int) crop.rectHeight, cropped.getCreatedFromHeight());
        result(addCar, crop);
        // After the result, AddCar's car view shows the very same bitmap object and marks that an
        // image is set.
        assertSame(AddCar.bitmap, ((BitmapDrawable) addCar.carView.getDrawable()).getBitmap());
        assertTrue(addCar.imageFlag);
    }

    @Test
    public void cropFitsAWidePhotoAndKeepsAnEmptyBox() throws Exception {
        AddCar addCar = openAddCar();
        CropImage crop = pickPhoto(addCar);
        // Robolectric decodes every photo at 100x100, so a tall one is given as decoded, then turned.
        AddCar.bitmap = Bitmap.createBitmap(300, 1600, Bitmap.Config.ARGB_8888);
        shadowOf(crop).clickMenuItem(R.id.rotateItem);
        assertEquals(300, crop.rectHeight, 0.01);
        assertEquals(AddCar.carImgHeight / (float) AddCar.carImgWidth, crop.rectHeight / crop.rectWidth, 0.001);

        // A corner dragged onto the center leaves no box; crop then keeps the photo and the screen.
        float cornerX = crop.xOffset + (crop.center[0] + crop.rectWidth / 2) / crop.ratio;
        float cornerY = crop.yOffset + (crop.center[1] + crop.rectHeight / 2) / crop.ratio;
        float x = crop.xOffset + crop.center[0] / crop.ratio, y = crop.yOffset + crop.center[1] / crop.ratio;
        touch(crop, MotionEvent.ACTION_DOWN, cornerX, cornerY);
        // Dragging the bottom-right corner onto the center shrinks the box to nothing.
        touch(crop, MotionEvent.ACTION_MOVE, x, y);
        touch(crop, MotionEvent.ACTION_UP, x, y);
        Bitmap photo = AddCar.bitmap;
        shadowOf(crop).clickMenuItem(R.id.cropItem);
        // With an empty box, crop neither finishes CropImage nor replaces the bitmap object.
        assertFalse(crop.isFinishing());
        assertSame(photo, AddCar.bitmap);
    }

    static void touch(CropImage crop, int action, float x, float y) {
        // Down and event times are 0 and meta state is 0; x and y are in the image view's screen
        // pixels.
        crop.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aPartPickedTwiceIsRefused() {
        AddCar addCar = openAddCar();
        pickPart(addCar, R.id.selectButton, 3, "20000", false);
        click(addCar, R.id.selectButton);
        CarCollection collection = open(addCar, CarCollection.class);
        // Tapping part 3 a second time is refused in CarCollection with a toast, starts no
        // PartActivity and leaves one entry in AddCar's static addPartList.
        click(collection, R.id.layout3);
        assertEquals(collection.getString(R.string.already_exist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(collection).getNextStartedActivity());
        assertEquals(1, AddCar.addPartList.size());
        assertEquals(3, AddCar.addPartList.get(0).number);
    }

    @Test
    public void emptyFieldsAndNoPhotoSaveNothing() throws Exception {
        AddCar addCar = openAddCar();
        // Each step pairs the toast expected on Add with the field filled after it, 0 meaning no
        // field; order is model, brand, since, mileage, then photo, so each tap reaches the next
        // check.
        int[][] steps = {{R.string.no_model, R.id.modelView}, {R.string.no_brand, R.id.brandView},
                {R.string.no_since, R.id.sinceView}, {R.string.no_mileage, R.id.mileageView}, {R.string.no_picture, 0}};
        for (int[] step : steps) {
            click(addCar, R.id.addButton);
            assertEquals(addCar.getString(step[0]), ShadowToast.getTextOfLatestToast());
            // The since field is set as plain text here, skipping the calendar.
            if (step[1] != 0) type(addCar, step[1], "1");
        }
        assertFalse(addCar.isFinishing());
        assertTrue(MainActivity.carList.isEmpty());

        click(addCar, R.id.selectButton);
        CarCollection collection = open(addCar, CarCollection.class);
        click(collection, R.id.layout0);
        PartActivity part = open(collection, PartActivity.class);
        click(part, R.id.button);
        assertEquals(part.getString(R.string.enter_mileage), ShadowToast.getTextOfLatestToast());
        // 99999999999 is beyond the int range, and the test expects it refused with the same
        // message as an empty field.
        type(part, R.id.mileageView, "99999999999");
        click(part, R.id.button);
        assertEquals(part.getString(R.string.enter_mileage), ShadowToast.getTextOfLatestToast());
        type(part, R.id.mileageView, "1000");
        // With the previous-replacement switch on, PartActivity also requires a last mileage and
        // then a last date.
        part.<CompoundButton>findViewById(R.id.prevSwitch).setChecked(true);
        click(part, R.id.button);
        assertEquals(part.getString(R.string.please_enter_mileage), ShadowToast.getTextOfLatestToast());
        type(part, R.id.lastMileageView, "99999999999");
        click(part, R.id.button);
        assertEquals(part.getString(R.string.please_enter_mileage), ShadowToast.getTextOfLatestToast());
        type(part, R.id.lastMileageView, "500");
        click(part, R.id.button);
        assertEquals(part.getString(R.string.please_select_date), ShadowToast.getTextOfLatestToast());
        assertFalse(part.isFinishing());
    }
}
