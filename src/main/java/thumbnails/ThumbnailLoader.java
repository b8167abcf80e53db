/*
 * One shared loader decodes thumbnails on a single background thread, one request at a time in the
 * order given, and posts each result back to the main thread. display tags the view with the path
 * first, and a result is set only if the tag still matches. This stops a recycled grid cell from
 * showing a thumbnail meant for an earlier position.
 */
package thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows small thumbnails of photos and videos, decoded off the UI thread.
 */
public class ThumbnailLoader {
    private static final int SIZE = 256;
    private static ThumbnailLoader instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static synchronized ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    public void display(final String path, final ImageView view) {
        // a view that is given another path meanwhile keeps that one's thumbnail
        view.setTag(path);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Paths ending in ".mp4" take a frame from the video; anything else is decoded as
                // an image.
                final Bitmap thumbnail = path.endsWith(".mp4")
                        ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)
                        : decodeImage(path);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(thumbnail);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decodeImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds pass reads only the size. A 4000x3000 photo gives 3000/256 = 11, which the
        // decoder may round down to 8, and extractThumbnail then crops and scales the result to
        // 256x256. Images under 256 on their shorter side keep a sample size of 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / SIZE);
        options.inJustDecodeBounds = false;
        return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path, options), SIZE, SIZE);
    }
}
