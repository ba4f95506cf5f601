/*
 * Decodes the photo at the content URI in "imguri", turns it upright using MediaStore's
 * orientation, cuts the centred square whose side is the shorter edge, and shows it. Saving writes
 * that square as JPEG at quality 90 to the "output" path and returns its file URI under "muri"
 * with RESULT_OK. When the photo cannot be opened, a toast is shown and the screen finishes
 * without setting a result.
 */
package editorphoto.maker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.database.PhotoMatrixUtil;
import com.pribelio.minimovie.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photo editor: shows the centre square of the photo of "imguri", upright, and on save writes it
 * to the "output" path and returns its URI as "muri".
 */
public class EditorPhoto extends Activity {
    Bitmap croppedBitmap;
    String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_photo);

        Uri photoUri = Uri.parse(getIntent().getStringExtra("imguri"));
        outputPath = getIntent().getStringExtra("output");
        try {
            InputStream in = getContentResolver().openInputStream(photoUri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // Rotation comes before the crop, so the square is taken from the upright picture.
            // Orientation 90 turns 4000x3000 into 3000x4000.
            Matrix matrix = PhotoMatrixUtil.getRotationMatrix(this, photoUri);
            if (matrix != null) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, false);
            }
            // For 4000x3000 the side is 3000. cropCenter then scales by 1 and cuts 3000x3000
            // starting 500 px from the left.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            croppedBitmap = PhotoMatrixUtil.cropCenter(bitmap, side, side);
        } catch (Exception e) {
            Toast.makeText(this, "Cannot open this photo", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.ivEditPhoto)).setImageBitmap(croppedBitmap);

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhoto();
            }
        });
    }

    private void savePhoto() {
        File outputFile = new File(outputPath);
        try {
            FileOutputStream out = new FileOutputStream(outputFile);
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "Cannot save the photo", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putExtra("muri", Uri.fromFile(outputFile).toString());
        setResult(RESULT_OK, result);
        finish();
    }
}
