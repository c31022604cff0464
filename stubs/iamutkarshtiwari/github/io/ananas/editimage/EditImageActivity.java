// Stands in for the Ananas image editor activity: it shows the image at source_path (a file path
// or a content URI) and, on Save, writes it as JPEG to output_path and returns RESULT_OK.
package iamutkarshtiwari.github.io.ananas.editimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the Ananas editor, this offers no editing tools: Save writes the decoded image back
 * unchanged as JPEG at quality 100.
 */
public class EditImageActivity extends Activity {
  private Bitmap image;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String source = getIntent().getStringExtra("source_path");
    try (InputStream in = source.startsWith("content:")
        ? getContentResolver().openInputStream(Uri.parse(source)) : new FileInputStream(source)) {
      image = BitmapFactory.decodeStream(in);
    } catch (IOException e) {
      image = null;
    }
    if (image == null) {
      finish();
      return;
    }
    ImageView imageView = new ImageView(this);
    imageView.setImageBitmap(image);
    Button save = new Button(this);
    save.setText("Save");
    save.setOnClickListener(v -> save());
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    layout.addView(save);
    setContentView(layout);
  }

  private void save() {
    try (OutputStream out = new FileOutputStream(getIntent().getStringExtra("output_path"))) {
      image.compress(Bitmap.CompressFormat.JPEG, 100, out);
      setResult(RESULT_OK);
    } catch (IOException e) {
      setResult(RESULT_CANCELED);
    }
    finish();
  }
}
