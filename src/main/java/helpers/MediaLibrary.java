/*
 * Holds one list of absolute file paths, newest first, shared by the whole process. getInstance
 * builds it lazily and fills it from the folder once. reload rereads the folder, while addImage
 * and addVideo put new items at the front without touching the disk. Every method is synchronized,
 * so calls from different threads do not interleave on the list.
 */
package helpers;

import android.content.Context;
import android.os.Environment;

import com.obmevo.camera.R;
import com.obmevo.camera.adhelper.Pasa_N_Ac;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The app's photos and videos: the files in its folder under the public Pictures folder, newest
 * first.
 */
public class MediaLibrary {
    private static MediaLibrary instance;
    private final List<String> paths = new ArrayList<String>();

    public static synchronized MediaLibrary getInstance() {
        if (instance == null) {
            instance = new MediaLibrary();
            instance.reload();
        }
        return instance;
    }

    /**
     * Reads the app's folder again.
     */
    public synchronized void reload() {
        Context context = Pasa_N_Ac.getAppContext();
        // The folder is named by the folder_name string and sits under the public Pictures
        // directory; the context comes from Pasa_N_Ac.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.folder_name));
        paths.clear();
        File[] files = folder.listFiles();
        // listFiles gives null when the folder is missing or cannot be read, which leaves the list
        // empty.
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b before a sorts by descending modification time, so the newest
                    // file comes first; Long.compare cannot overflow as a subtraction could.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    public synchronized void addImage(String path) {
        // Index 0 keeps the newest-first order; adding the same path twice lists it twice.
        paths.add(0, path);
    }

    public synchronized void addVideo(File file) {
        paths.add(0, file.getAbsolutePath());
    }

    /**
     * The newest item's path, or null when there is none.
     */
    public synchronized String getLastPath() {
        return paths.isEmpty() ? null : paths.get(0);
    }

    public synchronized String getPath(int position) {
        // Throws IndexOutOfBoundsException for any position outside 0..getCount()-1.
        return paths.get(position);
    }

    public synchronized int getCount() {
        return paths.size();
    }
}
