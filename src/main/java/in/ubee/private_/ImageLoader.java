package in.ubee.private_;

import android.graphics.Bitmap;
import android.widget.ImageView;

import in.ubee.api.UbeeClient;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a remote image into an ImageView. When the view is given another url before the image
 * arrives (a recycled feed row), the late image is dropped.
 */
public final class ImageLoader {

    /**
     * Weak keys let discarded views go; every access locks on the map itself.
     */
    private static final Map<ImageView, String> pending = new WeakHashMap<>();

    private ImageLoader() {
    }

    public static void load(final ImageView imageView, final String url) {
        synchronized (pending) {
            // Replaces any earlier url for this view, so a reply for the earlier url is dropped.
            pending.put(imageView, url);
        }
        UbeeClient.getInstance(imageView.getContext()).getImage(url, new AdCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                ThreadDispatcher.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pending) {
                            // Checked on the main thread just before setting, so only the latest
                            // url's image is shown.
                            if (!url.equals(pending.get(imageView))) {
                                return;
                            }
                            pending.remove(imageView);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onFailure(AdRequestException error) {
                // On failure the view keeps its current image.
                SdkLog.warn("Image could not be loaded from " + url + ": " + AdRequestException.getFormattedMessage(error));
            }
        });
    }
}
