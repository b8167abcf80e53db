/*
 * Looks up the path for the "pos" extra in MediaLibrary and shows it in one of two views, hiding
 * the other. Paths ending in ".mp4" play in the VideoView, and every other path is decoded as a
 * bitmap into the ImageView.
 */
package com.obmevo.camera;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import base.BaseActivity;
import helpers.MediaLibrary;

/**
 * Shows the library's photo or plays its video at the position given in the "pos" extra.
 */
public class PhotoLavaExpert extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        // A missing extra falls back to position 0, the newest item; a position outside the
        // library makes getPath throw.
        String path = MediaLibrary.getInstance().getPath(getIntent().getIntExtra("pos", 0));
        ImageView photoView = (ImageView) findViewById(R.id.imgPhoto);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        if (path.endsWith(".mp4")) {
            photoView.setVisibility(View.GONE);
            videoView.setVideoPath(path);
            videoView.start();
        } else {
            videoView.setVisibility(View.GONE);
            photoView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
