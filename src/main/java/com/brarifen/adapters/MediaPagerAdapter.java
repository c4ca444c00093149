/*
 * Supplies ViewPager pages for a list of media files: each page shows the file through Glide, and
 * files whose names end in "mp4" also get a play button that opens VideoPlayerActivity at that
 * position. A touch listener on each image tells a tap from a drag and toggles the static
 * ImageViewerActivity.hideLayout between visible and invisible. The gesture fields x, y and tap
 * and the toggle flag visibilityGone live on the adapter, so every page shares one toggle state.
 */
package com.brarifen.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.brarifen.AppActivities.ImageViewerActivity;
import com.brarifen.AppActivities.VideoPlayerActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class MediaPagerAdapter extends PagerAdapter{
    private Context context;
    private List<File> files;
    private LayoutInflater inflater;
    /**
     * Coordinates of the latest down event, the origin against which ACTION_MOVE measures drift.
     */
    private float x, y;
    private boolean tap = false;
    /**
     * Records whether this adapter last hid the overlay; it starts false, so the first tap hides
     * it.
     */
    private boolean visibilityGone = false;

    public MediaPagerAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    /**
     * Overwritten on each instantiateItem call with that page's file.
     */
    File file;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false because the page is added to the container explicitly before it is
        // returned.
        View itemView = inflater.inflate(R.layout.rowforpageradapter, container, false);
        final ImageView imageView = itemView.findViewById(R.id.imageView);
        ImageView play = itemView.findViewById(R.id.btn_play);

        file = files.get(position);
        String name = file.getName();
        // The test is case-sensitive and on the name's end only, so "clip.MP4" gets no play
        // button.
        if (name.endsWith("mp4")) {
            play.setVisibility(View.VISIBLE);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Passes the whole list and this page's final position rather than the
                        // shared file field, which later pages overwrite; any failure to launch is
                        // swallowed.
                        VideoPlayerActivity.launch(context, files, position);
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Every file, video or not, is loaded into the page's image view.
        Glide.with(context).load(file).into(imageView);

        try {
            // a tap without movement toggles the viewer's overlay
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            x = event.getX();
                            y = event.getY();
                            tap = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            // Only a gesture that never drifted past the threshold toggles the
                            // overlay; because hideLayout is static, the toggle works from any
                            // page.
                            if (tap) {
                                if (visibilityGone == false) {
                                    ImageViewerActivity.hideLayout.setVisibility(View.INVISIBLE);
                                    visibilityGone = true;
                                } else {
                                    ImageViewerActivity.hideLayout.setVisibility(View.VISIBLE);
                                    visibilityGone = false;
                                }
                            }
                            break;
                        // Example: down at (100, 100); a move to (105, 200) keeps tap because x is
                        // within 10, while a move to (120, 130) clears it, so the following up
                        // event toggles nothing.
                        case MotionEvent.ACTION_MOVE:
                            // Movement within 10 pixels horizontally or vertically keeps the tap
                            // alive; beyond both, tap is cleared.
                            if (event.getX() < x + 10 && event.getX() > x - 10) ;
                            else if (event.getY() < y + 10 && event.getY() > y - 10) ;
                            else tap = false;
                            break;
                    }
                    // The touch is consumed, so the up event that follows a down event arrives here.
                    return true;
                }});
        } catch (Exception e){}

        // instantiateItem must add the page itself; the returned view is also the key that
        // isViewFromObject compares.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the page layout's root to be a RelativeLayout; any other root type
        // throws ClassCastException here.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
