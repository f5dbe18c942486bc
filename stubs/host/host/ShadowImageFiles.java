/*
 * The device's image decoder for files: Robolectric's legacy ImageDecoder decodes streams but not
 * file descriptors, which an ImageView reads a file:// picture through (setImageURI). It decodes
 * the file through its stream, as a device decodes it. Registered in robolectric.properties.
 */
package host;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class ShadowImageFiles extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
    }
}
