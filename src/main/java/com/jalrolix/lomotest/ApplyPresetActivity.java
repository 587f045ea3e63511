/*
 * Takes an input image file, a preset and an output path from the launching intent, applies the
 * preset to a mutable copy of the image, shows the result and saves it as a JPEG. The preset picks
 * the route: filters work on the Bitmap directly when all of them report native processing,
 * otherwise the pixels go through an Image and back. Any Throwable is printed and written to the
 * error log file instead of propagating.
 */
package com.jalrolix.lomotest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.jalrolix.R;
import com.jalrolix.lomotest.core.Image;
import com.smsbackupandroid.lib.Utils;

import java.io.File;

public class ApplyPresetActivity extends Activity {

  private static final String PRESET = "preset";
  private static final String OUT_FILE = "out_file";

  /**
   * Packs the inputs the way onCreate reads them back: the input file as the data URI, the output
   * path as a string extra, and the preset as a Serializable extra, so the preset and its filters
   * travel by serialization.
   */
  public static Intent getIntent(Context ctx, File inFile, File outFile,
      Preset preset) {
    Intent intent = new Intent(ctx, ApplyPresetActivity.class);
    Uri inputUri = Uri.fromFile(inFile);
    intent.setData(inputUri);
    intent.putExtra(OUT_FILE, outFile.getPath());
    intent.putExtra(PRESET, preset);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.preview);

      Intent intent = getIntent();
      Uri inFile = intent.getData();
      File outFile = new File(intent.getStringExtra(OUT_FILE));
      Preset preset = (Preset) intent.getSerializableExtra(PRESET);

      // Create bitmap to be modified
      Bitmap original = Utils.loadBitmap(new File(inFile.getPath()), false);
      // Filters change pixels in place, so they need a mutable copy; the loaded original is
      // recycled at once to free its memory.
      Bitmap bitmap = original.copy(original.getConfig(), true);
      original.recycle();
      ImageView imageView = (ImageView) findViewById(R.id.modified);
      if (preset.useNativeProcessing()) {
        preset.processBitmap(bitmap, this, false, null);
      } else {
        // The Image route needs the bitmap replaced by the converted result, or the view and the
        // saved file would show unprocessed pixels.
        Image image = Image.fromBitmap(bitmap);
        preset.processImage(image, this, false, null);
        bitmap = image.toBitmap();
      }
      imageView.setImageBitmap(bitmap);

      Utils.saveBitmapJpeg(bitmap, outFile, true);
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorFileLogger.LogError(e);
    }
  }
}
