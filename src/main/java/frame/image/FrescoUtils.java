/*
 * Builds a Fresco controller that decodes an image at a requested size, which lowers memory for
 * large pictures shown small.
 */
package frame.image;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoUtils {
    /** A controller that decodes the image at the given size instead of its own. */
    public static DraweeController createResizeController(SimpleDraweeView view, Uri uri, int width, int height) {
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri);
        // Both sizes must be above 0; otherwise the image decodes at its own size.
        if (width > 0 && height > 0) {
            request.setResizeOptions(new ResizeOptions(width, height));
        }
        // The view's current controller is passed so the builder can reuse it; the result is only
        // returned, not set on the view.
        return Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request.build())
                .build();
    }
}
