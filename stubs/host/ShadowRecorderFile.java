// Stands in for the encoder behind MediaRecorder: Robolectric's records the calls but writes nothing,
// so when a recording stops this leaves plain bytes in the output path it was given; an output it cannot
// write fails the stop, as Android's does.
package host;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowRecorderFile extends ShadowMediaRecorder {
    /**
     * All zero bytes, unlike the playable file Android's encoder writes.
     */
    private static final byte[] CONTENT = new byte[1024];

    @Implementation
    @Override
    protected void stop() {
        boolean recording = getState() == STATE_RECORDING;
        super.stop();
        if (!recording) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(CONTENT);
        } catch (IOException e) {
            throw new RuntimeException("stop failed.", e);
        }
    }
}
