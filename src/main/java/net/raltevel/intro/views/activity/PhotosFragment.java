/*
 * Inflates a photo library screen with a header and, while building the view, queries the device's
 * external image store through the content resolver for each image's id, album (bucket) name and
 * date taken. Tapping the header navigates back.
 */
package net.raltevel.intro.views.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.controls.RalteVelHeader;

public class PhotosFragment extends AbstractFragment {

    private View mPhotosView;
    private RalteVelHeader mHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mPhotosView = inflater.inflate(R.layout.fragment_photos, container, false);
        mHeader = (RalteVelHeader)mPhotosView.findViewById(R.id.photos_header);

        loadPhotoAlbums();

        wireHeader();

        return mPhotosView;
    }

    @Override
    protected String viewName() {
        return "Photo Library";
    }

    private void wireHeader() {
        // The listener is set on the whole header, so a tap anywhere on it goes back.
        mHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewManager.back();
            }
        });
        mHeader.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void loadPhotoAlbums() {

        String[] projection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN
        };

        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // An empty selection and an empty sort order are passed, so every image row comes back in
        // the provider's default order.
        Cursor cursor = IntroApplication.getAppContext().getContentResolver()
            .query(images, projection, "", null, "");

        // moveToFirst is false for an empty result, so the loop runs only when at least one image
        // exists; the cursor is closed either way.
        if (cursor.moveToFirst()) {
            int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);

            do {
                String bucket = cursor.getString(bucketColumn);
                String date = cursor.getString(dateColumn);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
