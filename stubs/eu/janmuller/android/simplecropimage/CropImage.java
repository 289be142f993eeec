/*
 * Stand-in for eu.janmuller.android.simplecropimage.CropImage (the simple-crop-image library's
 * crop screen), which is not served here. A small real crop with no screen of its own: it crops the
 * centre of the picture at extra "image-path" to "aspectX":"aspectY", writes it back to that file
 * as JPEG and returns RESULT_OK with "image-path". "scale" is not read.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("image-path");
        int aspectX = getIntent().getIntExtra("aspectX", 1);
        int aspectY = getIntent().getIntExtra("aspectY", 1);

        Bitmap photo = BitmapFactory.decodeFile(path);
        if (photo == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int w = photo.getWidth();
        int h = w * aspectY / aspectX;
        if (h > photo.getHeight()) {
            h = photo.getHeight();
            w = h * aspectX / aspectY;
        }
        Bitmap cropped = Bitmap.createBitmap(photo, (photo.getWidth() - w) / 2,
                (photo.getHeight() - h) / 2, w, h);
        try {
            FileOutputStream out = new FileOutputStream(path);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        finish();
    }
}
