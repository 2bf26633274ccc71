/*
 * Builds the screen where a user lists an item for sale, with an image from the camera or gallery,
 * a location picked on a map, and title, details, quantity and price fields. onClick sends each
 * tap to the map, the image dialog or the submit path. onActivityResult sorts the returned intents
 * by request code into handlers that fill photoUri, lat, lng and the address field.
 * startUploadItemToSell needs photoUri, locks the form and passes everything to the view model.
 * The view model's success event closes the screen, and its validation-error event unlocks the
 * form and marks the field that matches the error type.
 */
package com.orange.labs.shoppingassistant.activity;

import android.Manifest;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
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
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.orange.labs.shoppingassistant.ErrorTypes;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.cloud.Retrofit;
import com.orange.labs.shoppingassistant.cloud.UploadItemToSellCall;
import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;
import com.orange.labs.shoppingassistant.map.MapsActivity;
import com.orange.labs.shoppingassistant.model.UploadItemToSellResponseBody;
import com.orange.labs.shoppingassistant.util.DialogUtil;
import com.orange.labs.shoppingassistant.util.MultipartUtil;
import com.orange.labs.shoppingassistant.viewmodel.UploadItemToSellViewModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class UploadItemToSellActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView mImageViewPreviewImage;
    ImageView mImageViewPickPhoto;
    Toolbar mToolbarSellItem;
    EditText mEditTextItemTitle;
    EditText mEditTextItemDetails;
    EditText mEditTextQuanitiy;
    EditText mEditTextItemPrice;
    EditText mEditTextSellerAddress;
    TextInputLayout mTextInputLayoutValidateItemTitle;
    TextInputLayout mTextInputLayoutValidateItemDetails;
    TextInputLayout mTextInputLayoutValidateSellerAddress;
    TextInputLayout mTextInputLayoutValidateItemPrice;
    TextInputLayout mTextInputLayoutValidateQuanitiy;
    Button mButtonSubmitItemToSell;
    RelativeLayout mProgressBarUploadSellerLoading;
    ConstraintLayout mConstraintLayoutItemSellerUpload;
    /**
     * PICK_IMAGE, MAP_RESULT and CAPTURE_FROM_CAMERA are activity-result codes and must stay
     * distinct, because onActivityResult branches on them alone.
     */
    private final int PICK_IMAGE = 1;
    private final int MAP_RESULT = 2;
    /**
     * PICK_FROM_GALLERY and CAPTURE_CAMERA are permission-request codes, matched in
     * onRequestPermissionsResult to resume the pick that asked for permission.
     */
    private static final int PICK_FROM_GALLERY = 100;
    private static final int CAPTURE_FROM_CAMERA = 3;
    private static final int CAPTURE_CAMERA = 200;
    private UploadItemToSellViewModel uploadItemToSellViewModel;
    /**
     * Content Uri of the image to upload. Null means no image yet, and that blocks submitting.
     */
    private Uri photoUri;
    private String sellerAddrees;
    /**
     * Both stay 0.0 until a map result or a restored bundle sets them.
     */
    private double lat;
    private double lng;
    private String imagePath;
    String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_item_to_sell);
        mToolbarSellItem = findViewById(R.id.upload_item_to_sell_toolbar);
        setSupportActionBar(mToolbarSellItem);
        // Read once per creation and passed unchanged to every upload from this instance.
        userID = SharedPreferencesManager.getUserId(this);
        // The place picked on the map outlives a rotation, as its address in the field does.
        if (savedInstanceState != null) {
            lat = savedInstanceState.getDouble("lat_key");
            lng = savedInstanceState.getDouble("long_key");
        }
        // setSupportActionBar just above installs the toolbar, so an action bar exists here and
        // requireNonNull does not throw.
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.itemes_to_sell);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mImageViewPickPhoto = findViewById(R.id.pick_photo_icon);
        mImageViewPickPhoto.setOnClickListener(this);
        mProgressBarUploadSellerLoading = findViewById(R.id.upload_item_to_sell_app_progress_bar);
        mConstraintLayoutItemSellerUpload = findViewById(R.id.constrain_upload_item_activity);
        mImageViewPreviewImage = findViewById(R.id.iv_preview_sell_image);
        mImageViewPreviewImage.setOnClickListener(this);
        mTextInputLayoutValidateItemTitle = findViewById(R.id.validate_item_name);
        mTextInputLayoutValidateItemDetails = findViewById(R.id.validate_item_details);
        mTextInputLayoutValidateSellerAddress = findViewById(R.id.validate_seller_address);
        mTextInputLayoutValidateQuanitiy = findViewById(R.id.validate_item_qunitity);
        mTextInputLayoutValidateItemPrice = findViewById(R.id.validate_item_price);
        mTextInputLayoutValidateItemPrice.setHintEnabled(false);
        mTextInputLayoutValidateQuanitiy.setHintEnabled(false);
        mTextInputLayoutValidateItemTitle.setHintEnabled(false);
        mTextInputLayoutValidateItemDetails.setHintEnabled(false);
        mTextInputLayoutValidateSellerAddress.setHintEnabled(false);
        mEditTextItemDetails = findViewById(R.id.et_item_details);
        mEditTextItemTitle = findViewById(R.id.et_itemName);
        mEditTextQuanitiy = findViewById(R.id.item_quntity);
        mEditTextItemPrice = findViewById(R.id.item_price);
        mEditTextSellerAddress = findViewById(R.id.et_seller_location);
        mEditTextSellerAddress.setOnClickListener(this);
        mButtonSubmitItemToSell = findViewById(R.id.submit_item_to_sell);
        mButtonSubmitItemToSell.setOnClickListener(this);
        // ViewModelProviders keeps the same view model across rotation, so a pending upload still
        // reports back. The repository call object is set again on each onCreate.
        uploadItemToSellViewModel = ViewModelProviders.of(this).get(UploadItemToSellViewModel.class);
        uploadItemToSellViewModel.setRepositoryCalls(new UploadItemToSellCall(Retrofit.getInstance().getExploreService()));
        // The single live event delivers each success once: a toast, then finish() closes the
        // screen.
        uploadItemToSellViewModel.getUploadItemToSellResponseBodySingleLiveEvent().observe(this, new Observer<UploadItemToSellResponseBody>() {
            @Override
            public void onChanged(@Nullable UploadItemToSellResponseBody uploadItemToSellResponseBody) {
                Toast.makeText(UploadItemToSellActivity.this, R.string.item_to_sell_uploaded_suceffly, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        // Each error first unlocks the form, then marks at most one field by type. For example,
        // ErrorTypes.PRICE puts the message under the price field. An unmatched type only unlocks.
        // A null model throws in requireNonNull.
        uploadItemToSellViewModel.errorValidateData().observe(this, errorModel -> {
            rollbackIfUploadFail();
            if (Objects.requireNonNull(errorModel).getErrorType().equals(ErrorTypes.ADDRESS)) {
                this.mTextInputLayoutValidateSellerAddress.setErrorEnabled(true);
                this.mTextInputLayoutValidateSellerAddress.setError(errorModel.getMessage());
            } else if (errorModel.getErrorType().equals(ErrorTypes.SHOP_NAME)) {
                mTextInputLayoutValidateItemTitle.setErrorEnabled(true);
                mTextInputLayoutValidateItemTitle.setError(errorModel.getMessage());
            } else if (errorModel.getErrorType().equals(ErrorTypes.SHOP_OFFER)) {
                mTextInputLayoutValidateItemDetails.setErrorEnabled(true);
                mTextInputLayoutValidateItemDetails.setError(errorModel.getMessage());
            } else if (errorModel.getErrorType().equals(ErrorTypes.PRICE)) {
                mTextInputLayoutValidateItemPrice.setErrorEnabled(true);
                mTextInputLayoutValidateItemPrice.setError(errorModel.getMessage());
            } else if (errorModel.getErrorType().equals(ErrorTypes.ORDER_QUANTITY)) {
                mTextInputLayoutValidateQuanitiy.setErrorEnabled(true);
                mTextInputLayoutValidateQuanitiy.setError(errorModel.getMessage());
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones onCreate reads back. They match the extras MapsActivity returns,
        // which handleMapLocationCallback reads.
        outState.putDouble("lat_key", lat);
        outState.putDouble("long_key", lng);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and non-null data are checked; resultCode is not read. A result
        // with null data does nothing, so earlier values stay.
        if (data != null && requestCode == MAP_RESULT) {
            handleMapLocationCallback(data);
        } else if (data != null && requestCode == PICK_IMAGE) {
            handleImageCallBack(data, PICK_IMAGE);
        } else if (data != null && requestCode == CAPTURE_FROM_CAMERA) {
            handleImageCallBack(data, CAPTURE_FROM_CAMERA);

        }
    }

    @Override
    public void onClick(View v) {
        // The preview image and the pick icon open the same dialog. The address field opens the
        // map instead of the keyboard path.
        switch (v.getId()) {
            case R.id.et_seller_location:
                getOfferLocationFromMap();
                break;
            case R.id.iv_preview_sell_image:
                showCameraGalleryDialog();
                break;
            case R.id.pick_photo_icon:
                showCameraGalleryDialog();
                break;
            case R.id.submit_item_to_sell:
                // Texts are trimmed, and empty strings are passed on. The view model judges them
                // and reports problems through errorValidateData.
                startUploadItemToSell(
                        mEditTextItemTitle.getText().toString().trim(),
                        mEditTextItemDetails.getText().toString().trim(),
                        mEditTextQuanitiy.getText().toString().trim(),
                        mEditTextItemPrice.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back. True is returned for every item, so no selection reaches
        // other handlers.
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only grantResults[0] is tested, which is READ_EXTERNAL_STORAGE for the gallery and
        // CAMERA for the camera, the first entry each method requests. On grant the same pick
        // method runs again, now passes its check and launches the intent. Anything else shows the
        // toast.
        if (requestCode == PICK_FROM_GALLERY && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImageFromGallery();
        } else if (requestCode == CAPTURE_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImageFromCamera();
        } else {
            Toast.makeText(this, R.string.permission_need_to_upload_offer, Toast.LENGTH_LONG).show();
        }
    }

    public void getOfferLocationFromMap() {
        startActivityForResult(new Intent(this, MapsActivity.class), MAP_RESULT);
    }

    public void pickImageFromGallery() {
        // Only read permission is checked here, but read and write are requested together.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.
                            WRITE_EXTERNAL_STORAGE}, PICK_FROM_GALLERY);
        } else {

            // The chooser wraps a GET_CONTENT picker and adds a MediaStore ACTION_PICK as an extra
            // choice, so both document pickers and gallery apps appear. Either result returns
            // under PICK_IMAGE.
            Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
            gallery.setType("image/*");

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");

            Intent chooser = Intent.createChooser(gallery, "Select Image");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});

            startActivityForResult(chooser, PICK_IMAGE);
        }
    }

    public void pickImageFromCamera() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAPTURE_CAMERA);
        } else {
            // With no EXTRA_OUTPUT, the camera app returns only a small thumbnail bitmap in the
            // "data" extra. handleImagePreviewFromCamera reads it there.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE_FROM_CAMERA);
        }

    }

    public void startUploadItemToSell(String itemName, String details, String quantity, String price) {

        // An image is the only precondition checked here. Text fields and location are left for
        // the view model to validate.
        if (photoUri != null) {
            // The form is locked before the request so repeat taps cannot start a second upload.
            // rollbackIfUploadFail unlocks it on a validation error, and success finishes the
            // activity.
            prepareBeforeRequest();
            Log.e("Lat", lat + " ");
            Log.e("lng", lng + " ");
            // Longitude comes before latitude in this call. The image is sent as a multipart part
            // named "itemImage", built from photoUri.
            uploadItemToSellViewModel.uploadItemToSell(lng, lat, details, quantity, userID, MultipartUtil.prepareFilePart(this,
                    "itemImage", photoUri), itemName, price);
        } else {
            // The snackbar action taps the preview image, which opens the same camera/gallery
            // dialog as a direct tap.
            Snackbar.make(mConstraintLayoutItemSellerUpload, R.string.you_should_select_image, Snackbar.LENGTH_LONG)
                    .setAction(R.string.select_photo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mImageViewPreviewImage.performClick();
                        }
                    })
                    .setActionTextColor(getResources().getColor(R.color.red))
                    .show();
        }

    }

    public void showCameraGalleryDialog() {

        // The transparent window background lets the custom layout's own shape show. Each button
        // launches its pick and then dismisses the dialog.
        Dialog customDialog = new Dialog(this);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable
                (Color.TRANSPARENT));
        DialogUtil.createCustomDialog(this, customDialog, getResources()
                        .getString(R.string.upload_offer_from),
                R.layout.custom_image_dialoge, v -> {
                    pickImageFromCamera();
                    DialogUtil.dismissDialog(customDialog);
                }, v -> {
                    pickImageFromGallery();
                    DialogUtil.dismissDialog(customDialog);
                });
    }

    /**
     * Turning errors off clears messages left from an earlier failed attempt, so only new errors
     * from this request show.
     */
    private void prepareBeforeRequest() {

        mProgressBarUploadSellerLoading.setVisibility(View.VISIBLE);
        mTextInputLayoutValidateItemTitle.setErrorEnabled(false);
        mTextInputLayoutValidateItemDetails.setErrorEnabled(false);
        mTextInputLayoutValidateSellerAddress.setErrorEnabled(false);
        mTextInputLayoutValidateItemPrice.setErrorEnabled(false);
        mTextInputLayoutValidateQuanitiy.setErrorEnabled(false);
        mButtonSubmitItemToSell.setClickable(false);
        mEditTextSellerAddress.setClickable(false);
        mImageViewPreviewImage.setClickable(false);
    }

    /**
     * Hides the progress view and makes the submit button, address field and preview tappable
     * again. Error display is re-enabled here for title, details and address. Price and quantity
     * get theirs when the error handler marks them.
     */
    private void rollbackIfUploadFail() {
        mProgressBarUploadSellerLoading.setVisibility(View.GONE);
        mTextInputLayoutValidateItemTitle.setErrorEnabled(true);
        mTextInputLayoutValidateItemDetails.setErrorEnabled(true);
        mTextInputLayoutValidateSellerAddress.setErrorEnabled(true);
        mButtonSubmitItemToSell.setClickable(true);
        mEditTextSellerAddress.setClickable(true);
        mImageViewPreviewImage.setClickable(true);

    }

    /**
     * photoUri is overwritten with the intent's data first. In the camera branch,
     * handleImagePreviewFromCamera then replaces it with the MediaStore Uri. A gallery result with
     * null data matches neither branch, so nothing is previewed.
     */
    private void handleImageCallBack(Intent data, int requestCode) {

        photoUri = data.getData();
        if (photoUri != null && requestCode == PICK_IMAGE) {
            // Resolves the file path through the DATA column into imagePath, when the provider
            // has one: a document provider gives no such column, and the upload reads photoUri.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor =
                    getContentResolver().query(photoUri, filePathColumn, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst() && columnIndex != -1) {
                    imagePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
            handleImagePreviewFromGallary();
        } else if (data.getExtras() != null && requestCode == CAPTURE_FROM_CAMERA) {
            handleImagePreviewFromCamera(data);
        }
    }

    private void handleImagePreviewFromCamera(Intent data) {

        // The "data" extra holds the camera thumbnail. A result without extras throws in
        // requireNonNull, but handleImageCallBack only calls this after checking that extras
        // exist.
        Bitmap photo = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");
        mImageViewPreviewImage.setImageBitmap(photo);
        // The bitmap is saved to MediaStore so the upload gets a content Uri, just as a gallery
        // pick does. When MediaStore refuses it, photoUri stays null and the form asks for a photo.
        photoUri = getImageUri(photo);
    }

    public Uri getImageUri(Bitmap inImage) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage writes the bitmap to MediaStore titled "Title" and returns its content Uri
        // as a string, or null when the insert fails.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(),
                inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    private void handleImagePreviewFromGallary() {

        // Try-with-resources closes the stream. A Uri that cannot be opened throws
        // FileNotFoundException, an IOException, and that gives the toast. If decodeStream cannot
        // decode the data it returns null, which leaves the preview empty while photoUri stays
        // set.
        try (InputStream image = getContentResolver().openInputStream(photoUri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(image);
            mImageViewPreviewImage.setImageBitmap(bitmap);
        } catch (IOException e) {
            Toast.makeText(this, R.string.can_not_preview_image, Toast.LENGTH_SHORT).show();

        }
    }

    private void handleMapLocationCallback(Intent data) {
        // Each value is unboxed from the extras. A missing extras bundle throws in requireNonNull,
        // and a missing coordinate key throws when null is unboxed. The address is only shown in
        // the field; the upload sends the coordinates.
        lat = (double) Objects.requireNonNull(data.getExtras()).get("lat_key");
        lng = (double) Objects.requireNonNull(data.getExtras()).get("long_key");
        sellerAddrees = (String) Objects.requireNonNull(data.getExtras()).get("address_key");
        mEditTextSellerAddress.setText(sellerAddrees);
    }

}
