package com.orange.labs.shoppingassistant.activity;

import android.Manifest;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.orange.labs.shoppingassistant.ErrorTypes;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.cloud.Retrofit;
import com.orange.labs.shoppingassistant.cloud.UploadOfferCall;
import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;
import com.orange.labs.shoppingassistant.map.MapsActivity;
import com.orange.labs.shoppingassistant.model.UploadOfferResponseBody;
import com.orange.labs.shoppingassistant.util.DialogUtil;
import com.orange.labs.shoppingassistant.util.MultipartUtil;
import com.orange.labs.shoppingassistant.viewmodel.UploadOfferViewModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * This Activity allow Shopper to upload his Offers.
 */

public class UploadOfferActivity extends AppCompatActivity implements View.OnClickListener {

    // Request codes
    private final int PICK_IMAGE = 1;
    private final int MAP_RESULT = 2;
    /**
     * Codes 100 and 200 go to requestPermissions and come back in onRequestPermissionsResult,
     * while 1, 2 and 50 go to startActivityForResult and come back in onActivityResult. Each
     * callback dispatches on the code alone, so values within a group must stay distinct.
     */
    private static final int PICK_FROM_GALLERY = 100;
    private static final int CAPTURE_FROM_CAMERA = 50;
    private static final int CAPTURE_CAMERA = 200;

    // Current user id
    String userID;

    // Views
    ImageView mImageViewPreviewImage;
    ImageView mImageViewPickPhoto;
    EditText mEditTextShopLocation;
    EditText mEditTextShopName;
    Button mButtonSubmitOffer;
    Toolbar mToolbarUploadOffer;
    Spinner mSpinnerCategory;
    TextInputLayout mTextInputLayoutValidateOfferDetials;
    TextInputLayout mTextInputLayoutValidateShopName;
    EditText mEditTextOfferDetails;
    TextInputLayout mTextInputLayoutValidateShopAddress;
    RelativeLayout mProgressBarUploadOfferLoading;
    ConstraintLayout mConstraintLayoutOfferUpload;

    // Instance variables
    private double lat;
    /**
     * Both stay 0.0 until a map result arrives, and startUploadOffer sends them as they are. They
     * are kept across a rotation.
     */
    private double lng;
    private String shopAddress;
    /**
     * Set by handleImageCallBack from either source; startUploadOffer will not upload while it is
     * null.
     */
    private Uri photoUri;
    private UploadOfferViewModel uploadOfferViewModel;
    private String imagePath;

    /**
     * Initiate all activity resources (views, spinner adapter...etc),
     * Creating RepositoryCalls --UploadOfferCall-- then set it to ViewModel,
     * register oberver to ViewModel,
     *
     * @param savedInstanceState
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_offer);


        //Toolbar
        mToolbarUploadOffer = findViewById(R.id.upload_offer_toolbar);
        setSupportActionBar(mToolbarUploadOffer);
        userID = SharedPreferencesManager.getUserId(this);
        if (savedInstanceState != null) {
            lat = savedInstanceState.getDouble("lat_key");
            lng = savedInstanceState.getDouble("long_key");
        }
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.upload_offer);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //View
        mImageViewPickPhoto = findViewById(R.id.pick_photo_icon);
        mImageViewPickPhoto.setOnClickListener(this);
        mProgressBarUploadOfferLoading = findViewById(R.id.upload_offer_app_progress_bar);
        mConstraintLayoutOfferUpload = findViewById(R.id.constrain_upload_offer_activity);

        //Image preview
        mImageViewPreviewImage = findViewById(R.id.iv_preview_offer_image);
        mImageViewPreviewImage.setOnClickListener(this);

        //TextInputLayout
        mTextInputLayoutValidateShopName = findViewById(R.id.validate_shopname);
        mTextInputLayoutValidateOfferDetials = findViewById(R.id.validate_offer_details);
        mTextInputLayoutValidateShopAddress = findViewById(R.id.validate_shop_address);
        mTextInputLayoutValidateShopName.setHintEnabled(false);
        mTextInputLayoutValidateOfferDetials.setHintEnabled(false);
        mTextInputLayoutValidateShopAddress.setHintEnabled(false);

        //EditText
        mEditTextOfferDetails = findViewById(R.id.et_offer_details);
        mEditTextShopName = findViewById(R.id.et_shopName);
        mEditTextShopLocation = findViewById(R.id.et_shop_location);
        mEditTextShopLocation.setOnClickListener(this);

        //Button
        mButtonSubmitOffer = findViewById(R.id.submit_offer);
        mButtonSubmitOffer.setOnClickListener(this);

        //Spinner category
        String[] categories = {"Men", "Women", "Kids", "All"};
        mSpinnerCategory = findViewById(R.id.category_spinner);
        ArrayAdapter<String> categoriesAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, categories);
        categoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerCategory.setAdapter(categoriesAdapter);
        mSpinnerCategory.setPrompt(getResources().getString(R.string.select_category));

        //Upload offer ViewModel
        uploadOfferViewModel = ViewModelProviders.of(this).get(UploadOfferViewModel.class);
        uploadOfferViewModel.setRepositoryCalls(new UploadOfferCall(Retrofit.getInstance().getExploreService()));
        // A successful response shows a toast and closes the screen, so the form is never unlocked
        // on success.
        uploadOfferViewModel.getUploadOfferResponseBodySingleLiveEvent().observe(this, (UploadOfferResponseBody uploadOfferResponseBody) -> {
            Toast.makeText(UploadOfferActivity.this, R.string.offer_uploaded_suceffly, Toast.LENGTH_LONG).show();
            finish();
        });

        //Observe request validation errors
        uploadOfferViewModel.errorValidateData().observe(this, errorModel -> {
            // Any validation error first undoes prepareBeforeRequest so the form is usable again.
            // It then marks only the field matching the error type; other types only unlock the
            // form.
            rollbackIfUploadFail();
            // A null error model throws here.
            if (Objects.requireNonNull(errorModel).getErrorType().equals(ErrorTypes.ADDRESS)) {
                mTextInputLayoutValidateShopAddress.setErrorEnabled(true);
                mTextInputLayoutValidateShopAddress.setError(errorModel.getMessage());

            } else if (errorModel.getErrorType().equals(ErrorTypes.SHOP_NAME)) {
                mTextInputLayoutValidateShopName.setErrorEnabled(true);
                mTextInputLayoutValidateShopName.setError(errorModel.getMessage());
            } else if (errorModel.getErrorType().equals(ErrorTypes.SHOP_OFFER)) {
                mTextInputLayoutValidateOfferDetials.setErrorEnabled(true);
                mTextInputLayoutValidateOfferDetials.setError(errorModel.getMessage());
            }
        });

    }//End onCreate()

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble("lat_key", lat);
        outState.putDouble("long_key", lng);
    }

    /**
     * Handle all call backs depends on {requestCode}
     * request code == 2 --> this call back from map activity which select store location.
     * request code == 1 --> this call back from from photo gallery activity which select store image.
     * request code == 50 --> this call back from from camera activity which select store image.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1- If this call back from map activity which select store location.
        if ((data != null) && (requestCode == MAP_RESULT)) {
            handleMapLocationCallback(data);
        }

        // 2- If this call back from from photo gallery activity which select store image.
        else if ((data != null) && (requestCode == PICK_IMAGE)) {
            handleImageCallBack(data, PICK_IMAGE);
        }

        // 3- If this call back from from camera activity which select store image. .
        else if ((data != null) && (requestCode == CAPTURE_FROM_CAMERA)) {
            handleImageCallBack(data, CAPTURE_FROM_CAMERA);
        }

    }//End onActivityResult()

    /**
     * Handle all views onClick call backs according to the clicked view id.
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Both views open the same source dialog; only the preview is locked during an upload.
            case R.id.iv_preview_offer_image:
            case R.id.pick_photo_icon:
                showCameraGalleryDialog();
                break;

            case R.id.et_shop_location:
                getOfferLocationFromMap();
                break;

            case R.id.submit_offer:
                // Shop name and details are trimmed, so whitespace-only input reaches the server
                // as an empty string.
                startUploadOffer(mEditTextShopName.getText().toString().trim(),
                        mEditTextOfferDetails.getText().toString().trim(),
                        mSpinnerCategory.getSelectedItem().toString());
                break;
        }
    }// End onClick()

    /**
     * Handles the back arrow and always returns true.
     *
     * @param menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        //When Back Arrow clicked destroy the current activity and return to the previous screen
        if (menu != null && menu.getItemId() == android.R.id.home) {
            // True is returned for every item, so no other menu handling runs.
            super.onBackPressed();
        }
        return true;
    }


    /**
     * This method is callback for ActivityCompat.requestPermissions.
     * 1- if PICK_FROM_GALLERY == requestCode, it will;
     * - start image picker activity that let user to pick image from its storage.
     * 2- if CAPTURE_CAMERA == requestCode, it will;
     * - start Camera activity that let user to capture image from its Camera.
     *
     * @param requestCode
     * @param permissions
     * @param grantResults //result of permissions request if 0 (PERMISSION_GRANTED) this is mean granted else it refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // requestCode = PICK_FROM_GALLERY
        if(requestCode == PICK_FROM_GALLERY && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            pickImageFromGallery();

        // requestCode = CAPTURE_CAMERA
        } else  if(requestCode == CAPTURE_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            pickImageFromCamera();
        }

        // is store refused to permission that let you upload offer store.
        else{
            Toast.makeText(this, R.string.permission_need_to_upload_offer, Toast.LENGTH_LONG).show();
        }

    }//End onRequestPermissionsResult()


    /**
     * Start Intent to get store address from {MapsActivity} On the Map
     * and give you Address and LatLong back.
     */
    public void getOfferLocationFromMap() {
        Intent locIntent = new Intent(UploadOfferActivity.this, MapsActivity.class);
        startActivityForResult(locIntent, MAP_RESULT);
    }


    /**
     * At beginning do Runtime permission to READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE
     * if not allowed do the popup request to allow, after that:
     * - create gallery intent with type Action_GET_CONTENT* , intent pick from gallery.
     * - create chooser(ACTION_CHOOSER) intent will start the Gallery as chooser.
     * - put TITLE of the chooser dialog
     * - put gallery intent in EXTRA_INITIAL_INTENTS to allow your apps to go to specific activity.
     * Bullets of code I describe above what this function is do, but Here is Intro;
     * <p>
     * 1- the current code will use ACTION_CHOOSER intent to pick up Image source.
     * 2- The src for image will be any activity that is registered an intent filter for ACTION_GET_CONTENT
     */
    public void pickImageFromGallery() {

        // Only read access is checked, even though write access is requested with it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Request permission from the user
            ActivityCompat.requestPermissions(UploadOfferActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PICK_FROM_GALLERY);
        } else {

            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.setType("image/*");

            // Offered as an extra entry in the chooser beside the GET_CONTENT targets. Either way
            // the picked image returns as a content Uri in data.getData().
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            String pickTitle = "Select Image";
            Intent chooserIntent = Intent.createChooser(getContentIntent, pickTitle);

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

            startActivityForResult(chooserIntent, PICK_IMAGE);
        }
    }//End pickImageFromGallery()


    /**
     * Do Runtime permission to capture from the Camera like pickImageFromGallery() function.
     * If the permission access has been granted, then start Camera activity Which let user to capture offer store.
     */
    public void pickImageFromCamera() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // Request permission from the user
            ActivityCompat.requestPermissions(UploadOfferActivity.this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAPTURE_CAMERA);
        } else {
            // Without EXTRA_OUTPUT the camera app returns only a small thumbnail bitmap in the
            // "data" extra, which handleImagePreviewFromCamera reads.
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(captureIntent, CAPTURE_FROM_CAMERA);
        }
    }//End pickImageFromCamera()

    /**
     * Start upload offer to server with multipart request which contains; shopName, detail, categoryKey, lat, lng, userId and image.
     *
     * @param shopName
     * @param detail
     * @param categoryKey
     */
    public void startUploadOffer(String shopName, String detail, String categoryKey) {
        // An image is required. Otherwise a snackbar offers an action that reopens the source
        // dialog through the preview's click.
        if (photoUri != null) {
            // The form is locked before the call and unlocked only by the error observer.
            prepareBeforeRequest();
            Log.e("Lat",lat+" ");
            Log.e("lng",lng+" ");
            // Longitude comes before latitude and the shop name comes last. The image goes as the
            // multipart field "offerImage".
            uploadOfferViewModel.uploadOffer(lng, lat, detail, categoryKey, userID, MultipartUtil.prepareFilePart(UploadOfferActivity.this, "offerImage", photoUri), shopName);
        } else {
            final Snackbar snackbar = Snackbar.make(mConstraintLayoutOfferUpload, R.string.you_should_select_image, Snackbar.LENGTH_LONG);

            snackbar.setAction(R.string.select_photo, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Runs the same path as tapping the preview, which opens the camera/gallery
                    // dialog.
                    mImageViewPreviewImage.performClick();

                }
            });
            snackbar.setActionTextColor(UploadOfferActivity.this.getResources().getColor(R.color.red));
            snackbar.show();
        }
    }//End startUploadOffer()


    /**
     * This method to do the first step of upload offer image from camera or gallery;
     * Where it presented for users to choose (Camera or Gallery) as source for image.
     */
    public void showCameraGalleryDialog() {
        final Dialog uploadOfferDialog = new Dialog(this);
        uploadOfferDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DialogUtil.createCustomDialog(UploadOfferActivity.this, uploadOfferDialog, getResources().getString(R.string.upload_offer_from), R.layout.custom_image_dialoge,
                (View v) -> {
                    // The dialog is dismissed after the pick starts; a permission prompt may
                    // appear first.
                    pickImageFromCamera();
                    DialogUtil.dismissDialog(uploadOfferDialog);
                },
                (View v) -> {
                    pickImageFromGallery();
                    DialogUtil.dismissDialog(uploadOfferDialog);
                });

    }//End showCameraGalleryDialog()

    /**
     * This method presentation-ViewError that indicate to user to wait
     * till his uploadOfferRequest finish requestProcessing,
     * by showing progress bar and disabling the views.
     */
    private void prepareBeforeRequest() {
        mProgressBarUploadOfferLoading.setVisibility(View.VISIBLE);
        // Clears errors from the previous attempt before the new request.
        mTextInputLayoutValidateShopName.setErrorEnabled(false);
        mTextInputLayoutValidateOfferDetials.setErrorEnabled(false);
        mTextInputLayoutValidateShopAddress.setErrorEnabled(false);
        // Only clicks are blocked; typing into shop name and details is still possible during the
        // upload.
        mButtonSubmitOffer.setClickable(false);
        mEditTextShopLocation.setClickable(false);
        mImageViewPreviewImage.setClickable(false);
        mSpinnerCategory.setClickable(false);
    }

    /**
     * this mode will Rollback Before Change by {prepareBeforeRequest()}
     * by hiding progressBar and enable all view for user to mange by them self.
     */
    private void rollbackIfUploadFail() {
        mProgressBarUploadOfferLoading.setVisibility(View.GONE);
        // Error display is turned back on for all three fields; the observer then sets a message
        // on at most one of them.
        mTextInputLayoutValidateShopName.setErrorEnabled(true);
        mTextInputLayoutValidateOfferDetials.setErrorEnabled(true);
        mTextInputLayoutValidateShopAddress.setErrorEnabled(true);
        mButtonSubmitOffer.setClickable(true);
        mEditTextShopLocation.setClickable(true);
        mImageViewPreviewImage.setClickable(true);
        mSpinnerCategory.setClickable(true);
    }

    /**
     * Handles call backs returned from either the camera or the image gallery activities
     *
     * @param data
     * @param mode Can be either CAPTURE_FROM_CAMERA or PICK_IMAGE(GALLERY)
     */
    private void handleImageCallBack(Intent data, int mode) {

        // Replaced before the branch, so a camera result carrying no Uri leaves photoUri null
        // until getImageUri fills it.
        photoUri = data.getData();
        if (photoUri != null && mode == PICK_IMAGE) {

            // The DATA column holds a file path. A document provider has no such column, or no
            // cursor at all; the path is then left as it was.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(photoUri,
                    filePathColumn, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex != -1) {
                    imagePath = cursor.getString(columnIndex);
                }
                // The cursor is closed before the preview, which reopens the image through
                // photoUri rather than the path.
                cursor.close();
            }
            handleImagePreviewFromGallary();
        } else if (data.getExtras() != null && mode == CAPTURE_FROM_CAMERA) {
            handleImagePreviewFromCamera(data);
        }
    }

    /**
     * Handles image preview in the case of selecting a picture
     * taken using the camera.
     *
     * @param data
     */
    private void handleImagePreviewFromCamera(Intent data) {
        // The thumbnail from the "data" extra; a missing extras bundle throws.
        Bitmap photo = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");
        mImageViewPreviewImage.setImageBitmap(photo);

        // The upload reads from a Uri, so the thumbnail is saved into the media store and its
        // content Uri becomes photoUri; null when the media store refuses it.
        photoUri = getImageUri(photo);
    }

    /**
     * Converts the Bitmap to a URI by inserting it into the media store.
     */
    public Uri getImageUri(Bitmap photo) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Returns the new entry's content Uri as a string, stored with the title "Title".
        String path = MediaStore.Images.Media.insertImage(this.getContentResolver(), photo, "Title", null);
        return path == null ? null : Uri.parse(path);
    }


    /**
     * Handles image preview in the case of selecting
     * a picture from the image gallery.
     *
     */
    private void handleImagePreviewFromGallary() {
        Bitmap imageBitmap = null;
        try (InputStream image = getContentResolver().openInputStream(photoUri)) {
            // Only a stream that can't be read shows the toast. A decode failure returns null,
            // which clears the preview.
            imageBitmap = BitmapFactory.decodeStream(image);
            mImageViewPreviewImage.setImageBitmap(imageBitmap);
        } catch (IOException e) {
            Toast.makeText(this, R.string.can_not_preview_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handle map Location callback that return address and location of the pin-point;
     *
     * @param data
     */
    private void handleMapLocationCallback(Intent data) {
        // Keys must match those MapsActivity puts in its result. A missing key makes the cast to
        // double throw while unboxing null.
        lat = (double) Objects.requireNonNull(data.getExtras()).get("lat_key");
        lng = (double) Objects.requireNonNull(data.getExtras()).get("long_key");
        shopAddress = (String) Objects.requireNonNull(data.getExtras()).get("address_key");
        mEditTextShopLocation.setText(shopAddress);
    }

}//End UploadOfferActivity Class
