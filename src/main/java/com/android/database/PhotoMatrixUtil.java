package com.android.database;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

public class PhotoMatrixUtil {

    /**
     * The rotation that MediaStore records for the photo of a content Uri, or null when it records
     * none.
     */
    public static Matrix getRotationMatrix(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor == null) {
            return null;
        }
        int orientation = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        if (orientation == 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return matrix;
    }

    /**
     * Cuts the largest centred part of the source that has the shape of width x height, and scales
     * it to that size.
     */
    public static Bitmap cropCenter(Bitmap source, int width, int height) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        int cropWidth = (int) (width / scale);
        int cropHeight = (int) (height / scale);
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
                (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}
