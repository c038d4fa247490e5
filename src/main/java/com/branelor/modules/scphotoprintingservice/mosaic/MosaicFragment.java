/*
 * Shows the images of the current order for a page in a grid and lets the user add photos from the
 * camera or the gallery. setupViews runs from onCreateView: it loads the order's stored image
 * list, sizes the grid, and wires item taps to itemClickListener, the send button to sendListener
 * and pull-to-refresh to refreshGrid. Picked or captured images come back through
 * onActivityResult. saveImage copies them into the order's storage, adds them to the stored list
 * and redraws. imageCount, minImages and maxImages decide whether adding and sending are allowed.
 * A shared MosaicLoader draws the thumbnails; it is closed on pause and built again when next
 * needed.
 */
package com.branelor.modules.scphotoprintingservice.mosaic;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.branelor.modules.scphotoprintingservice.ContentProvider;
import com.branelor.modules.scphotoprintingservice.R;
import com.branelor.modules.scphotoprintingservice.bitmapfun.ImageCache.ImageCacheParams;
import com.branelor.modules.scphotoprintingservice.util.ChargeStorage;
import com.branelor.modules.scphotoprintingservice.util.FileProviderUtils;
import com.branelor.modules.scphotoprintingservice.util.GridUtils;
import com.branelor.modules.scphotoprintingservice.util.ImageListParser;
import com.branelor.modules.scphotoprintingservice.util.PermissionUtils;
import com.branelor.modules.scphotoprintingservice.util.PermissionUtils.PermissionDialog;
import com.branelor.modules.scphotoprintingservice.util.DialogUtils;
import com.branelor.modules.scphotoprintingservice.util.DisplayUtils;
import com.branelor.AppConfig;
import com.branelor.BaseFragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class MosaicFragment extends BaseFragment {

    private Bundle pageStyle = null;

    private GridView gridView;
    private int columnWidth;

    /**
     * Read from the arguments and passed along with every item selection.
     */
    private boolean autoCaptionsEnabled = false;

    /**
     * Set in onPause so that onResume knows to redraw the grid with a new loader.
     */
    private boolean paused = false;

    /**
     * File the camera app is asked to write to. It is kept across recreation through the saved
     * instance state, so the result of request 1001 can still find it.
     */
    String pendingPhotoPath;

    /**
     * A listener that is notified when an item image in the grid is tapped.
     */
    public interface ItemClickListener {
        /**
         * Callback method to be invoked when an item in the mosaic is selected.
         *
         * @param data data object to be used to communicate user selection result.
         */
        void onItemSelected(Bundle data);
    }

    private MosaicLoader mosaicLoader;
    private String pageId;

    /**
     * The limits are read from pageSettings in setupViews. imageCount starts at the size of the
     * stored list and is raised only by saveImage.
     */
    protected int minImages = 0;
    protected int maxImages = 0;
    protected int imageCount = 0;

    public interface SendListener {
        void onSend();
    }

    /**
     * Backing list of the grid adapter and the list handed to itemClickListener; it is never null
     * once setupViews has run.
     */
    private ArrayList<ImgMetadata> images;

    /**
     * listener for item click events.
     */
    public ItemClickListener itemClickListener;
    /**
     * listener for send click events.
     */
    public SendListener sendListener;
    private SwipeRefreshLayout refreshLayout;

    public MosaicFragment() {
        // Required empty public constructor
    }

    /**
     * Must be assigned before the view is created, since setupViews reads the limits only then.
     * While it is unset both limits stay 0, so the add item always shows the limit message.
     */
    public ContentProvider pageSettings;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param args The argument object
     * @return A new instance of this fragment.
     */
    public static MosaicFragment newInstance(Bundle args) {
        MosaicFragment fragment = new MosaicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View rootView = null;

    /**
     * Copies the image at uri to a new path for the current order, then adds its metadata to the
     * order's stored list if no equal entry exists, and redraws the grid. imageCount is raised
     * only when the image is added.
     */
    private void saveImage(Uri uri) {
        InputStream in = null;
        BufferedInputStream bi = null;
        BufferedOutputStream bo = null;
        // The page's current order id decides both where the copy is written and which stored list
        // is updated.
        String currentOrderId = ChargeStorage.getCurrentOrderId(getActivity().getApplicationContext(), pageId);
        Log.d("SAVE_I, currentOrderId=>", currentOrderId);
        String path = ImageListParser.createImagePath(currentOrderId, false);
        try {
            in = getActivity().getContentResolver().openInputStream(uri);
            bi = new BufferedInputStream(in);
            bo = new BufferedOutputStream(new FileOutputStream(path, false));
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[1024];
            int len = bi.read(buf);
            while (len != -1) {
                bo.write(buf, 0, len);
                len = bi.read(buf);
            }

        } catch (IOException e) {
            // a failed copy leaves no file, so nothing is recorded
            new File(path).delete();
        } finally {
            // Closing the buffered streams also closes the resolver stream and the file stream
            // they wrap.
            try {
                if (bi != null)
                    bi.close();
                if (bo != null)
                    bo.close();
            } catch (IOException e) {
            }
        }

        ArrayList<ImgMetadata> metadataList = new ArrayList<>();
        File file = new File(path);

        // Only a file that exists on disk is recorded. If the copy failed, the stored list and
        // the grid stay unchanged.
        if (file.exists()) {
            Log.d("saveImageLocaly", "file.exist()=>true");
            try {
                // If parsing fails or returns null, the list falls back to empty, so the stored
                // list is then written with just this image.
                metadataList = ImageListParser.loadImages(currentOrderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (metadataList == null) {
                metadataList = new ArrayList<ImgMetadata>();
            }

            ImgMetadata metadata = new ImgMetadata();
            metadata.path = file.getAbsolutePath();
            metadata.caption = "";
            metadata.name = "";
            if (!metadataList.contains(metadata)) {
                imageCount++;
                metadataList.add(metadata);
                ImageListParser.saveImages(currentOrderId, metadataList);
            }
            // The grid switches to the list as read from storage plus the new entry, and the
            // adapter reads it on the refresh below.
            if (metadataList.size() > 0) {
                this.images = metadataList;
            }
            refreshGrid();
        }
    }

    /**
     * Stops the pull-to-refresh spinner, drops the loader's cached bitmaps and redraws, so visible
     * cells are decoded again from their paths. It uses refreshLayout and gridView, so setupViews
     * must have run first.
     */
    private void refreshGrid() {
        refreshLayout.setRefreshing(false);
        getMosaicLoader().clearCache();
        ((ImageAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Thumbnails are requested at columnWidth, so this must not run before setupViews computes it.
     * onPause nulls the loader, and the next getView builds a new one here. Fade-in is off for the
     * grid.
     */
    private MosaicLoader getMosaicLoader() {
        if (mosaicLoader == null) {
            ImageCacheParams cacheParams = new ImageCacheParams(getActivity(), "mosaic");
            cacheParams.diskCacheEnabled = true;
            cacheParams.setMemCacheSizePercent(0.1f);
            cacheParams.memoryCacheEnabled = true;

            mosaicLoader = new MosaicLoader(getActivity(), columnWidth, false);
            mosaicLoader.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
            mosaicLoader.setImageFadeIn(false);
        }
        return mosaicLoader;
    }

    /**
     * Branches by comparing the tapped label, so the strings in items and in the checks must
     * match. Request codes 1001 (camera) and 1002 (gallery) are the ones onActivityResult handles.
     */
    private void showAddPhotoDialog() {
        final CharSequence[] items = {
                "Take Photo", "Choose from Library",
                "Cancel"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    try {

                        // While the permission is being requested no camera starts.
                        // onRequestPermissionsResult only reports the outcome, so the user has to
                        // tap Take Photo again.
                        if (ensureCameraPermission()) {
                            //permission requested. Return
                            return;
                        }

                        if (getActivity() == null) {
                            return;
                        }

                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        // Stored before launch so that onActivityResult can read the captured file
                        // back from this path.
                        pendingPhotoPath = createImageFile();
                        // The camera app gets a URI built by FileProviderUtils for the file, not a
                        // raw path.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProviderUtils.getUriForFile(
                                        new File(pendingPhotoPath),
                                        getActivity().getApplication()));

                        startActivityForResult(cameraIntent, 1001);

                    } catch (ActivityNotFoundException anfe) {
                        DialogUtils.showAlert(
                                getActivity(),
                                getString(R.string.warning),
                                getString(R.string.feature_cant_take_photos));
                    }
                } else if (items[item].equals("Choose from Library")) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent, "Select File"),
                            1002);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Returns a path in the pps folder under the app storage directory, named by the current time
     * to the second with a .png suffix, and creates the folder if needed. The file itself is not
     * created, and two calls in the same second return the same path.
     */
    private String createImageFile() {
        String timeStamp = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss", Locale.getDefault()).format(new Date());
        String imageFileName = timeStamp + ".png";
        String folder = AppConfig.getInstance().getStorageDir() + "/pps";
        String path = folder + "/" + imageFileName;
        File dir = new File(folder);

        if (!dir.exists()) {
            dir.mkdirs();
            dir.setWritable(true);
        }

        return path;
    }

    /**
     * Requests the camera permission if it is needed and not yet granted.
     *
     * @return <code>true</code> if permission was requested.
     */
    private boolean ensureCameraPermission() {
        // When runtime permissions are not needed, or there is no activity, it reports that no
        // request was made, so the caller goes on and checks the activity itself.
        if (!PermissionUtils.needsRuntimePermissions() || getActivity() == null) {
            return false;
        }

        boolean cameraPermissionGranted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (!cameraPermissionGranted) {
            // Request code 31 is the one matched in onRequestPermissionsResult.
            PermissionUtils.requestPermission(this, 31, Manifest.permission.CAMERA,
                    new int[]{R.string.scphotoprintingservice_permission_camera_rational,
                            R.string.scphotoprintingservice_permission_camera_required_toast});
        }

        return !cameraPermissionGranted;
    }

    /**
     * Reads the page id, the stored image list, the caption flag and the style from the arguments,
     * then builds the grid. It is called from onCreateView after rootView is inflated. Without
     * arguments the grid starts empty.
     */
    public void setupViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.pageId = bundle.getString("PAGE_ID");
            Log.d("Mosaic, PAGE_ID", pageId);
            try {
                // A JSON error leaves images null; the check below turns that into an empty list,
                // and imageCount stays 0.
                this.images = ImageListParser.loadImages(ChargeStorage.getCurrentOrderId(getActivity(), pageId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (images != null) {
                imageCount = images.size();
            }
            this.autoCaptionsEnabled = bundle.getBoolean("mosaicAutoCaptionsEnabled");
            this.pageStyle = bundle.getBundle("PAGE_STYLE");
        }

        if (images == null) {
            images = new ArrayList<ImgMetadata>();
        }

        if (pageSettings != null) {
            minImages = pageSettings.getMinImages();
            maxImages = pageSettings.getMaxImages();
        }

        // compute desired image size
        int gridSpacing = DisplayUtils.dpToPx(getActivity(), 2.0f);
        int screenWidth = DisplayUtils.getScreenWidth(getActivity());

        // column width is a quarter of the screen width, minus the spacing.
        columnWidth = screenWidth / 4;
        columnWidth -= gridSpacing;

        gridView = (GridView) rootView.findViewById(R.id.gridview);
        gridView.setAdapter(new ImageAdapter(getActivity()));
        gridView.setNumColumns(screenWidth / (columnWidth + gridSpacing));
        gridView.setHorizontalSpacing(gridSpacing);
        gridView.setVerticalSpacing(gridSpacing);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle data = new Bundle();
                // The receiver gets the whole list plus the tapped position, not a single item.
                data.putParcelableArrayList("mosaicimages", images);
                data.putInt(
                        "selectedIndex",
                        position);
                data.putBoolean(
                        "mosaicAutoCaptionsEnabled",
                        autoCaptionsEnabled);
                itemClickListener.onItemSelected(data);
            }
        });

        Button sendButton = (Button) rootView.findViewById(R.id.btnSendMessage);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending is allowed only when minImages <= imageCount <= maxImages. With limits 2
                // and 10, one image shows the minimum message and eleven images show the maximum
                // one.
                if (imageCount < minImages) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("You can't send less than " + minImages + " photo(s)")
                            .setPositiveButton("Continue", null);
                    builder.show();
                } else if (imageCount > maxImages) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Images maximum limit of " + maxImages + " exceeded! You can remove your existing images and then add new ones!")
                            .setPositiveButton("Continue", null);
                    builder.show();
                } else {
                    if (sendListener != null) {
                        sendListener.onSend();
                    }
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);

        // Set the on refresh listener for the PTR layout
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshGrid();
            }
        });

        // The PAGE_STYLE bundle from the arguments is applied after spacing and columns are set.
        GridUtils.applyStyle(gridView, pageStyle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Uri selectedImageUri = null;

        if (requestCode == 1001) {

            if (resultCode == Activity.RESULT_OK) {

                // The camera wrote into pendingPhotoPath. Its content is copied into the order's
                // storage, and the capture file is then deleted.
                File imageFile = new File(pendingPhotoPath);
                if (imageFile.exists()) {
                    Uri pickedImageUri = Uri.fromFile(imageFile);
                    saveImage(pickedImageUri);
                    imageFile.delete();
                }
                Log.d("TESDT", "" + (new File(pendingPhotoPath).exists()));
            }


        } else if (requestCode == 1002) {

            if (resultCode == Activity.RESULT_OK) {
                // For a gallery pick the image URI is the intent data. A cancelled pick leaves it
                // null, so nothing is saved.
                selectedImageUri = data.getData();
            }

            if (selectedImageUri != null) {
                saveImage(selectedImageUri);
            }
        } else {
            // Any other request code goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pendingPhotoPath", pendingPhotoPath);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // inflate the menu
        inflater.inflate(R.menu.scphotoprintingservice_mosaic_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.scphotoprintingservice_mosaicgrid, container, false);
        // The camera's file, when the fragment was recreated while the camera app was open.
        if (savedInstanceState != null) {
            pendingPhotoPath = savedInstanceState.getString("pendingPhotoPath");
        }

        setupViews();

        setTitle(R.string.scphotoprintingservice_mosaic_title);

        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mosaic_refresh) {
            refreshGrid();
            return true;
        }

        if (item.getItemId() == R.id.scphotoprintingservice_add) {
            // Adding is refused when one more image would pass maxImages, for example with a limit
            // of 10 and 10 images already counted.
            if (imageCount + 1 > maxImages) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Images maximum limit of " + maxImages + " exceeded! You can remove your existing images and then add new ones!")
                        .setPositiveButton("Continue", null);
                builder.show();
            } else {
                showAddPhotoDialog();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;

        // The loader is flushed, closed and dropped. getMosaicLoader builds a fresh one on the
        // first getView after resuming.
        if (mosaicLoader != null) {
            mosaicLoader.setExitTasksEarly(true);
            mosaicLoader.flushCache();
            mosaicLoader.closeCache();
            mosaicLoader = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (31 == requestCode) {
            if (!PermissionUtils.isGranted(permissions, grantResults, Manifest.permission.CAMERA)) {
                // On denial the explaining dialog is posted 400 ms later on the current looper.
                // The activity is checked again at that point because the fragment may have
                // detached in the meantime.
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            PermissionDialog permissionDialog =
                                    PermissionDialog.newInstance(false, R.string.scphotoprintingservice_permission_camera_denied);

                            permissionDialog.show(getActivity().getSupportFragmentManager(), "permissionDialog");
                        }

                    }
                }, 400);
            } else {
                Toast.makeText(getActivity(), R.string.common_permission_granted, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only after a pause, because the loader was closed then; redrawing makes each cell load
        // through a new loader.
        if (paused) {
            paused = false;
            ((ImageAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Adapts images to square ImageViews that are columnWidth wide. It reads the fragment's images
     * field directly, so a list that saveImage swaps in appears on the next notifyDataSetChanged.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;
        private int galleryItemBackground;

        public ImageAdapter(Context localContext) {
            context = localContext;
            TypedArray attributes = getActivity().obtainStyledAttributes(R.styleable.Gallery);
            galleryItemBackground = attributes.getResourceId(
                    R.styleable.Gallery_android_galleryItemBackground, 0);
            attributes.recycle();
        }

        public int getCount() {
            return images.size();
        }

        /**
         * Cells are looked up by position in images, so no item object is returned and the id is
         * the position.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView picView;
            // Only new cells get their size and scale type set; recycled cells already have them.
            if (convertView == null) {
                picView = new ImageView(context);
                picView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
                picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                picView = (ImageView) convertView;
            }

            picView.setBackgroundColor(Color.BLACK);

            String uri = images.get(position).path;

            // The path is the loader's key, the same one MosaicLoader uses for its cache check.
            getMosaicLoader().loadImage(uri, picView);

            return picView;
        }
    }

}
