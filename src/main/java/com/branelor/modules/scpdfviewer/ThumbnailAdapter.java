/*
 * Binds each page number to its cached PNG from PreCacheTask and shows it at a fixed item size.
 * Taps report the 0-based position as the new page. A long press sends onPreCacheStart and a
 * synthetic down event. Later move and up events are mapped to whichever thumbnail lies under the
 * finger and forwarded, so the listener's preview can track a drag across the strip.
 */
package com.branelor.modules.scpdfviewer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branelor.modules.scpdfviewer.tasks.PreCacheTask;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.List;

/**
 * The strip of cached page thumbnails. A tap changes page; a long press starts the big preview,
 * which then follows the finger across the strip until it lifts.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ViewHolder> {

    /**
     * Callbacks to the hosting screen; positions passed to it are adapter positions, counted from
     * 0.
     */
    public interface ThumbnailListener {
        /**
         * A long press: previews follow the finger from now on.
         */
        void onPreCacheStart();

        /**
         * pageNumber is the tapped item's adapter position and pageCount the size of the page
         * list.
         */
        void onPageChanged(int pageNumber, int pageCount);

        /**
         * Gets the long-press down event first, then every move and up event of the touch.
         */
        void onThumbnailTouch(View view, MotionEvent event, int pageNumber);
    }

    private final ThumbnailListener listener;
    private final List<Integer> pages;
    /**
     * Same folder PreCacheTask writes to; thumbnails are looked up here by page number.
     */
    private final String cacheDir;
    private final RequestManager glide;
    /**
     * Width and height in pixels are forced onto every item view when it is created.
     */
    private final int width;
    private final int height;
    /**
     * Set on attach and used by the touch listener to find the item under the finger; it is null
     * before the adapter is attached.
     */
    private RecyclerView recyclerView;

    public ThumbnailAdapter(ThumbnailListener listener, List<Integer> pages, String cacheDir, RequestManager glide,
                            int width, int height, PdfDocHolder docHolder) {
        this.listener = listener;
        this.pages = pages;
        this.cacheDir = cacheDir;
        this.glide = glide;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scpdfviewer_thumbnail, parent, false);
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The file name comes from the list's page value, not the position; with PdfDocHolder's
        // list, position 0 maps to "1.png".
        File thumbnail = PreCacheTask.thumbnail(cacheDir, pages.get(position));
        glide.load(thumbnail)
                .apply(new RequestOptions().signature(new ObjectKey(thumbnail.lastModified())))
                .into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than bind time so the position stays right after items
                // move.
                listener.onPageChanged(holder.getAdapterPosition(), pages.size());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onPreCacheStart();
                // A synthetic ACTION_DOWN at time 0 and coordinates 0,0 marks the start of the
                // drag for the listener.
                listener.onThumbnailTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0),
                        holder.getAdapterPosition());
                // Consuming the long press keeps a click from also firing when the finger lifts.
                return true;
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move and up events are forwarded, and they are sent whether or not a long
                // press happened; the down event comes from the long-press handler.
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                    // Event coordinates are relative to the pressed item, so adding its left and
                    // top gives RecyclerView coordinates. For example, an item at left 240 with x
                    // 30 gives 270, which can fall on a neighbouring thumbnail.
                    View under = recyclerView.findChildViewUnder(v.getLeft() + event.getX(), v.getTop() + event.getY());
                    // When the finger is over no item, such as a gap or past the end, the pressed
                    // item's position is used.
                    int position = under != null ? recyclerView.getChildAdapterPosition(under) : holder.getAdapterPosition();
                    listener.onThumbnailTouch(v, event, position);
                }
                // Returning false leaves the item's own click and long-click detection working.
                return false;
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.scpdfviewer_thumbnail_image);
        }
    }
}
