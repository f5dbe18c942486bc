/*
 * A part of the device host: Robolectric's image decoder has no form of ImageDecoder.nCreate for a
 * file descriptor with its length (SDK 31 and later), so an ImageView shown a file:// or
 * content:// picture gets no decoder. This one decodes the descriptor's bytes as Robolectric
 * decodes a stream. Named in src/test/resources/robolectric.properties.
 */
package host;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 31)
public class FileImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                          ImageDecoder.Source source) throws IOException {
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, source);
    }
}
