// Stands in for the encoder behind MediaRecorder: Robolectric's records the calls but writes nothing,
// so when a recording stops this leaves plain bytes in the output it was given (path, File or descriptor).
package host;

import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowRecorderFile extends ShadowMediaRecorder {
    private static final byte[] CONTENT = new byte[1024];
    private FileDescriptor descriptor;

    @Implementation
    @Override
    protected void setOutputFile(String path) {
        super.setOutputFile(path);
        descriptor = null;
    }

    @Implementation
    @Override
    protected void setOutputFile(FileDescriptor fd) {
        super.setOutputFile(fd);
        descriptor = fd;
    }

    @Implementation(minSdk = Build.VERSION_CODES.O)
    protected void setOutputFile(File file) {
        setOutputFile(file.getPath());
    }

    @Implementation
    @Override
    protected void stop() {
        boolean recording = getState() == STATE_RECORDING;
        super.stop();
        if (!recording) {
            return;
        }
        try {
            if (descriptor != null) {
                // the descriptor stays open: it belongs to the caller
                new FileOutputStream(descriptor).write(CONTENT);
            } else {
                try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                    out.write(CONTENT);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("stop failed.", e);
        }
    }
}
