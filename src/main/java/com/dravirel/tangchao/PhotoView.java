/*
 * A short-lived activity that obtains an image from the camera or the gallery, chosen by the
 * intent's type extra, and always ends by reporting to EngineCallback.Do and finishing. onCreate
 * sends the request once. onActivityResult decodes the returned image, scales it to the size given
 * in the launching intent's extras and writes it to the requested file. Cancellation, a missing
 * picker app or any failure while saving all lead to an empty path, so the game hears back even
 * when nothing was saved.
 */
package com.dravirel.tangchao;

import Common.EngineCallback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes a photo ("camera") or picks one from the gallery (any other type), scales it to
 * imageWidth x imageHeight, saves it as imagePath/imageName and reports the saved file to the game
 * as ("PhonePhoto", type, path), or "" when nothing was saved.
 */
public class PhotoView extends Activity {

    private static final int REQUEST_PHOTO = 1;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the restore check, so a recreated instance still has the type that report()
        // needs.
        type = getIntent().getStringExtra("type");
        // 重建时请求已发出，只等结果
        if (savedInstanceState != null) {
            return;
        }
        Intent intent;
        if ("camera".equals(type)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            // Any type other than "camera", including a missing extra, falls through to the
            // gallery.
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        try {
            startActivityForResult(intent, REQUEST_PHOTO);
        } catch (ActivityNotFoundException e) {
            Log.e("PhotoView", e.toString());
            // No app can handle the request, so the empty result is reported at once, which also
            // finishes this activity.
            report("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String saved = "";
        // A cancel, a different request code or a null result intent all skip saving and report
        // the empty string.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
            try {
                saved = save(data);
            } catch (Exception e) {
                Log.e("PhotoView", e.toString());
            }
        }
        report(saved);
    }

    private String save(Intent data) throws Exception {
        Intent from = getIntent();
        Bitmap photo;
        // When the result carries a uri, the full image is decoded from that uri's stream.
        if (data.getData() != null) {
            InputStream in = getContentResolver().openInputStream(data.getData());
            photo = BitmapFactory.decodeStream(in);
            in.close();
        } else {
            // 相机未给出文件时返回缩略图
            photo = (Bitmap) data.getExtras().get("data");
        }
        // Scales to exactly the requested size without keeping the aspect ratio; for example, a
        // 4000x3000 photo with width and height 512 becomes a square 512x512. Missing or
        // non-numeric size extras make parseInt throw, so nothing is saved.
        Bitmap scaled = Bitmap.createScaledBitmap(photo,
                Integer.parseInt(from.getStringExtra("imageWidth")),
                Integer.parseInt(from.getStringExtra("imageHeight")), true);

        String name = from.getStringExtra("imageName");
        File file = new File(from.getStringExtra("imagePath"), name);
        // The result of mkdirs is not checked; if the folder cannot be made, opening the stream
        // below throws instead.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The format follows the file name: a ".png" ending in any case gives PNG, and anything
        // else gives JPEG. Quality 90 matters only for JPEG.
        scaled.compress(name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    private void report(String value) {
        // Every outcome passes through here, so the game gets the result and this activity
        // finishes right after.
        EngineCallback.Do("PhonePhoto", type, value);
        finish();
    }
}
