package ixdanex.statusdownload.videowhatsapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick a photo, crops it to the centred square, saves it as a JPEG and leaves its
 * path in savedImagePath (null when nothing was picked).
 */
public class Activity_Crop_image extends AppCompatActivity {
    public static String savedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedImagePath = null;
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setType("image/*");
        startActivityForResult(pick, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap picked = BitmapFactory.decodeStream(in);
                in.close();
                int side = Math.min(picked.getWidth(), picked.getHeight());
                Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2,
                        (picked.getHeight() - side) / 2, side, side);
                File out = new File(getCacheDir(), "profile_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream stream = new FileOutputStream(out);
                square.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.close();
                savedImagePath = out.getAbsolutePath();
                setResult(RESULT_OK);
            } catch (IOException | RuntimeException e) {
                Toast.makeText(this, "Could not read that image", Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}
