/*
 * Builds the grid from the shared MediaLibrary and opens PhotoLavaExpert for a tapped cell. The
 * adapter does not copy the library. It asks for the count and for each path on every call, so the
 * grid follows the library's current order. The tapped position goes out as the "pos" extra, and
 * the viewer turns it back into a path through the same library. Both screens therefore need that
 * order to stay unchanged between the tap and the lookup.
 */
package com.obmevo.camera;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import base.BaseActivity;
import helpers.MediaLibrary;
import thumbnails.ThumbnailLoader;

/**
 * The gallery: thumbnails of the app's photos and videos; a tap opens one in the viewer.
 */
public class GalleryLavaRoom extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // Cell height is 120 dp in pixels: on a density of 2.0 that is 240, and the cast drops any
        // fraction.
        final int cellHeight = (int) (120 * getResources().getDisplayMetrics().density);
        GridView grid = (GridView) findViewById(R.id.gridGallery);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return MediaLibrary.getInstance().getCount();
            }

            @Override
            public Object getItem(int position) {
                return MediaLibrary.getInstance().getPath(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell keeps the size, scale type and grey background it got when it
                // was made, so only new cells need them set. Every call still asks ThumbnailLoader
                // for this position's path.
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(GalleryLavaRoom.this);
                    view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, cellHeight));
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setBackgroundColor(Color.DKGRAY);
                }
                ThumbnailLoader.getInstance().display(MediaLibrary.getInstance().getPath(position), view);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GalleryLavaRoom.this, PhotoLavaExpert.class);
                intent.putExtra("pos", position);
                startActivity(intent);
            }
        });
    }
}
