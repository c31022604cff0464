// Stands in for a rate-the-app dialog library, by its R8-renamed names: the dialog a, its
// builder a_2 (a context, b feedback listener, c launches before it shows, d star threshold)
// and the feedback listener b. Each show() counts a launch in preferences; from the c-th launch
// on the dialog asks for a rating until one is given. A rating of d stars or more opens the
// app's store page, a lower one hands the feedback text to the listener.
package f.d.a;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class a {
  private final Context context;
  private final a_2 builder;

  public a(Context context, a_2 builder) {
    this.context = context;
    this.builder = builder;
  }

  public interface b {
    void a(String feedback);
  }

  public static class a_2 {
    public final Context a;
    public b b;
    public int c;
    public float d;

    public a_2(Context context) {
      a = context;
    }
  }

  public void show() {
    SharedPreferences preferences = context.getSharedPreferences("rating_dialog", Context.MODE_PRIVATE);
    int launches = preferences.getInt("launches", 0) + 1;
    preferences.edit().putInt("launches", launches).apply();
    if (preferences.getBoolean("rated", false) || launches < builder.c) {
      return;
    }
    RatingBar ratingBar = new RatingBar(context);
    ratingBar.setNumStars(5);
    ratingBar.setStepSize(1);
    EditText feedback = new EditText(context);
    feedback.setHint("Feedback");
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    layout.addView(feedback);
    new AlertDialog.Builder(context)
        .setTitle("Rate this app")
        .setView(layout)
        .setPositiveButton("Submit", (dialog, which) -> submit(preferences, ratingBar.getRating(), feedback.getText().toString()))
        .setNegativeButton("Later", null)
        .show();
  }

  private void submit(SharedPreferences preferences, float rating, String feedback) {
    preferences.edit().putBoolean("rated", true).apply();
    if (rating >= builder.d) {
      try {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
      } catch (ActivityNotFoundException ignored) {
        // No store app to open the page in.
      }
    } else if (builder.b != null) {
      builder.b.a(feedback);
    }
  }
}
