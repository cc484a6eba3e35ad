/*
 * Lets the user rotate the shared AddCar.bitmap by 90 degrees and drag a crop box over it, then
 * replaces that bitmap with the boxed region. The box keeps the carImgHeight/carImgWidth aspect
 * ratio and is tracked in bitmap pixels. Touches on the image view are mapped into bitmap
 * coordinates: a drag from a corner resizes the box around its center, and a drag from inside
 * moves it. The box and its four corner dots are drawn on a transparent bitmap of the same size,
 * shown in a second view. Setup waits for the first window focus, and the crop reaches the caller
 * only through the static bitmap.
 */
package com.taltaria.carmaintenance;

import static com.taltaria.carmaintenance.AddCar.bitmap;
import static com.taltaria.carmaintenance.AddCar.carImgHeight;
import static com.taltaria.carmaintenance.AddCar.carImgWidth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class CropImage extends AppCompatActivity {

    /**
     * Box center in bitmap pixels, x then y.
     */
    float[] center;
    float rectWidth;
    float rectHeight;
    /**
     * Height over width of the car image; a 200x100 target gives 0.5.
     */
    float ratioWidthHeight;
    Paint circlePaint;
    float circleRadius = 40;
    ImageView imageView;
    Canvas canvas;
    Paint paint;
    Bitmap canvasBitmap;
    ImageView canvasView;
    /**
     * Angle of the box's diagonal to the horizontal, atan of the ratio. It splits a
     * center-to-finger distance into width and height.
     */
    float angle;
    boolean isFirst = true;
    float xRatio;
    float yRatio;
    /**
     * Bitmap pixels per view pixel, the larger of xRatio and yRatio.
     */
    float ratio;
    int imageWidth;
    int imageHeight;
    /**
     * Empty view margin in view pixels on one axis, where the scaled image does not fill the view.
     */
    float xOffset;
    float yOffset;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP; the else-if keeps at most one of them true.
     */
    boolean edgeSelected;
    boolean rectSelected;

    /**
     * Touch point in bitmap pixels when a move drag starts.
     */
    float px0;
    float py0;

    /**
     * Box center when a move drag starts.
     */
    float xInit;
    float yInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.crop_image);
        imageView = findViewById(R.id.imageView);
        canvasView = findViewById(R.id.canvasView);
        center = new float[2];
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // Stroke width and dot radius are 1/80 of the bitmap width, so a 4000 px wide bitmap gives
        // 50 px, and the corner grab zone below is four times that, 200 px.
        paint.setStrokeWidth(bitmap.getWidth()/80f);
        circleRadius = bitmap.getWidth()/80f;
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.WHITE);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Convert view coordinates to bitmap coordinates, clamped to the bitmap
                float x1 = motionEvent.getX();
                float y1 = motionEvent.getY();
                // A touch at view point (500, 500) in the example at resetCanvas becomes
                // ((500−0)×4, (500−125)×4) = (2000, 1500), the bitmap center. Points in the
                // margins are clamped to the bitmap edges below.
                x1 = (x1-xOffset) * ratio;
                y1 = (y1-yOffset) * ratio;
                if(x1 < 0)
                    x1 = 0;
                if(x1 > bitmap.getWidth())
                    x1 = bitmap.getWidth();
                if(y1 < 0)
                    y1 = 0;
                if(y1 > bitmap.getHeight())
                    y1 = bitmap.getHeight();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Corners are tested first, so a touch near a corner resizes the box even
                        // when it is also inside the box.
                        if(     getDist(x1, center[0] - rectWidth / 2, y1, center[1] - rectHeight / 2)
                                < circleRadius * 4 ||
                                getDist(x1, center[0] + rectWidth / 2, y1, center[1] - rectHeight / 2)
                                        < circleRadius * 4 ||
                                getDist(x1, center[0] - rectWidth / 2, y1, center[1] + rectHeight / 2)
                                        < circleRadius * 4 ||
                                getDist(x1, center[0] + rectWidth / 2, y1, center[1] + rectHeight / 2)
                                        < circleRadius * 4 )
                            edgeSelected = true;
                        else if(x1 > center[0] - rectWidth / 2
                                && x1 < center[0] + rectWidth / 2
                                && y1 > center[1] - rectHeight / 2
                                && y1 < center[1] + rectHeight / 2) {
                            rectSelected = true;
                            xInit = center[0];
                            yInit = center[1];
                            px0 = x1;
                            py0 = y1;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        edgeSelected = false;
                        rectSelected = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(edgeSelected) {
                            // Resize around the center, keeping the aspect ratio and staying inside the bitmap
                            float distance = (float) Math.sqrt((x1 - center[0]) * (x1 - center[0]) + (y1 - center[1]) * (y1 - center[1]));
                            // The finger's distance from the center becomes the half-diagonal, so
                            // the ratio holds. With ratio 0.5, cos≈0.894 and sin≈0.447; a distance
                            // of 500 gives about 894x447.
                            rectWidth = (float) (2 * Math.cos(angle) * distance);
                            rectHeight = (float) (2 * Math.sin(angle) * distance);
                            // Each check shrinks the box to fit that edge and recomputes the other
                            // side from the ratio. For example, with center x at 500 and width
                            // 1200, the left edge is −100, so width becomes 1000 and height 500.
                            // The last two checks catch a box larger than the bitmap.
                            if (center[0] - rectWidth / 2 < 0) {
                                rectWidth = 2 * center[0];
                                rectHeight = rectWidth * ratioWidthHeight;
                            }
                            if (center[0] + rectWidth / 2 > bitmap.getWidth()) {
                                rectWidth = 2 * bitmap.getWidth() - 2 * center[0];
                                rectHeight = rectWidth * ratioWidthHeight;
                            }
                            if (center[1] - rectHeight / 2 < 0) {
                                rectHeight = 2 * center[1];
                                rectWidth = rectHeight / ratioWidthHeight;
                            }
                            if (center[1] + rectHeight / 2 > bitmap.getHeight()) {
                                rectHeight = 2 * bitmap.getHeight() - 2 * center[1];
                                rectWidth = rectHeight / ratioWidthHeight;
                            }
                            if (rectWidth > bitmap.getWidth()) {
                                rectHeight = rectHeight * bitmap.getWidth() / rectWidth;
                                rectWidth = bitmap.getWidth();
                            }
                            if (rectHeight > bitmap.getHeight()) {
                                rectWidth = rectWidth * bitmap.getHeight() / rectHeight;
                                rectHeight = bitmap.getHeight();
                            }
                        }
                        else if(rectSelected) {
                            // The new center is the start center plus the finger's total offset
                            // since touch down, not the last step. Each axis is then clamped so
                            // the box stays inside the bitmap.
                            float xNew = xInit + (x1-px0);
                            float yNew = yInit + (y1-py0);
                            if(rectWidth / 2 + xNew > bitmap.getWidth())
                                center[0] = bitmap.getWidth() - rectWidth / 2;
                            else if(xNew - rectWidth/2 < 0)
                                center[0] = rectWidth / 2;
                            else
                                center[0] = xNew;
                            if(rectHeight / 2 + yNew > bitmap.getHeight())
                                center[1] = bitmap.getHeight() - rectHeight / 2;
                            else if(yNew - rectHeight/2 < 0)
                                center[1] = rectHeight / 2;
                            else
                                center[1] = yNew;
                        }
                        // This redraw runs on every move, even when neither flag is set.
                        updateCanvas();
                        break;
                }
                // Returning true keeps this view receiving MOVE and UP after DOWN.
                return true;
            }
        });
    }

    /**
     * Arguments go x1, x2, y1, y2, not as point pairs.
     */
    float getDist(float x1, float x2, float y1, float y2) {
        return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // View sizes are zero until layout, and resetCanvas divides by them. isFirst stops later
        // focus changes from resetting the box.
        if(isFirst) {
            isFirst = false;
            // The overlay is the same size as the bitmap, so the box is drawn directly in bitmap
            // pixels.
            canvasBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            imageView.setImageBitmap(bitmap);
            canvasView.setImageBitmap(canvasBitmap);
            resetCanvas();
        }
    }

    void resetCanvas() {
        // A new Canvas is needed because rotate replaces canvasBitmap.
        canvas = new Canvas(canvasBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        xRatio = (float) bitmap.getWidth() / imageView.getWidth();
        yRatio = (float) bitmap.getHeight() / imageView.getHeight();
        ratio = Math.max(xRatio, yRatio);
        imageWidth = (int) (bitmap.getWidth() / ratio);
        imageHeight = (int) (bitmap.getHeight() / ratio);
        // Take a 4000x3000 bitmap in a 1000x1000 view: the ratios are 4 and 3, so ratio is 4 and
        // the image shows at 1000x750. That gives xOffset 0 and yOffset 125.
        if(xRatio < yRatio) {
            xOffset = (imageView.getWidth() - imageWidth)/2f;
            yOffset = 0f;
        }
        else {
            xOffset = 0f;
            yOffset = (imageView.getHeight() - imageHeight)/2f;
        }
        ratioWidthHeight = (float) carImgHeight / carImgWidth;
        angle = (float) Math.atan(ratioWidthHeight);
        // The box starts at half the bitmap width, centered, with height set by the car image
        // ratio; on a photo too wide for that height, such as a panorama, it starts as high as
        // the photo.
        rectWidth = (float) bitmap.getWidth() /2;
        // A 4000x3000 bitmap with ratio 0.5 starts with a 2000x1000 box. A 4000x800 one also
        // starts at 2000x1000, which is then scaled to 1600x800.
        rectHeight = rectWidth * ratioWidthHeight;
        if (rectHeight > bitmap.getHeight()) {
            rectWidth = rectWidth * bitmap.getHeight() / rectHeight;
            rectHeight = bitmap.getHeight();
        }
        center[0] = (float) bitmap.getWidth() / 2;
        center[1] = (float) bitmap.getHeight() / 2;
        canvas.drawRect(center[0] - rectWidth/2,
                center[1] - rectHeight/2,
                center[0] + rectWidth/2,
                center[1] + rectHeight/2,
                paint);
        canvas.drawCircle(center[0] - rectWidth/2,
                center[1] - rectHeight/2,
                circleRadius,
                circlePaint);
        canvas.drawCircle(center[0] - rectWidth/2,
                center[1] + rectHeight/2,
                circleRadius,
                circlePaint);
        canvas.drawCircle(center[0] + rectWidth/2,
                center[1] - rectHeight/2,
                circleRadius,
                circlePaint);
        canvas.drawCircle(center[0] + rectWidth/2,
                center[1] + rectHeight/2,
                circleRadius,
                circlePaint);
    }

    void updateCanvas() {
        // The whole overlay is cleared before redrawing so the previous box leaves no trace;
        // invalidate makes canvasView show the change.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawRect(center[0] - rectWidth/2,
                center[1] - rectHeight/2,
                center[0] + rectWidth/2,
                center[1] + rectHeight/2,
                paint);
        canvas.drawCircle(center[0] - rectWidth/2,
                center[1] - rectHeight/2,
                circleRadius,
                circlePaint);
        canvas.drawCircle(center[0] - rectWidth/2,
                center[1] + rectHeight/2,
                circleRadius,
                circlePaint);
        canvas.drawCircle(center[0] + rectWidth/2,
                center[1] - rectHeight/2,
                circleRadius,
                circlePaint);
        canvas.drawCircle(center[0] + rectWidth/2,
                center[1] + rectHeight/2,
                circleRadius,
                circlePaint);
        canvasView.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crop_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // No result is set, so the caller sees RESULT_CANCELED, but any rotation already
                // made stays in the shared bitmap.
                finish();
                break;
            case R.id.cropItem:
                // A box dragged down to less than a pixel has nothing to crop; the screen stays
                // open for another drag.
                if((int) rectWidth < 1 || (int) rectHeight < 1)
                    break;
                // The casts truncate, so a left edge at 1000.7 becomes 1000. The caller gets only
                // RESULT_OK with an empty intent, so the new image reaches it through AddCar's
                // static bitmap alone.
                bitmap = Bitmap.createBitmap(bitmap,
                        (int) (center[0] - rectWidth/2),
                        (int) (center[1] - rectHeight/2),
                        (int) rectWidth,
                        (int) rectHeight);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.rotateItem:
                Matrix matrix = new Matrix();
                // Rotating swaps width and height, so the overlay is rebuilt at the new size, and
                // resetCanvas redoes the mapping and recenters the box. Stroke width and dot
                // radius keep their values from onCreate.
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                canvasBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                imageView.setImageBitmap(bitmap);
                canvasView.setImageBitmap(canvasBitmap);
                resetCanvas();
        }
        // Every item, handled or not, also goes to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
