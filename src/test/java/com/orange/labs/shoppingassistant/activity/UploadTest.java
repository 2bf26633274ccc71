/*
 * Robolectric tests that drive the offer and item-to-sell upload screens from start to finish. A
 * photo comes from the gallery or the camera through the source dialog, and a place is chosen by
 * playing MapsActivity's click and handing its result back. The fields are then typed, submit is
 * clicked, and the multipart body the stub server recorded is cut into parts and checked. One
 * content provider class is registered under three authorities, and the content resolver shadow is
 * given fixed byte streams for each image URI. Images.refuseInserts is static state shared by the
 * provider and the tests; setUp resets it before each test.
 */
package com.orange.labs.shoppingassistant.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.TestServer;
import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;
import com.orange.labs.shoppingassistant.map.MapsActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static com.orange.labs.shoppingassistant.TestServer.await;
import static com.orange.labs.shoppingassistant.TestServer.json;
import static com.orange.labs.shoppingassistant.TestServer.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploading an offer and an item to sell, with a photo and a place picked on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * A single server serves the whole class; a test that expects a request must enqueue its
     * response before it submits, and the server hands responses out in the order they were
     * queued.
     */
    @ClassRule
    public static final TestServer rule = new TestServer();

    /**
     * Gallery image whose reads return "PNG-BYTES" (registered in setUp), so the uploaded file
     * part must carry exactly that text.
     */
    private static final Uri PHOTO = Uri.parse("content://gallery.test/images/shirt.png");
    /**
     * The URI that Images.insert hands back for a camera photo; setUp gives it both an output
     * stream and an input stream of "JPEG-BYTES".
     */
    private static final Uri CAMERA_PHOTO = Uri.parse("content://media/external/images/media/7");
    /**
     * A document provider's image: it has a name but no file path.
     */
    private static final Uri DOCUMENT = Uri.parse("content://docs.test/document/shirt.png");

    /**
     * The gallery, a document provider, and the media store the camera's photo goes to: one image
     * each (their bytes are registered with the content resolver).
     */
    public static class Images extends ContentProvider {
        /**
         * The media store refuses new images, as without the storage permission.
         */
        static boolean refuseInserts;

        /**
         * Reports the provider as loaded; there is no state to build.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers every query with a single row holding one value, so the cursor only fits a
         * single-column projection.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The authority alone decides the kind of image; the path and the selection are
            // ignored.
            boolean document = uri.getAuthority().equals("docs.test");
            // A document URI always yields a DISPLAY_NAME column whatever was asked for; other
            // URIs echo the requested projection.
            MatrixCursor cursor = new MatrixCursor(document ? new String[]{OpenableColumns.DISPLAY_NAME} : projection);
            // A gallery or media query for "_data" gets "/sdcard/DCIM/shirt.png", while every
            // other case gets "shirt.png"; a DOCUMENT query therefore never yields a path, only a
            // name.
            cursor.addRow(new Object[]{!document && projection[0].equals("_data") ? "/sdcard/DCIM/shirt.png" : "shirt.png"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is typed image/png, the type the offer test expects in the file part's
            // header.
            return "image/png";
        }

        /**
         * Returning null models a media store that refuses the new row; otherwise the camera photo
         * is written to CAMERA_PHOTO.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return refuseInserts ? null : CAMERA_PHOTO;
        }

        /**
         * Nothing is stored, so no rows are ever removed.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        /**
         * Nothing is stored, so no rows are ever changed.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Resets the flag, because it is static and would otherwise leak from
        // aCameraPhotoTheMediaStoreRefusesIsNotSent into later tests.
        Images.refuseInserts = false;
        Robolectric.setupContentProvider(Images.class, "gallery.test");
        Robolectric.setupContentProvider(Images.class, "docs.test");
        // "media" is the MediaStore authority, so the camera flow's insert lands in Images too.
        Robolectric.setupContentProvider(Images.class, "media");
        ShadowContentResolver images = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        images.registerInputStreamSupplier(PHOTO, () -> new ByteArrayInputStream("PNG-BYTES".getBytes()));
        images.registerInputStreamSupplier(DOCUMENT, () -> new ByteArrayInputStream("PNG-BYTES".getBytes()));
        images.registerOutputStream(CAMERA_PHOTO, new ByteArrayOutputStream());
        // Whatever is written to the output stream, reads of CAMERA_PHOTO always return
        // "JPEG-BYTES".
        images.registerInputStreamSupplier(CAMERA_PHOTO, () -> new ByteArrayInputStream("JPEG-BYTES".getBytes()));
        // The "u42" set here is the userId part that the upload tests check.
        SharedPreferencesManager.setUserID(RuntimeEnvironment.getApplication(), "u42");
        // Grants both permissions up front, so the photo and gallery flows run as if the user had
        // already allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /**
     * setText replaces any earlier text, so calling it twice leaves only the last value.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * @return the value of a text part of a multipart body
     */
    private static String part(String body, String name) {
        // Finds the part header that names the field, then the blank line that ends its headers;
        // the value starts 4 characters later and runs up to the next "\r\n--" boundary. For
        // example, name="lat" ... \r\n\r\n48.85\r\n--b gives "48.85". The closing quote keeps
        // "lat" from matching a longer name. A name that is absent yields -1, so the search starts
        // at the body's beginning.
        int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"" + name + "\"")) + 4;
        return body.substring(start, body.indexOf("\r\n--", start));
    }

    /**
     * Picks the photo in the gallery through the dialog that asks where it comes from.
     */
    private static void pickPhoto(Activity activity, Uri photo) {
        // Besides choosing the photo, this checks that the icon opens the source dialog with the
        // expected title.
        activity.findViewById(R.id.pick_photo_icon).performClick();
        Dialog source = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.upload_offer_from),
                ((TextView) source.findViewById(R.id.dialog_title)).getText().toString());
        source.findViewById(R.id.choice_gallery).performClick();
        // The gallery pick must start as a chooser for a result.
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // receiveResult needs the exact intent that was started so Robolectric can find its
        // request code; the chosen URI travels back as the result's data.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /**
     * Takes the photo with the camera through the same dialog.
     */
    private static void takePhoto(Activity activity) {
        activity.findViewById(R.id.pick_photo_icon).performClick();
        // Takes the camera choice of the same source dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 4x4 bitmap under the "data" extra stands in for the thumbnail a camera returns. The
        // item test still expects the uploaded bytes to be "JPEG-BYTES", which are read back from
        // CAMERA_PHOTO.
        Bitmap thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
    }

    /**
     * Quantity "2" and price "12.5" are typed as text; the tests expect them verbatim in the body.
     */
    private static void describeItem(Activity activity) {
        type(activity, R.id.et_itemName, "Red scarf");
        type(activity, R.id.et_item_details, "Wool, as new");
        type(activity, R.id.item_quntity, "2");
        type(activity, R.id.item_price, "12.5");
    }

    /**
     * Picks the place on the map screen the activity opens, as the map's click would.
     */
    private static void pickPlace(Activity activity, int field) {
        // Robolectric does not launch the activity that is started, so the map screen is built
        // separately.
        activity.findViewById(field).performClick();
        ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MapsActivity.class.getName(), map.intent.getComponent().getClassName());
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // Calls onMapClick directly, as MapsActivityTest does; its result code and intent are then
        // copied back into the caller.
        maps.onMapClick(new LatLng(48.85, 2.35));
        shadowOf(activity).receiveResult(map.intent, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
    }

    /**
     * The response is queued before any click, so it is waiting when the upload's request arrives.
     */
    @Test
    public void anOfferIsUploadedWithAGalleryPhotoAndAPlaceFromTheMap() {
        rule.server.enqueue(json("{\"codeStatus\":200,\"message\":\"Offer uploaded\"}"));
        UploadOfferActivity activity = Robolectric.buildActivity(UploadOfferActivity.class).setup().get();

        pickPhoto(activity, PHOTO);
        pickPlace(activity, R.id.et_shop_location);
        // The picked coordinates are shown as "lat, lng", taken from the map result.
        assertEquals("48.85, 2.35", ((EditText) activity.findViewById(R.id.et_shop_location)).getText().toString());
        type(activity, R.id.et_shopName, "Blue Shop");
        type(activity, R.id.et_offer_details, "20% off shirts");

        activity.findViewById(R.id.submit_offer).performClick();

        String body = take(rule.server).getBody().readUtf8();
        assertEquals("48.85", part(body, "lat"));
        assertEquals("2.35", part(body, "lng"));
        assertEquals("Blue Shop", part(body, "shopName"));
        assertEquals("20% off shirts", part(body, "offerName"));
        // The category is never typed, so "Men" is the form's starting value.
        assertEquals("Men", part(body, "generalCategory"));
        assertEquals("u42", part(body, "userId"));
        // Checks the file part's header, its file name and type, before part() reads the bytes
        // that follow it.
        assertTrue(body.contains("name=\"offerImage\"; filename=\"shirt.png\"\r\nContent-Type: image/png"));
        assertEquals("PNG-BYTES", part(body, "offerImage"));
        // The toast is checked only once the activity is finishing, after the response has been
        // handled.
        await(activity::isFinishing);
        assertEquals(activity.getString(R.string.offer_uploaded_suceffly), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anItemToSellIsUploadedWithACameraPhotoQuantityAndPrice() {
        rule.server.enqueue(json("{\"codeStatus\":200,\"message\":\"Item uploaded\"}"));
        UploadItemToSellActivity activity = Robolectric.buildActivity(UploadItemToSellActivity.class).setup().get();
        // A camera photo has no "_data" path to look up; its bytes come from the media store row.
        takePhoto(activity);
        pickPlace(activity, R.id.et_seller_location);
        describeItem(activity);

        activity.findViewById(R.id.submit_item_to_sell).performClick();

        String body = take(rule.server).getBody().readUtf8();
        assertEquals("48.85", part(body, "lat"));
        assertEquals("2.35", part(body, "lng"));
        assertEquals("Red scarf", part(body, "itemName"));
        assertEquals("Wool, as new", part(body, "itemDesc"));
        assertEquals("2", part(body, "quantity"));
        assertEquals("12.5", part(body, "price"));
        assertEquals("u42", part(body, "userId"));
        assertEquals("JPEG-BYTES", part(body, "itemImage"));
        await(activity::isFinishing);
    }

    /**
     * DOCUMENT offers only a display name. No place is chosen, so in each form the submission
     * stops at the location check, and that error lands on the address field, not on anything
     * about the photo. No response is queued, because no request is expected.
     */
    @Test
    public void aPhotoWithoutAFilePathIsTakenByBothForms() {
        UploadOfferActivity offer = Robolectric.buildActivity(UploadOfferActivity.class).setup().get();
        pickPhoto(offer, DOCUMENT);
        offer.findViewById(R.id.submit_offer).performClick();
        assertEquals(offer.getString(R.string.unable_to_get_Location),
                ((TextInputLayout) offer.findViewById(R.id.validate_shop_address)).getError().toString());

        UploadItemToSellActivity item = Robolectric.buildActivity(UploadItemToSellActivity.class).setup().get();
        pickPhoto(item, DOCUMENT);
        item.findViewById(R.id.submit_item_to_sell).performClick();
        assertEquals(item.getString(R.string.unable_to_get_Location),
                ((TextInputLayout) item.findViewById(R.id.validate_seller_address)).getError().toString());
    }

    @Test
    public void aCameraPhotoTheMediaStoreRefusesIsNotSent() {
        UploadItemToSellActivity activity = Robolectric.buildActivity(UploadItemToSellActivity.class).setup().get();
        // Set after the activity is built but before the photo is taken, so the camera flow's
        // insert returns null.
        Images.refuseInserts = true;
        takePhoto(activity);
        pickPlace(activity, R.id.et_seller_location);
        describeItem(activity);

        activity.findViewById(R.id.submit_item_to_sell).performClick();

        // The only evidence checked is the progress bar staying GONE, meaning no upload was shown
        // as running.
        assertEquals(View.GONE, activity.findViewById(R.id.upload_item_to_sell_app_progress_bar).getVisibility());
    }

    @Test
    public void thePlacePickedOnTheMapOutlivesARotation() {
        rule.server.enqueue(json("{\"codeStatus\":200,\"message\":\"Item uploaded\"}"));
        // The controller is kept so the same activity can be recreated later.
        ActivityController<UploadItemToSellActivity> controller = Robolectric.buildActivity(UploadItemToSellActivity.class).setup();
        pickPlace(controller.get(), R.id.et_seller_location);

        // recreate() runs the destroy-and-create cycle of a configuration change. Only the place
        // is picked before it, so lat and lng in the body can only come from saved state.
        UploadItemToSellActivity activity = controller.recreate().get();
        pickPhoto(activity, PHOTO);
        describeItem(activity);
        activity.findViewById(R.id.submit_item_to_sell).performClick();

        String body = take(rule.server).getBody().readUtf8();
        assertEquals("48.85", part(body, "lat"));
        assertEquals("2.35", part(body, "lng"));
        await(activity::isFinishing);
    }
}
