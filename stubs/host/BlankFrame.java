// Stands in for the picture a virtual display hands an ImageReader on Android: a blank frame of the
// reader's size and format, one readable plane with pixel and row stride.
package host;

import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.SystemClock;

import java.nio.ByteBuffer;

final class BlankFrame extends Image {
    private final int width;
    private final int height;
    private final int format;
    private final long timestamp = SystemClock.elapsedRealtimeNanos();
    private final Plane plane;

    BlankFrame(ImageReader reader) {
        width = reader.getWidth();
        height = reader.getHeight();
        format = reader.getImageFormat();
        PixelFormat info = new PixelFormat();
        PixelFormat.getPixelFormatInfo(format, info);
        int pixelStride = info.bytesPerPixel;
        // Rows have no padding here, whereas a device's row stride can exceed pixel stride times
        // width.
        int rowStride = pixelStride * width;
        ByteBuffer buffer = ByteBuffer.allocateDirect(rowStride * height);
        plane = new Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
        mIsImageValid = true;
    }

    @Override
    public int getFormat() {
        return format;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        // One plane whatever the format, and still handed out after close(), where a device image
        // throws.
        return new Plane[] {plane};
    }

    @Override
    public void close() {
        mIsImageValid = false;
    }
}
