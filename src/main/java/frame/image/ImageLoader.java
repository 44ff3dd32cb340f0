package frame.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows an image from a web address or a local picture or video file in an image view; local
 * bitmaps are kept under the given key.
 */
public class ImageLoader {
    /**
     * The default sizeOf counts entries, so up to 32 bitmaps are kept, shared by all loaders.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(32);
    private final String source;
    private final String key;

    public ImageLoader(String source, String key) {
        this.source = source;
        // With no key given, the bitmap is cached under its path.
        this.key = key == null ? source : key;
    }

    /**
     * @param placeholder drawable shown first, or -1 for none
     * @param size        the wanted width and height (one value for both), or none
     */
    public void load(ImageView view, int placeholder, int... size) {
        // Resource ids are positive, so -1 or 0 shows nothing first.
        if (placeholder > 0) {
            view.setImageResource(placeholder);
        }
        if (TextUtils.isEmpty(source)) {
            return;
        }
        // Web addresses load only into a SimpleDraweeView; a plain ImageView keeps just the
        // placeholder.
        if (source.contains("://")) {
            if (view instanceof SimpleDraweeView) {
                ((SimpleDraweeView) view).setImageURI(Uri.parse(source));
            }
            return;
        }
        // The size is not part of the key, so a bitmap decoded at one size is reused for any size
        // under the same key.
        Bitmap bitmap = CACHE.get(key);
        if (bitmap == null) {
            int width = size.length > 0 ? size[0] : 0;
            // One value serves for both sides: size 200 means 200×200.
            int height = size.length > 1 ? size[1] : width;
            bitmap = decode(width, height);
            if (bitmap == null) {
                return;
            }
            CACHE.put(key, bitmap);
        }
        view.setImageBitmap(bitmap);
    }

    private Bitmap decode(int width, int height) {
        BitmapFactory.Options options = ImageUtils.getImageOptions(source);
        if (options == null) {
            // not a picture: take a frame of the video
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(source, MediaStore.Images.Thumbnails.MINI_KIND);
            // With no width, the frame comes at the mini thumbnail size.
            return frame == null || width <= 0 ? frame
                    : ThumbnailUtils.extractThumbnail(frame, width, height);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Only the width is checked, and the result never falls below it. Example: 1000 wide,
        // width 200: 500 and 250 pass, 125 fails, so the sample is 4 and the bitmap is 250 wide.
        while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(source, options);
    }
}
