package app.capture.ui;

import android.content.Context;
import android.widget.MediaController;

/**
 * Playback controls of the video player.
 */
public class CustomMediaController extends MediaController {

    public CustomMediaController(Context context) {
        super(context);
    }
}
