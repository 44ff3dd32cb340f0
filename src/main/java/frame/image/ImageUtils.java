package frame.image;

import android.graphics.BitmapFactory;

public class ImageUtils {
    /** The size of a picture file read from its header, or null when it is no picture. */
    public static BitmapFactory.Options getImageOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that is no picture, or cannot be read, leaves outWidth not above 0.
        return options.outWidth > 0 ? options : null;
    }
}
