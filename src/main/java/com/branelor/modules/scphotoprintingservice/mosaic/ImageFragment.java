/*
 * Shows one image full-size. onCreate reads an ImgMetadata from the arguments, and onViewCreated
 * either sets a placeholder or shows the progress bar and asks a MosaicLoader, built on first use,
 * to load metadata.path into the ImageView. The loader reports back through onLoaded. That records
 * the outcome in the loaded flag, hides the progress bar on the UI thread, swaps in the
 * placeholder on failure and passes the result to an optional ImageLoadListener. onDestroyView
 * closes the loader and clears the flag, so a recreated view starts a fresh load.
 */
package com.branelor.modules.scphotoprintingservice.mosaic;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.branelor.modules.scphotoprintingservice.R;
import com.branelor.modules.scphotoprintingservice.bitmapfun.ImageCache.ImageCacheParams;
import com.branelor.modules.scphotoprintingservice.util.DisplayUtils;
import com.branelor.BaseFragment;

public class ImageFragment extends BaseFragment implements MosaicLoader.LoadListener {

    private ImgMetadata metadata;
    private ImageView imageView;
    private ProgressBar progressBar;
    private MosaicLoader loader;

    private boolean loaded = false;
    private ImageLoadListener listener;

    public interface ImageLoadListener {
        void onLoaded(boolean status);
    }

    /**
     * Built on first use, and rebuilt after onDestroyView nulls it. The target size is the longer
     * screen side, so a 1080x1920 screen gives 1920 and the image is decoded at about full-screen
     * size. It uses the same "mosaic" cache name as the grid but takes only a 5% memory share.
     */
    private MosaicLoader getLoader() {
        if (loader == null) {
            ImageCacheParams cacheParams = new ImageCacheParams(getActivity(), "mosaic");
            cacheParams.diskCacheEnabled = true;
            cacheParams.setMemCacheSizePercent(0.05f);
            cacheParams.memoryCacheEnabled = true;

            Point screenSize = DisplayUtils.getScreenSize(getActivity());
            int maxSide = Math.max(screenSize.x, screenSize.y);

            loader = new MosaicLoader(getActivity(), maxSide, false);
            loader.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
            loader.setLoadListener(this);
        }
        return loader;
    }

    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoaded(final boolean status) {
        // Recorded before the activity check, so isLoaded holds the last report even when the
        // fragment is detached. The loader can report one image more than once (after decoding,
        // after setting the drawable, and on a cache hit), so this method and the listener may run
        // repeatedly.
        loaded = status;

        Activity activity = getActivity();
        if (activity != null) {
            // Views may only be changed on the UI thread, so the updates are posted there. The
            // progress bar is hidden whether or not the load succeeded.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    if (!status) {
                        imageView.setImageResource(R.drawable.scphotoprintingservice_cover_placeholder);
                    }

                    if (listener != null) {
                        listener.onLoaded(status);
                    }
                }
            });
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle args = getArguments();
        if (args != null) {
            metadata = args.getParcelable("ARG_IMG_METADATA");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.fragment_mosaic_image, container, false);

        progressBar = (ProgressBar)layout.findViewById(R.id.progressBar);
        imageView = (ImageView)layout.findViewById(R.id.imageView);

        return layout;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing and nulling the loader makes getLoader build a new one when the view is created
        // again.
        loaded = false;
        if (loader != null) {
            loader.setExitTasksEarly(true);
            loader.closeCache();
            loader = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Without metadata or a path no load starts, the progress bar keeps its layout state and
        // onLoaded is never called.
        if (metadata == null || metadata.path == null) {
            imageView.setImageResource(R.drawable.scphotoprintingservice_cover_placeholder);
        } else {
            progressBar.setVisibility(View.VISIBLE);

            getLoader().loadImage(metadata.path, imageView);
        }
    }
}
