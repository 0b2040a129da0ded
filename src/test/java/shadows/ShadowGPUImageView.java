package shadows;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Stand-in for the device's OpenGL renderer behind GPUImage (jp.co.cyberagent.android.gpuimage), which the
 * host does not run: no GL thread draws a frame or reads one back. The renderer is not rebuilt and a
 * filter's pixel effect (the GPU's) is not applied. {@code GPUImageView.capture()} returns the picture that
 * the view was given (GPUImage's current bitmap) at the view's size, placed as the renderer places it (its
 * scale type: centre crop or centre inside); {@code GPUImage.getBitmapWithFilterApplied(bitmap)} returns a
 * copy of the bitmap; the device has OpenGL ES 2, which GPUImage asks for. Registered in robolectric.properties for the tests and the start.
 */
@Implements(GPUImageView.class)
public class ShadowGPUImageView extends ShadowViewGroup {
    @RealObject
    private GPUImageView view;

    @Implementation
    protected Bitmap capture() {
        // The frame takes the GL surface's measured size. createBitmap throws
        // IllegalArgumentException if the view was never measured and either side is 0.
        View surface = ReflectionHelpers.getField(view, "mGLSurfaceView");
        Bitmap frame = Bitmap.createBitmap(surface.getMeasuredWidth(), surface.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        GPUImage image = view.getGPUImage();
        Bitmap picture = ReflectionHelpers.getField(image, "mCurrentBitmap");
        // With no picture set, the frame stays blank (transparent) at the view's size.
        if (picture != null) {
            boolean crop = ReflectionHelpers.getField(image, "mScaleType") == GPUImage.ScaleType.CENTER_CROP;
            float across = frame.getWidth() / (float) picture.getWidth();
            float down = frame.getHeight() / (float) picture.getHeight();
            // Crop takes the larger factor so the picture fills the frame; inside takes the
            // smaller so all of it shows. Example: a 2400 x 2400 picture in a 600 x 800 frame
            // gives 0.25 across and about 0.333 down. Crop draws it 800 x 800, shifted 100 left;
            // inside draws it 600 x 600, shifted 100 down.
            float scale = crop ? Math.max(across, down) : Math.min(across, down);
            Canvas canvas = new Canvas(frame);
            // The translation comes before the scale, so the offsets are in frame pixels.
            canvas.translate((frame.getWidth() - picture.getWidth() * scale) / 2, (frame.getHeight() - picture.getHeight() * scale) / 2);
            canvas.scale(scale, scale);
            canvas.drawBitmap(picture, 0, 0, null);
        }
        return frame;
    }

    /** GPUImage's off-screen read-back (an EGL pixel buffer) and the device's OpenGL ES 2, the same renderer. */
    @Implements(GPUImage.class)
    public static class Image {
        @Implementation
        protected boolean supportsOpenGLES2(Context context) {
            // Always true, so GPUImage takes its OpenGL ES 2 path on the host.
            return true;
        }

        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
            // The caller gets a new, immutable ARGB_8888 bitmap, never the one passed in.
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}
