/*
 * Handles one picture in three steps. showDialogPictureOptions lets the caller start the camera or
 * the gallery. The caller then passes the result Intent to setImageOnActivityResult, and
 * showDialogPicture shows stored bytes again. The dialogs and the content resolver come from
 * Globals.getInstance().mActivity, so Globals.getUsage must have run for the current screen.
 */
package com.pellalor.system.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes the visit's picture from the camera or the gallery and shows it.
 */
public class ImageUtils {
    private static final ImageUtils instance = new ImageUtils();

    public static ImageUtils getInstance() {
        return instance;
    }

    /**
     * Offers the camera (item 0) or the gallery (item 1).
     */
    public void showDialogPictureOptions(DialogInterface.OnClickListener onOptionSelected) {
        new AlertDialog.Builder(Globals.getInstance().mActivity)
                .setTitle("Take Picture")
                .setItems(new String[]{"Camera", "Gallery"}, onOptionSelected)
                .create().show();
    }

    /**
     * Reads the camera's bitmap (source 1) or the gallery's picked image (source 2), writes the
     * location on it, shows it on the button and returns it as JPEG bytes; null when cancelled.
     */
    public byte[] setImageOnActivityResult(int source, int resultCode, Intent data, ImageButton imageButton, String location) throws IOException {
        // A cancelled pick or a missing Intent is not an error: the caller gets null and the
        // button keeps its old image.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        Bitmap bitmap;
        if (source == 1) {
            // Source 1 reads the bitmap from the "data" extra, and every other source is read as a
            // gallery Uri.
            bitmap = (Bitmap) data.getExtras().get("data");
        } else {
            // openInputStream can throw FileNotFoundException, an IOException that this method
            // passes on to the caller.
            InputStream inputStream = Globals.getInstance().mActivity.getContentResolver().openInputStream(data.getData());
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        }
        if (bitmap == null) {
            throw new IOException("No picture received");
        }
        // The picture is copied into a mutable ARGB_8888 bitmap because Canvas can only draw on a
        // mutable bitmap, and the one received may be immutable.
        Bitmap picture = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (location != null && location.length() > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.YELLOW);
            // The text height is a twentieth of the width, but at least 12 px. A 640 px wide
            // picture gets 32 px text; a 160 px one would get 8 and is raised to 12.
            paint.setTextSize(Math.max(12f, picture.getWidth() / 20f));
            paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
            // The text starts 8 px from the left edge, with its baseline 8 px above the bottom
            // edge.
            new Canvas(picture).drawText(location, 8f, picture.getHeight() - 8f, paint);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 90. The caller keeps these bytes, while the button shows
        // the bitmap.
        picture.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        imageButton.setImageBitmap(picture);
        return outputStream.toByteArray();
    }

    public void showDialogPicture(byte[] picture, String title) {
        ImageView imageView = new ImageView(Globals.getInstance().mActivity);
        imageView.setAdjustViewBounds(true);
        // decodeByteArray returns null for bytes that are not an image, which leaves the view
        // empty.
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
        new AlertDialog.Builder(Globals.getInstance().mActivity)
                .setTitle(title)
                .setView(imageView)
                .setPositiveButton("OK", null)
                .create().show();
    }
}
