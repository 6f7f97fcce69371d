/*
 * Shows one image from the "image" intent extra full screen, loading it with Glide. URLs ending in
 * ".gif" go to a plain ImageView as an animated GIF, and anything else goes to a zoomable
 * PhotoView. The PhotoView gets matrix, tap and fling listeners either way, and the action bar's
 * up button closes the screen.
 */
package ixdanex.statusdownload.videowhatsapp;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnSingleFlingListener;
import com.github.chrisbanes.photoview.PhotoView;

public class ViewImageFullScreen extends AppCompatActivity {
    String userId;
    String imageUrl;
    ImageView gifView;
    private Matrix matrix = null;
    private PhotoView photoView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageviewfullscreen);
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("user_id");
            imageUrl =  getIntent().getStringExtra("image");
            Log.d("IMAGEPASS"+imageUrl,"okkkk");
            System.out.print(imageUrl);

        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("StatusWall");
        photoView = (PhotoView) findViewById(R.id.ivImageView);
        gifView = (ImageView) findViewById(R.id.ivImageViewgif);
        // The suffix check is case-sensitive; for example, "a.GIF" takes the PhotoView path. Only
        // the chosen view is made visible here.
        if (imageUrl.endsWith(".gif")){
            gifView.setVisibility(View.VISIBLE);
            // SOURCE caches only the original GIF data on disk, whereas the static path uses ALL,
            // caching both the original and the resized image.
            Glide.with(this)
                    .load(imageUrl)
                    .asGif()
                    .placeholder(R.drawable.loading)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(gifView);
        } else {
            photoView.setVisibility(View.VISIBLE);
            Glide
                    .with(this)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.loading)
                    .into(photoView);
        }
        // The listeners are attached even when the GIF path is taken; in that case the image sits
        // in gifView and these handlers see no interaction with it.
        photoView.setOnMatrixChangeListener(new MatrixChangeListener());
        photoView.setOnPhotoTapListener(new PhotoTapListener());
        photoView.setOnSingleFlingListener(new FlingListener());



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and simply finishes
            // the activity.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private class FlingListener implements OnSingleFlingListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("PhotoView", String.format("Fling velocityX: %.2f, velocityY: %.2f", velocityX, velocityY));
            // Returning true marks the fling as handled after its velocities are logged.
            return true;
        }
    }
    private class MatrixChangeListener implements OnMatrixChangedListener {

        /**
         * Zoom and pan changes are received but ignored.
         */
        @Override
        public void onMatrixChanged(RectF rect) {
        }
    }

    private class PhotoTapListener implements OnPhotoTapListener {

        /**
         * Taps on the photo are received but ignored.
         */
        @Override
        public void onPhotoTap(ImageView view, float x, float y) {
        }

    }
}
