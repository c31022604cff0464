// Stands in for the frames a virtual display sends an ImageReader on Android (Robolectric's reader gets
// none): under LEGACY and NATIVE graphics acquireLatestImage gives a BlankFrame, and a listener is told of
// a frame as soon as it is set (through its handler), where a running display sends one within a frame's time.
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.Image;
import android.media.ImageReader;
import android.media.ImageReader.OnImageAvailableListener;
import android.os.Handler;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@Implements(value = ImageReader.class, shadowPicker = ShadowFrameReader.Picker.class)
public class ShadowFrameReader extends ShadowImageReader {
    @RealObject
    private ImageReader reader;

    @Implementation
    protected Image acquireLatestImage() {
        // This gives a fresh frame on every call, never null and never held to maxImages. On a
        // device it gives null when no new frame has come, and throws once maxImages are held.
        return new BlankFrame(reader);
    }

    @Implementation
    protected void setOnImageAvailableListener(OnImageAvailableListener listener, Handler handler) {
        listen(reader, listener, handler);
    }

    static void listen(ImageReader reader, OnImageAvailableListener listener, Handler handler) {
        reflector(ReaderReflector.class, reader).setOnImageAvailableListener(listener, handler);
        if (listener != null) {
            reflector(ReaderReflector.class).postEventFromNative(new WeakReference<>(reader));
        }
    }

    @Implements(value = ImageReader.class, shadowPicker = Picker.class, callNativeMethodsByDefault = true)
    public static class Native extends ShadowNativeImageReader {
        @RealObject
        private ImageReader reader;

        @Implementation
        protected Image acquireLatestImage() {
            return new BlankFrame(reader);
        }

        @Implementation
        protected void setOnImageAvailableListener(OnImageAvailableListener listener, Handler handler) {
            listen(reader, listener, handler);
        }
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowFrameReader.class, Native.class);
        }
    }

    @ForType(ImageReader.class)
    interface ReaderReflector {
        @Direct
        void setOnImageAvailableListener(OnImageAvailableListener listener, Handler handler);

        @Static
        void postEventFromNative(Object selfReference);
    }
}
