/*
 * Covers the gallery button, the gallery grid and the photo viewer, using files written into the
 * app's Pictures folder. The first test follows the path from camera screen to gallery to viewer
 * through the intents the activities start. The second checks the button's thumbnail and the flash
 * view after a recording.
 */
package com.obmevo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import helpers.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private File folder;

    @Before
    public void setUp() {
        Application app = Host.prepareDevice();
        Host.grantAll(app);
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.folder_name));
        // the library outlives a test; this test's Pictures folder is new
        MediaLibrary.getInstance().reload();
    }

    private File photo(String name, long modified) throws Exception {
        // Creates the folder on first use. One byte is enough content, and the file gets the given
        // timestamp.
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), new byte[]{1});
        file.setLastModified(modified);
        return file;
    }

    private static void waitForImage(ImageView view) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 s, and idles the main looper each round so that
        // results posted from other threads are delivered.
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            Host.idle();
        }
    }

    @Test
    public void galleryButtonOpensGridAndNewestInViewer() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.imgGallery).performClick();
        assertEquals(GalleryLavaRoom.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With an empty library only the gallery starts and no viewer intent follows.
        assertNull("no viewer for an empty library", shadowOf(activity).getNextStartedActivity());

        File older = photo("20260101_100000.jpg", 1_000_000L);
        File newer = photo("20260101_110000.jpg", 2_000_000L);
        // The new files only count after a pause and resume.
        controller.pause().resume();
        activity.findViewById(R.id.imgGallery).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoLavaExpert.class.getName(), viewer.getComponent().getClassName());
        // The viewer opens at position 0, the newest photo.
        assertEquals(0, viewer.getIntExtra("pos", -1));
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryLavaRoom.class.getName(), gallery.getComponent().getClassName());

        GalleryLavaRoom galleryScreen = Robolectric.buildActivity(GalleryLavaRoom.class, gallery).setup().get();
        GridView grid = galleryScreen.findViewById(R.id.gridGallery);
        // The grid lists file paths newest first.
        assertEquals(2, grid.getCount());
        assertEquals(newer.getPath(), grid.getItemAtPosition(0));
        assertEquals(older.getPath(), grid.getItemAtPosition(1));
        // Clicking the second item opens the viewer at position 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent second = shadowOf(galleryScreen).getNextStartedActivity();
        assertEquals(1, second.getIntExtra("pos", -1));

        PhotoLavaExpert photoScreen = Robolectric.buildActivity(PhotoLavaExpert.class, second).setup().get();
        assertNotNull(((ImageView) photoScreen.findViewById(R.id.imgPhoto)).getDrawable());
        // A .jpg shows in the image view while the video view stays gone.
        assertEquals(View.GONE, photoScreen.findViewById(R.id.videoView).getVisibility());
    }

    @Test
    public void galleryButtonShowsNewestThumbnailOnResumeAndAfterRecording() throws Exception {
        File newest = photo("20260101_120000.jpg", 3_000_000L);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ImageView galleryButton = activity.findViewById(R.id.imgGallery);
        // The thumbnail appears only after resume and may arrive late, hence the wait.
        controller.pause().resume();
        waitForImage(galleryButton);
        assertNotNull(galleryButton.getDrawable());
        // The tag holds the path of the file shown.
        assertEquals(newest.getPath(), galleryButton.getTag());

        View record = activity.findViewById(R.id.btnRecord);
        View flash = activity.findViewById(R.id.viewAnim);
        record.performClick();
        // Starting and at once stopping a recording makes the new .mp4 the thumbnail.
        record.performClick();
        assertTrue(galleryButton.getTag().toString().endsWith(".mp4"));
        assertEquals("fades in", 200, flash.animate().getDuration());
        // The flash animation lasts 200 ms, and 300 ms of looper time later the view's alpha is
        // back at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, flash.getAlpha(), 0);
    }
}
