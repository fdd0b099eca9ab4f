/*
 * Covers signing up on RegisterActivity: filling the form, the order of the client-side validation
 * messages, phone and document masks for each country, and server refusals. It also covers Google
 * sign-up, photo picking and cropping, and the Spanish terms block. Photos come from the nested
 * Gallery provider, registered under the media store authority before each test, or from a camera
 * file the app names. Every photo then goes through CropImageActivity, which the test runs by hand
 * before feeding its result back. started drains the queue of started activities until one
 * matches, so the intents it skips are gone for later calls. The helpers share the activity field,
 * which openRegistration or the social test sets first.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.br.viabee.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import library.utils.SessionPrefs;
import standin.AppServer;

/** J6: registering a new account from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends StandInTest {

    /**
     * Set by openRegistration or by the social test; every helper reads it, so it must be set
     * first.
     */
    private Activity activity;

    @Before
    public void grantPhotoPermissions() {
        // Granting these up front makes the photo buttons start their intents rather than ask for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS);
        // Gallery.files is static, so it is cleared to start each test's URI ids at 1; the
        // provider is then registered again.
        Gallery.files.clear();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    @Test
    public void registersNewAccount() throws Exception {
        openRegistration();
        fillForm("bia@example.com", "11987654321");
        // These address fields were filled by the zip code lookup in fillContact, not typed.
        assertEquals(Arrays.asList("Praça da Sé", "Sé", "São Paulo", "SP", "Brasil"), Arrays.asList(text(R.id.etAddress),
                text(R.id.etNeighborhood), text(R.id.etCity), text(R.id.etState), text(R.id.etCountry)));
        ImageView photo = activity.findViewById(R.id.ivChooseProPic);
        // A resource id of -1 means the drawable was not loaded from a resource, so it is the
        // cropped bitmap, not the placeholder.
        assertEquals("the cropped photo is shown", -1, shadowOf(photo.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.tvterms).performClick();
        assertEquals("Terms of use", started(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(MenuDescActivity.class.getName())).getStringExtra("title"));

        activity.findViewById(R.id.btnNext).performClick();
        // The referral step's button appears only after the server has accepted the registration.
        idleUntil(() -> activity.findViewById(R.id.btnRefSubmit) != null);
        Map<String, String> sent = server.lastReceived("/user/register").params;
        // The chosen country code +55 is put in front of the typed digits.
        assertEquals("+5511987654321", sent.get("phone"));
        assertEquals("52998224725", sent.get("document"));
        assertEquals("manual", sent.get("login_by"));
        AppServer.Account account = server.app.account("bia@example.com");
        assertFalse("the cropped photo is uploaded", account.picture.isEmpty());
        try (InputStream in = new URL(account.picture).openStream()) {
            // Worked through: the 1440x1920 source turned a quarter becomes 1920x1440, and scaling
            // the height to 480 gives 640x480.
            assertEquals("scaled to about 480 px and turned as its EXIF says", "640x480", size(in));
        }
        // The success message is shown in an AlertDialog, so every dialog shown is searched for
        // it.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && activity.getString(R.string.toast_register_success).equals(shadowOf((AlertDialog) d).getMessage())));
        assertEquals(String.valueOf(account.id), new SessionPrefs(activity).getUserId());
        assertEquals(activity.getString(R.string.text_referral_code), text(R.id.tvTitle));
    }

    @Test
    public void validationMessagesComeInOrder() throws Exception {
        openRegistration();
        check(R.string.text_pro_pic, () -> { });
        check(R.string.text_enter_name, this::photoFromCamera);
        // The camera photo went through Gallery.insert, so it is the last file in the list. The
        // 480x640 source turned a quarter gives 640x480 with no scaling.
        try (InputStream in = new FileInputStream(Gallery.files.get(Gallery.files.size() - 1))) {
            assertEquals("the camera photo is turned as its EXIF says", "640x480", size(in));
        }
        check(R.string.text_enter_lname, () -> type(R.id.etFName, "Bia"));
        check(R.string.text_enter_gender, () -> type(R.id.etLName, "Lima"));
        check(R.string.text_enter_email, () -> ((RadioButton) activity.findViewById(R.id.rbGenderFemale)).setChecked(true));
        check(R.string.text_enter_valid_email, () -> type(R.id.etEmail, "bia@"));
        check(R.string.text_enter_valid_document, () -> type(R.id.etEmail, "example.com"));
        check(R.string.text_enter_password, () -> type(R.id.etDocument, "52998224725"));
        // "abc" is too short; appending "def" makes "abcdef", which passes the password check.
        check(R.string.text_enter_password_valid, () -> type(R.id.etPassword, "abc"));
        check(R.string.text_enter_number, () -> type(R.id.etPassword, "def"));
        // "41555501" is refused as too short; one more digit then passes.
        check(R.string.text_enter_number_limit, () -> type(R.id.etNumber, "41555501"));
        check(R.string.text_zipcode_required, () -> type(R.id.etNumber, "3"));
        // The zip code fills the address, which is then cleared so each address field's message
        // can be reached in turn.
        type(R.id.etZipCode, "01001000");
        idleUntil(() -> !text(R.id.etCountry).isEmpty());
        for (int id : new int[]{R.id.etAddress, R.id.etNeighborhood, R.id.etState, R.id.etCity, R.id.etCountry}) {
            ((EditText) activity.findViewById(id)).setText("");
        }
        // Nothing is typed for this check, because clearing the fields already produced the first
        // address message.
        check(R.string.text_address_required, () -> { });
        check(R.string.text_neighborhood_required, () -> type(R.id.etAddress, "Rua A"));
        check(R.string.text_address_number_required, () -> type(R.id.etNeighborhood, "Centro"));
        check(R.string.text_state_required, () -> type(R.id.etAddNumber, "10"));
        check(R.string.text_city_required, () -> type(R.id.etState, "SP"));
        check(R.string.text_country_required, () -> type(R.id.etCity, "Santos"));
        check(R.string.error_empty_terms, () -> type(R.id.etCountry, "Brasil"));
    }

    @Test
    public void phoneAndDocumentMasks() {
        openRegistration();
        // The country code starts at +1, so the first number is masked in that country's format.
        assertEquals("+1", text(R.id.spCCode));
        type(R.id.etNumber, "4155550132");
        assertEquals("(415) 555-0132", text(R.id.etNumber));
        pickCountry("+55 Brazil");
        // Choosing another country clears the number typed for the old one.
        assertEquals("", text(R.id.etNumber));
        type(R.id.etNumber, "1134567890");
        assertEquals("(11) 3456-7890", text(R.id.etNumber));
        type(R.id.etNumber, "1");
        // An eleventh digit changes the Brazilian mask from a 4-digit to a 5-digit prefix.
        assertEquals("(11) 34567-8901", text(R.id.etNumber));
        pickCountry("+54 Argentina");
        type(R.id.etNumber, "34112345678");
        assertEquals("(341) 1234-5678", text(R.id.etNumber));
        pickCountry("+351 Portugal");
        type(R.id.etNumber, "9123456789012");
        // Thirteen digits were typed and twelve are kept, with no mask, for this country.
        assertEquals("912345678901", text(R.id.etNumber));
        type(R.id.etDocument, "52998224725");
        assertEquals("529.982.247-25", text(R.id.etDocument));
    }

    @Test
    public void serverErrorsShowTheirMessages() {
        // The existing account holds both the email and the phone used below, so both duplicate
        // refusals can be reached.
        server.app.addUser("ana@example.com", "secret1", "Ana", "Souza").phone = "+5511912340000";
        openRegistration();
        fillForm("ana@example.com", "11912340000");
        // The first refusal is about the email; changing only the email then brings up the phone
        // refusal.
        assertEquals("This e-mail is already registered.", submit());
        ((EditText) activity.findViewById(R.id.etEmail)).setText("rita@example.com");
        assertEquals(activity.getString(R.string.number_already_registered), submit());
        pickCountry("+1 United States");
        // Nine digits for +1 is one short, so the server calls the number invalid.
        type(R.id.etNumber, "415555013");
        assertEquals(activity.getString(R.string.number_invalid), submit());
        // None of the three refused submissions created the account.
        assertNull(server.app.account("rita@example.com"));
    }

    @Test
    public void socialSignUpSendsTheSocialIdInsteadOfAPassword() {
        // Sets the Google identity the sign-up reads; the finally block clears it so other tests
        // start without it.
        com.google.android.gms.plus.Plus.setIdentity(new com.google.android.gms.plus.model.people.Person("g-77", "Gil", "Neves",
                "http://127.0.0.1:8089/pictures/0"), "gil@example.com");
        try {
            activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            idleUntil(() -> activity.findViewById(R.id.btnGplus) != null);
            activity.findViewById(R.id.btnGplus).performClick();
            idleUntil(() -> activity.findViewById(R.id.btnNext) != null && "gil@example.com".equals(text(R.id.etEmail)));
            // Social sign-up hides the password field, since the social id takes its place.
            assertFalse(activity.findViewById(R.id.etPassword).isShown());
            ImageView photo = activity.findViewById(R.id.ivChooseProPic);
            // The Google picture loads asynchronously; a drawable not made from a resource means
            // it has arrived.
            idleUntil(() -> photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() == -1);
            ((RadioButton) activity.findViewById(R.id.rbGenderMale)).setChecked(true);
            fillContact("11955554444");
            activity.findViewById(R.id.btnNext).performClick();
            idleUntil(() -> activity.findViewById(R.id.btnRefSubmit) != null);
            Map<String, String> sent = server.lastReceived("/user/register").params;
            assertEquals("google", sent.get("login_by"));
            assertEquals("g-77", sent.get("social_unique_id"));
            assertNull(sent.get("password"));
            assertFalse("the Google picture is uploaded", server.app.account("gil@example.com").picture.isEmpty());
        } finally {
            com.google.android.gms.plus.Plus.setIdentity(null, null);
        }
    }

    /** A picture the cropper cannot read gives its error as a toast; the Spanish terms block has working links. */
    @Test
    public void cropErrorAndSpanishTermsLinks() {
        // The Spanish locale is set before the screen is built, so the screen shows its second
        // terms block; the finally block restores the old locale.
        Locale english = Locale.getDefault();
        Locale.setDefault(new Locale("es"));
        try {
            openRegistration();
            activity.findViewById(R.id.tvterms2).performClick();
            assertEquals("Terms of use", started(i -> i.getComponent() != null
                    && i.getComponent().getClassName().equals(MenuDescActivity.class.getName())).getStringExtra("title"));
            activity.findViewById(R.id.tvreadandaccept2).performClick();
            assertTrue(((CheckBox) activity.findViewById(R.id.ckbterms2)).isChecked());
        } finally {
            Locale.setDefault(english);
        }
        // The photo is made after the locale is restored, but the activity keeps its Spanish
        // layout.
        File file = turnedPhoto(640, 480);
        activity.findViewById(R.id.btnPhotoFromGalary).performClick();
        Intent pick = started(i -> Intent.ACTION_PICK.equals(i.getAction()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.add(file)));
        // Clearing the list after handing out the URI leaves it pointing at no file, so the
        // cropper cannot read it.
        Gallery.files.clear();
        int toasts = ShadowToast.shownToastCount();
        crop();
        // Exactly one new toast means the cropper's failure was reported once.
        assertEquals("the cropper's error is shown", toasts + 1, ShadowToast.shownToastCount());
    }

    /** The sign-in screen, then "not registered". */
    private void openRegistration() {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The sign-in screen builds its views asynchronously, so the test waits for the button
        // before pressing it.
        idleUntil(() -> activity.findViewById(R.id.btnNotRegistered) != null);
        activity.findViewById(R.id.btnNotRegistered).performClick();
        idleUntil(() -> activity.findViewById(R.id.btnNext) != null);
    }

    private void fillForm(String email, String phone) {
        // The photo comes first because the photo rule is the first one checked.
        photoFromGallery();
        type(R.id.etFName, "Bia");
        type(R.id.etLName, "Lima");
        ((RadioButton) activity.findViewById(R.id.rbGenderFemale)).setChecked(true);
        type(R.id.etEmail, email);
        type(R.id.etPassword, "secret9");
        fillContact(phone);
    }

    /** Country code, phone and document, the address from its zip code, and the terms accepted. */
    private void fillContact(String phone) {
        pickCountry("+55 Brazil");
        type(R.id.etNumber, phone);
        type(R.id.etDocument, "52998224725");
        type(R.id.etZipCode, "01001000");
        // The wait lets the zip code lookup finish filling the address before the rest of the form
        // is typed.
        idleUntil(() -> !text(R.id.etCity).isEmpty());
        type(R.id.etAddNumber, "10");
        // Tapping the accept text ticks the terms box, the last rule checked before submitting.
        activity.findViewById(R.id.tvreadandaccept).performClick();
    }

    private void check(int message, Runnable input) {
        input.run();
        activity.findViewById(R.id.btnNext).performClick();
        // Only the latest toast is compared, so a message shown earlier cannot pass the check.
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Next, then the message shown once the server has answered. */
    private String submit() {
        activity.findViewById(R.id.btnNext).performClick();
        // The progress dialog is captured right after the press; once it closes, the reply has
        // been handled and its toast shown.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    private void pickCountry(String entry) {
        activity.findViewById(R.id.spCCode).performClick();
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The item is found by its label; a label that is not listed gives an index of -1.
        list.clickOnItem(Arrays.asList(list.getItems()).indexOf(entry));
    }

    /** Types the characters one by one at the end of the field. */
    private void type(int id, String characters) {
        EditText field = activity.findViewById(id);
        for (char c : characters.toCharArray()) {
            // Appending one character at a time lets the field's text watchers, such as the masks,
            // react to each keystroke as they would to typing.
            field.append(String.valueOf(c));
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next activity started that matches, once it is started. */
    private Intent started(Predicate<Intent> which) {
        // A one-element array carries the match out of the lambda.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Each call takes an intent off the queue, so intents that don't match are dropped for
            // good.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (which.test(next)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A photo in the gallery (the device's media store), picked and cropped. */
    private void photoFromGallery() {
        File file = turnedPhoto(1440, 1920);
        Uri picked = Gallery.add(file);
        activity.findViewById(R.id.btnPhotoFromGalary).performClick();
        Intent pick = started(i -> Intent.ACTION_PICK.equals(i.getAction()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        crop();
    }

    /** A photo taken with the camera into the file the app names, then cropped. */
    private void photoFromCamera() {
        activity.findViewById(R.id.btnClickPhoto).performClick();
        Intent capture = started(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        // The output URI is one the app got from Gallery.insert, so the bytes land in the
        // provider's media file.
        try (OutputStream out = activity.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(turnedPhoto(480, 640).toPath()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The camera returns no data intent; the app reads the file it named.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        crop();
    }

    private void crop() {
        Intent crop = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(CropImageActivity.class.getName()));
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper's result code and intent are handed back as if it had finished by itself.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** A JPEG photo whose EXIF says to show it a quarter turn clockwise. */
    private File turnedPhoto(int width, int height) {
        // Every call writes the same cache file, so a later photo overwrites an earlier one still
        // listed in Gallery.
        File file = new File(activity.getCacheDir(), "photo.jpg");
        try {
            try (OutputStream out = new FileOutputStream(file)) {
                // A blank bitmap of the requested size, saved as a JPEG at quality 90.
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ExifInterface exif = new ExifInterface(file.getPath());
            // The orientation tag is written into the saved JPEG, so decoders that honour EXIF
            // turn it.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    private static String size(InputStream in) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the size is read and no bitmap is made.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, bounds);
        return bounds.outWidth + "x" + bounds.outHeight;
    }

    /** The device's media store: images kept as files, with their path in the DATA column. */
    public static class Gallery extends ContentProvider {

        /**
         * A static list shared across the provider and the tests; a URI's id is the file's
         * position plus one.
         */
        static final List<File> files = new ArrayList<>();

        static Uri add(File file) {
            files.add(file);
            // The id is the list size after adding, so the first file gets id 1.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
        }

        private static File file(Uri uri) {
            // Reverses add: id 1 maps to index 0. An id with no file fails with an index error.
            return files.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // New media goes to a file named after the count before adding, e.g. "media-0.jpg" for
            // an empty list.
            return add(new File(getContext().getCacheDir(), "media-" + files.size() + ".jpg"));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        /** Images are read as streams: Robolectric's image decoder reads no file descriptors. */
        @Override
        public AssetFileDescriptor openTypedAssetFile(Uri uri, String filter, Bundle options) throws FileNotFoundException {
            // Refusing image requests here makes readers fall back to opening the file; other
            // types get the default handling.
            if (filter.equals("image/*")) {
                throw new FileNotFoundException();
            }
            return super.openTypedAssetFile(uri, filter, options);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            // One DATA row with the file's path is returned, whatever projection or selection is
            // asked for.
            cursor.addRow(new Object[]{file(uri).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row updated without storing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever deleted, so files stay in the list.
            return 0;
        }
    }
}
