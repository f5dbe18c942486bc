// Stand-in for wasabeef's fresco-processors BlurPostprocessor
// (jp.wasabeef.fresco.processors.BlurPostprocessor), which no registry here serves: a Fresco
// postprocessor that blurs the bitmap in place with a box blur of the given radius, across then
// down.
package jp.wasabeef.fresco.processors;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.request.BasePostprocessor;

public class BlurPostprocessor extends BasePostprocessor {
    private final int radius;

    public BlurPostprocessor(Context context, int radius) {
        // The context is ignored here; the library's class uses it to blur with RenderScript.
        this.radius = radius;
    }

    @Override
    public String getName() {
        return "BlurPostprocessor";
    }

    @Override
    public void process(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] line = new int[Math.max(width, height)];
        for (int y = 0; y < height; y++) {
            blur(pixels, y * width, 1, width, line);
        }
        for (int x = 0; x < width; x++) {
            blur(pixels, x, width, height, line);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    // Replaces each of the count pixels from start (step apart) with the mean of its neighbours
    // within the radius, channel by channel.
    private void blur(int[] pixels, int start, int step, int count, int[] line) {
        for (int i = 0; i < count; i++) {
            line[i] = pixels[start + i * step];
        }
        for (int i = 0; i < count; i++) {
            int from = Math.max(0, i - radius), to = Math.min(count - 1, i + radius);
            int a = 0, r = 0, g = 0, b = 0;
            for (int j = from; j <= to; j++) {
                int c = line[j];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            int n = to - from + 1;
            pixels[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
        }
    }
}
