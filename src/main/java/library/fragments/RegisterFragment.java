/*
 * Runs a sign-up screen that collects name, gender, email, document, phone, address and a profile
 * photo, checks them in validateInput and posts them through GeocodeRequest; the reply comes back
 * to onApiResponse with event code 1. Camera (request 113) or gallery (112) photos are rotated by
 * their EXIF orientation, saved to MediaStore and cropped, and the crop result sets the shared
 * imagePath field. Facebook or Google sign-in fills the fields, sets loginType and socialId, and
 * hides the password. A complete zip code starts an address lookup that returns with event code
 * 82.
 */
package library.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.androidquery.callback.ImageOptions;
import com.br.viabee.R;
import com.facebook.login.LoginResult;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.common.api.Scope;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import library.RegisterActivity;
import library.helpers.Address;
import library.helpers.Mask;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.network.GeocodeRequest;
import library.utils.ApiUrls;
import library.utils.AppConstants;
import library.utils.DialogHelper;
import library.utils.LocationHelper;
import library.utils.MenuDescLoader;
import library.utils.SessionPrefs;

import org.json.JSONObject;

/**
 * Callbacks from the Google client, the Facebook SDK, Volley and view clicks all land on this one
 * instance. The lifecycle order matters: onCreate sets session and countryName, onCreateView binds
 * the views and reads session, and onActivityCreated then fills the country code and prefill data
 * into those views.
 */
public class RegisterFragment extends BaseRegisterFragment
	implements ComponentCallbacks2, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
    com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {
  /**
   * Digits from the previous zip watcher pass. A growing digit count means the user typed, which
   * adds the mask's literals; a shrinking count means a delete, which drops them.
   */
  String lastZipDigits = "";
  /**
   * Zip code mask: each '#' takes one digit and the other characters are inserted literally, so 8
   * digits fill the mask as "12.345-678".
   */
  String mask = "##.###-###";
  /**
   * Request parameters for the last outgoing call; registration and zip lookup each replace it
   * with a fresh map, and onTrimMemory may null it.
   */
  private HashMap<String, String> params;
  private Bitmap cameraBitmap;
  private Bitmap photoBitmap;
  /**
   * Stays null when no last location was found, and the registration then sends the text "null",
   * because "" + null yields that string.
   */
  Double latitude;
  Double longitude;
  ArrayList<String> countryCodes;
  private String countryName;
  Location lastLocation;
  //TextWatcher mask for the phone number field
  private TextWatcher phoneNumberWatcher;
  //TextWatcher mask for documentField
  private TextWatcher documentFieldWatcher;
  /**
   * Set just before the zip watcher calls setText on its own field; the nested onTextChanged that
   * setText triggers sees it, records the digits, clears it and returns without reformatting.
   */
  boolean autoFormating;
  public SessionPrefs session;
  private TextView tvPassword, countryCodeView;
  /**
   * Output uri handed to the camera in takePhoto; the 113 branch reads it from this field, not
   * from the result intent.
   */
  private Uri mImageCaptureUri = null;
  /**
   * Picture sent with the registration: set from crop results, or from the cached social image in
   * validateInput. A null value blocks manual sign-up.
   */
  private String imagePath = null;
  /**
   * loginType is "manual", "facebook" or "google" and picks the submit path; imageURLSocial and
   * socialId are filled only by the social sign-in paths.
   */
  private String loginType = "manual", imageURLSocial, socialId;
  // For Google
  private com.google.android.gms.common.api.GoogleApiClient mGoogleApiClient;
  /**
   * True while a Google resolution activity is open, so that onConnectionFailed does not store a
   * new result or launch a second resolution.
   */
  private boolean mIntentInProgress;
  /**
   * Set by the Google button; only when it is set does onConnectionFailed start the resolution.
   * Automatic reconnects only record the failure.
   */
  private boolean mSignInClicked;
  /**
   * Last failure from the Google client, stored by onConnectionFailed; startGoogleResolution reads
   * it and needs it to be non-null.
   */
  private com.google.android.gms.common.ConnectionResult mConnectionResult;
  private EditText etEmail, etFName, etLName, etNumber, etPassword, etDocument;
  private CheckBox ckbterms;
  private RadioButton rbGenderMael, rbGenderFemale;
  private ImageView chooseProPic, ivPassword;
  private ImageButton btnGplus, btnRegisterFb;
  ImageButton btnClickPhoto, btnPhotoFromGalary;
  private EditText etZipCode, etAddress, etNeighborhood, etAddressNumber, etAddressComplement, etState, etCity, etCountry;
  /**
   * Created in onActivityCreated; onApiResponse uses it to parse and store the registration reply,
   * so that reply must not arrive before the view is created.
   */
  private ApiClient localDb;

  /**
   * Takes an EXIF orientation value (1 to 8) and returns a bitmap drawn upright, or null if out of
   * memory. Value 1 returns the same object; every other case that builds a new bitmap recycles
   * the source, so callers must use only the returned bitmap.
   */
  public static Bitmap rotateBitmap(Bitmap srcBitmap, int orientation) {
    Matrix matrix = new Matrix();
    switch (orientation) {
      case 1:
        //No need to rotate
        return srcBitmap;
      case 2:
        //Flip photo horizontally
        matrix.setScale(-1, 1);
        break;
      case 3:
        //Rotate photo 180 degrees
        matrix.setRotate(180);
        break;
      case 4:
        //Rotate photo 180 degrees; flip horizontally
        matrix.setRotate(180);
        matrix.postScale(-1, 1);
        break;
      case 5:
        //Rotate 90 degrees; flip horizontally
        matrix.setRotate(90);
        matrix.postScale(-1, 1);
        break;
      case 6:
        // Rotate photo 90 degrees
        matrix.setRotate(90);
        break;
      case 7:
        //Rotate photo 270 degrees; flip horizontally
        matrix.setRotate(-90);
        matrix.postScale(-1, 1);
        break;
      case 8:
        //Rotate photo 270 degrees
        matrix.setRotate(-90);
        break;
      // Callers pass 0 when there is no EXIF tag. Here a landscape bitmap is turned 90 degrees, a
      // portrait one 270 degrees on SDK 23 or 90 on SDK 26, and otherwise it is returned
      // unchanged.
      default:
        if (srcBitmap.getWidth() > srcBitmap.getHeight()) {
          matrix.setRotate(90);
        } else if (Build.VERSION.SDK_INT == 23) {
          matrix.setRotate(270);
        } else if (Build.VERSION.SDK_INT == 26) {
          matrix.setRotate(90);
        } else {
          return srcBitmap;
        }
    }
    Bitmap rotatedBitmap;
    try {
      rotatedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
      // The source is recycled only after the copy succeeds, so on OutOfMemoryError it stays
      // valid, but the caller gets null.
      srcBitmap.recycle();
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      return null;
    }
    return rotatedBitmap;
  }

  /**
   * Resolves a uri to the first row's DATA column, or to column 0 when DATA is absent. A null
   * cursor falls back to the uri's own path. saveImageFromUri prepends the files-dir path to the
   * result.
   */
  private String getPathFromUri(Uri contentUri) {
    Cursor cursor = activity.getContentResolver()
        .query(contentUri, null, null, null, null);
    if (cursor == null) {
      // no provider row, fall back to the uri's own path
      return contentUri.getPath();
    } else {
      // Only the first row is read; the uris passed here point at a single image.
      cursor.moveToFirst();
      String path;
      int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
      // Some providers lack a DATA column; column 0 is then taken as the path, whatever that
      // column holds.
      if (idx == -1) {
        idx = 0;
      }
      path = cursor.getString(idx);
      cursor.close();
      return path;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The header becomes a close icon whose clicks come back to onClick as btnActionMenu, which
    // pops the back stack.
    activity.setActionBarTitle(getResources().getString(R.string.text_register));

    activity.setActionMenuIcon(R.drawable.close_payment);
    activity.menuButton.setOnClickListener(this);
    activity.rightActionView.setVisibility(View.GONE);

    View rootView = inflater.inflate(R.layout.register, container, false);
    //btnNext button
    Button btnNext = rootView.findViewById(R.id.btnNext);
    btnGplus =  rootView.findViewById(R.id.btnGplus);
    btnRegisterFb =  rootView.findViewById(R.id.btnRegisterFb);
    tvPassword =  rootView.findViewById(R.id.tvPassword);
    ivPassword =  rootView.findViewById(R.id.ivPassword);
    etEmail =  rootView.findViewById(R.id.etEmail);
    etFName =  rootView.findViewById(R.id.etFName);
    etLName =  rootView.findViewById(R.id.etLName);
    etNumber =  rootView.findViewById(R.id.etNumber);
    etDocument =  rootView.findViewById(R.id.etDocument);
    etPassword =  rootView.findViewById(R.id.etPassword);
    chooseProPic =  rootView.findViewById(R.id.ivChooseProPic);
    countryCodeView =  rootView.findViewById(R.id.spCCode);
    btnClickPhoto =  rootView.findViewById(R.id.btnClickPhoto);
    btnPhotoFromGalary =  rootView.findViewById(R.id.btnPhotoFromGalary);
    ckbterms = rootView.findViewById(R.id.ckbterms);
    rbGenderMael = rootView.findViewById(R.id.rbGenderMale);
    rbGenderFemale = rootView.findViewById(R.id.rbGenderFemale);
    LinearLayout llToRegisterSocial = rootView.findViewById(R.id.llRegisterSocial);
    etZipCode = rootView.findViewById(R.id.etZipCode);
    etAddress = rootView.findViewById(R.id.etAddress);
    etNeighborhood = rootView.findViewById(R.id.etNeighborhood);
    etAddressNumber = rootView.findViewById(R.id.etAddNumber);
    etAddressComplement = rootView.findViewById(R.id.etAddComplement);
    etState = rootView.findViewById(R.id.etState);
    etCity = rootView.findViewById(R.id.etCity);
    etCountry = rootView.findViewById(R.id.etCountry);
    if (getActivity() != null) {
      Typeface tfLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
      rbGenderMael.setTypeface(tfLight);
      rbGenderFemale.setTypeface(tfLight);
    }

    LinearLayout llTerms = rootView.findViewById(R.id.term_es);
    LinearLayout llTermsPt = rootView.findViewById(R.id.term);
    // session is set in onCreate; a value of 0 hides the whole social sign-up row.
    if (session.getSocialLoginEnabled() == 0) {
      llToRegisterSocial.setVisibility(View.GONE);
    } else {
      llToRegisterSocial.setVisibility(View.VISIBLE);
    }
    TextView tvreadandaccept;
    TextView tvterms;
    // Spanish uses a second terms row with its own ids. ckbterms is rebound here so that
    // validateInput and the "read and accept" click act on the checkbox that is visible.
    if (Locale.getDefault().getLanguage().equals("es")) {
      llTerms.setVisibility(View.VISIBLE);
      llTermsPt.setVisibility(View.GONE);
      tvreadandaccept = rootView.findViewById(R.id.tvreadandaccept2);
      tvterms = rootView.findViewById(R.id.tvterms2);
      ckbterms = rootView.findViewById(R.id.ckbterms2);
    } else {
      llTerms.setVisibility(View.GONE);
      llTermsPt.setVisibility(View.VISIBLE);
      tvreadandaccept = rootView.findViewById(R.id.tvreadandaccept);
      tvterms = rootView.findViewById(R.id.tvterms);
      ckbterms = rootView.findViewById(R.id.ckbterms);
    }
    // The leading space separates the link text from the "read and accept" label beside it.
    tvterms.setText(String.format(" %s", getString(R.string.terms)));
    tvterms.setOnClickListener(this);
    countryCodeView.setOnClickListener(this);
    btnClickPhoto.setOnClickListener(this);
    btnPhotoFromGalary.setOnClickListener(this);
    btnGplus.setOnClickListener(this);
    btnRegisterFb.setOnClickListener(this);
    btnNext.setOnClickListener(this);
    tvreadandaccept.setOnClickListener(this);

    //formating zipcode; the pass triggered by setText looks up the address
    etZipCode.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence chars, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence chars, int start, int before, int count) {
        // Only digits count, so "12.3" becomes "123" and the mask is rebuilt from scratch on every
        // change.
        String str = chars.toString().replaceAll("[^\\d]", "");
        char[] currentMask = mask.toCharArray();
        StringBuilder masked = new StringBuilder();
        int idx = 0;
        if (autoFormating) {
          // Lookup fires only on the nested pass, once all 8 digits are present, and it is given
          // the bare digits, not the masked text.
          if (str.length() > 7) {
            fetchAddressByZip(str);
          }
          lastZipDigits = str;
          autoFormating = false;
          return;
        }
        // Typing "12": with 2 digits against 1 before, '#' takes '1', '#' takes '2', '.' is
        // appended, and the next '#' runs past the digits and breaks, giving "12.". On a delete
        // the literals are skipped, so the field shows bare digits until the next keystroke.
        for (char m : currentMask) {
          if (m != '#' && str.length() > lastZipDigits.length()) {
            masked.append(m);
            continue;
          }
          try {
            masked.append(str.charAt(idx));
            idx++;
          } catch (Exception e) {
            break;
          }
        }
        autoFormating = true;
        // setText re-enters this watcher synchronously, which is why autoFormating is set first;
        // setSelection then moves the cursor to the end.
        etZipCode.setText(masked.toString());
        etZipCode.setSelection(masked.length());
      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });

    // Results reach this callback only if the activity passes its login results to
    // callbackManager.
    com.facebook.login.LoginManager.getInstance().registerCallback(activity.callbackManager, new com.facebook.FacebookCallback<LoginResult>() {

      @Override
      public void onError(com.facebook.FacebookException error) {
        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG)
            .show();
      }

      @Override
      public void onCancel() {
        Toast.makeText(getActivity(), RegisterFragment.this.getString(R.string.toast_facebook_login_failed), Toast.LENGTH_LONG)
            .show();
      }

      @Override
      public void onSuccess(LoginResult loginResult) {
        // The dialog is hidden in handleFacebookLogin's graph callback, whether or not that
        // request succeeds.
        DialogHelper.showProgressDialog(activity, RegisterFragment.this.getString(R.string.text_getting_info_facebook), true,
            null);
        handleFacebookLogin(loginResult);
        loginResult.getAccessToken();
      }
    });
    return rootView;
  }

  /**
   * Asks Facebook for the user's profile with the listed fields. On success it locks both social
   * buttons, fills email and names, keeps the id as socialId and switches to the facebook path.
   */
  private void handleFacebookLogin(LoginResult loginResult) {
    GraphRequest requestmeInfo = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
      @Override
      public void onCompleted(JSONObject object, GraphResponse response) {
        DialogHelper.hideProgressDialog();
        if (response.getError() == null) {
          btnGplus.setEnabled(false);
          btnRegisterFb.setEnabled(false);
          if (object.has("email")) {
            etEmail.setText(object.optString("email"));
          }
          if (object.has("first_name")) {
            etFName.setText(object.optString("first_name"));
          }
          if (object.has("last_name")) {
            etLName.setText(object.optString("last_name"));
          }
          if (object.has("id")) {
            socialId = object.optString("id");
          }
          loginType = "facebook";
          // Hiding the password field is what validateInput checks to skip the password rules and
          // to use the cached social picture.
          tvPassword.setVisibility(View.GONE);
          ivPassword.setVisibility(View.GONE);
          etPassword.setVisibility(View.GONE);

          // The picture url is kept in imageURLSocial so that validateInput can read the cached
          // file, which buildImageOptions lets the loader write to disk.
          if (!TextUtils.isEmpty(object.optString("id"))) {
            imageURLSocial = "https://graph.facebook.com/" + object.optString("id") + "/picture?type=large";
            com.androidquery.AQuery imageLoader = new com.androidquery.AQuery(activity).id(chooseProPic);
            imageLoader.image("https://graph.facebook.com/" + object.optString("id") + "/picture?type=large",
                buildImageOptions());
          } else {
            imageURLSocial = null;
          }
        }
      }
    });
    Bundle permission_param = new Bundle();
    permission_param.putString("fields", "id,name,link,email,first_name,last_name");
    requestmeInfo.setParameters(permission_param);
    requestmeInfo.executeAsync();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request 0 is the code startGoogleResolution launches with; whatever the outcome, the client
    // reconnects, and a success then ends in onConnected.
    if (requestCode == 0) {
      // Google sign-in resolution result
      if (resultCode != Activity.RESULT_OK) {
        mSignInClicked = false;
        DialogHelper.hideProgressDialog();
      }
      mIntentInProgress = false;
      if (!mGoogleApiClient.isConnecting()) {
        mGoogleApiClient.connect();
      }
    }
    // CHOOSE CAMERA IMAGE
    else if (requestCode == 113) {
      //take photo result
      if (mImageCaptureUri != null) {
        // This local shadows the imagePath field; the field is only set later, from the crop
        // result.
        String imagePath = mImageCaptureUri.getPath();
        if (getActivity() != null && imagePath != null && imagePath.length() > 0) {
          try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Calculate inSampleSize
            int imageWidthToScale = 480;
            // options is freshly built and its bounds were never decoded, so outWidth is 0: 0 /
            // 480 + 0.5 truncates to 0, the check below raises it to 1, and the whole image is
            // decoded.
            int width = (int) (options.outWidth / (float) imageWidthToScale + 0.5f);
            if (width == 0) {
              width = 1;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = width;
            // Decode bitmap with inSampleSize set
            if (cameraBitmap != null) {
              cameraBitmap.recycle();
              cameraBitmap = null;
            }
            File imagePathFile = null;
            // From SDK 24 the capture uri is a content uri, so the image is read through the
            // resolver and its file path is rebuilt for the EXIF reader.
            if (Build.VERSION.SDK_INT >= 24) {
              try {
                try (InputStream in = getActivity().getContentResolver().openInputStream(mImageCaptureUri)) {
                  cameraBitmap = BitmapFactory.decodeStream(in, null, options);
                }
                // The provider names the file the camera wrote in external_files (see takePhoto).
                String taskFullPath = Environment.getExternalStorageDirectory() + "/external_files/" + getPathFromUri(mImageCaptureUri);
                File parentFile = new File(taskFullPath);
                imagePathFile = parentFile;
              } catch (Exception e) {
                e.printStackTrace();
              }
            } else {
              cameraBitmap = BitmapFactory.decodeFile(imagePath, options);
              imagePathFile = new File(imagePath);
            }

            int orientation = 0;
            if (imagePathFile != null) {
              // The orientation is read first; the decoded bitmap is then written back over
              // imagePathFile as a quality-100 JPEG before rotating. The rotated copy is then saved
              // to MediaStore, and that entry, not the camera file, is what gets cropped.
              try {
                if (imagePathFile.exists()) {
                  android.support.media.ExifInterface exifReader = new android.support.media.ExifInterface(imagePathFile.getAbsolutePath());
                  orientation = exifReader.getAttributeInt("Orientation", 0);
                }
              } catch (FileNotFoundException e) {
                e.printStackTrace();
              }
              // A failed decode ends the flow silently, with no toast.
              if (cameraBitmap == null) {
                return;
              }
              FileOutputStream fos = new FileOutputStream(imagePathFile);
              cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
              fos.flush();
              fos.close();

              cameraBitmap = rotateBitmap(cameraBitmap, orientation);

              String savedPhotoPath = MediaStore.Images.Media
                  .insertImage(activity.getContentResolver(), cameraBitmap, Calendar
                      .getInstance().getTimeInMillis() + ".jpg", null);
              // A null path from insertImage means the MediaStore insert failed, and no crop
              // starts.
              if (savedPhotoPath != null) {
                startCropActivity(Uri.parse(savedPhotoPath));
              } else {
                DialogHelper.showToast(getResources().getString(R.string.toast_unable_to_selct_image), getActivity());
              }
              
            } else {
              DialogHelper.showToast(getResources().getString(R.string.toast_unable_to_selct_image), getActivity());
            }
          } catch (OutOfMemoryError e) {
            e.printStackTrace();
          } catch (FileNotFoundException e) {
            // FileNotFoundException here comes from opening imagePathFile for writing.
            DialogHelper.showToast(getString(R.string.error_impossible_crop), activity);
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      } else {
        Toast.makeText(activity, getResources().getString(R.string.toast_unable_to_selct_image), Toast.LENGTH_LONG).show();
      }
      // CHOOSE GALLERY IMAGE
    } else if (requestCode == 112) {
      //select photo result
      if (data != null && getActivity() != null) {
        Uri mImageCaptureUri = data.getData();
        try {
          BitmapFactory.Options options = new BitmapFactory.Options();
          // Calculate inSampleSize
          options.inJustDecodeBounds = true;
          String imagePath;
          if (Build.VERSION.SDK_INT >= 24) {
            imagePath = getPathFromUri(mImageCaptureUri);
          } else {
            imagePath = getPathFromUri(mImageCaptureUri);
          }
          BitmapFactory.decodeFile(imagePath, options);
          int imageWidthToScale = 480;
          // outWidth is reused to hold the sample factor: a 1920-pixel-wide image gives 1920 / 480
          // + 0.5 = 4.5, which truncates to 4, so it is decoded about 480 wide.
          options.outWidth = (int) (options.outWidth / (float) imageWidthToScale + 0.5f);
          File imagePathFile = null;
          // Images narrower than 240 pixels round to 0, and a factor of 0 is raised to 1.
          if (options.outWidth == 0) {
            options.outWidth = 1;
          }
          // Decode bitmap with inSampleSize set
          options.inJustDecodeBounds = false;
          options.inSampleSize = options.outWidth;
          if (Build.VERSION.SDK_INT >= 24) {
            if (mImageCaptureUri != null) {
              try (InputStream in = getActivity().getContentResolver().openInputStream(mImageCaptureUri)) {
                photoBitmap = BitmapFactory.decodeStream(in, null, options);
              }
              imagePathFile = new File(imagePath);
            }
          } else {
            photoBitmap = BitmapFactory.decodeFile(imagePath, options);
            imagePathFile = new File(imagePath);
          }
          int orientation = 0;
          try {
            if (imagePathFile != null && imagePathFile.exists()) {
              android.support.media.ExifInterface exifReader = new android.support.media.ExifInterface(imagePathFile.getAbsolutePath());
              orientation = exifReader.getAttributeInt("Orientation", 0);
            }
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          }
          // A failed decode ends the flow silently; a decoded bitmap goes through the same rotate,
          // insert and crop steps as a camera photo.
          if (photoBitmap != null) {
            photoBitmap = rotateBitmap(photoBitmap, orientation);
            String savedPhotoPath = MediaStore.Images.Media
                .insertImage(activity.getContentResolver(), photoBitmap, Calendar
                    .getInstance().getTimeInMillis() + ".jpg", null);
            if (savedPhotoPath != null) {
              startCropActivity(Uri.parse(savedPhotoPath));
            } else {
              DialogHelper.showToast(getResources().getString(R.string.toast_unable_to_selct_image), getActivity());
            }
            
          }
        } catch (OutOfMemoryError e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else {
        Toast.makeText(activity, getResources().getString(R.string.toast_unable_to_selct_image), Toast.LENGTH_LONG).show();
      }

    } else if (requestCode == 6709) {
      // The result is dropped when the intent is null, whatever resultCode says.
      if (data != null) {
        handleCropResult(resultCode, data);
      }
    }
    // CROP RESULT - THE SAME FOR BOTH - SELECT AND CAPTURE
    else if (requestCode == 203) {
      // Result of the crop started by startCropActivity; on success its uri becomes both imagePath
      // and the preview.
      com.theartofdev.edmodo.cropper.CropImage.ActivityResult result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);
      if (resultCode == Activity.RESULT_OK) {
        Uri resultUri = result.getUri();
        imagePath = getPathFromUri(resultUri);
        chooseProPic.setImageURI(resultUri);
      } else if (resultCode == 204) {
        Toast.makeText(activity, result.getError().getMessage(), Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    DialogHelper.hideProgressDialog();
    mSignInClicked = false;
    btnGplus.setEnabled(false);
    btnRegisterFb.setEnabled(false);
    // A null profile means the account has no Plus profile; the client stays connected, and
    // nothing is filled.
    if (com.google.android.gms.plus.Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
      com.google.android.gms.plus.model.people.Person currentUser = com.google.android.gms.plus.Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
      String email = com.google.android.gms.plus.Plus.AccountApi.getAccountName(mGoogleApiClient);
      String fullName = currentUser.getDisplayName();
      String personPhotoUrl = currentUser.getImage().getUrl();
      socialId = currentUser.getId();
      etPassword.setVisibility(View.GONE);
      tvPassword.setVisibility(View.GONE);
      ivPassword.setVisibility(View.GONE);
      etEmail.setText(email);
      loginType = "google";
      // Only the first two space-separated words are used: "First Middle Last" gives first name
      // "First" and last name "Middle".
      if (fullName.contains(" ")) {
        String[] name = fullName.split(" ");
        etFName.setText(name[0]);
        etLName.setText(name[1]);
      } else {
        etFName.setText(fullName);
      }
      // Some profiles report the literal text "null" as their photo url, so that text is treated
      // as absent too.
      if (!TextUtils.isEmpty(personPhotoUrl) && !personPhotoUrl.equalsIgnoreCase("null")) {
        imageURLSocial = personPhotoUrl;
        com.androidquery.AQuery imageLoader = new com.androidquery.AQuery(activity).id(chooseProPic);
        imageLoader.image(personPhotoUrl, buildImageOptions());
      } else {
        imageURLSocial = null;
      }
    } else {
      Toast.makeText(getActivity(), getString(R.string.text_not_google_plus), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    DialogHelper.showVolleyError(error, getActivity());
    DialogHelper.hideProgressDialog();
  }

  /**
   * Image loader settings for social pictures: 200 pixels wide, cached in memory and on disk, with
   * the default user image on failure. The disk cache is where validateInput finds the file to
   * upload.
   */
  private ImageOptions buildImageOptions() {
    ImageOptions options = new ImageOptions();
    options.targetWidth = 200;
    options.memCache = true;
    options.fallback = R.drawable.default_user;
    options.fileCache = true;
    return options;
  }

  /**
   * Handles results from the second crop library. From SDK 24 the output is copied into app
   * storage by saveImageFromUri, which sets imagePath; below that the path is read straight from
   * the output uri.
   */
  private void handleCropResult(int resultCode, Intent data) {
    RegisterActivity activity = this.activity;
    if (resultCode == Activity.RESULT_OK) {
      if (Build.VERSION.SDK_INT >= 24) {
        final Uri resultUri = com.soundcloud.android.crop.Crop.getOutput(data);
        saveImageFromUri(resultUri);
      } else {
        imagePath = getPathFromUri(com.soundcloud.android.crop.Crop.getOutput(data));
      }
      chooseProPic.setImageURI(com.soundcloud.android.crop.Crop.getOutput(data));
    } else if (resultCode == 404) {
      Toast.makeText(this.activity, com.soundcloud.android.crop.Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  private void startCropActivity(Uri uri) {
    // A null uri shows a crop error toast and starts nothing.
    if (uri != null) {
      com.theartofdev.edmodo.cropper.CropImage.activity(uri).start(activity);
    } else {
      DialogHelper.showToast(getResources().getString(R.string.error_impossible_crop), activity);
    }
  }

  /**
   * Opens ReferralCodeFragment, passing the new user's session token as "token" and their id as
   * "id".
   */
  private void showPhoneVerification(final String userId, final String userToken) {
    ReferralCodeFragment referralCodeFragment = new ReferralCodeFragment();
    Bundle bundle = new Bundle();

    bundle.putString("token", userToken);
    bundle.putString("id", userId);

    referralCodeFragment.setArguments(bundle);
    activity.addFragment(referralCodeFragment, false, AppConstants.fragmentRefferal);
  }

  //bind phone number TextWatcher for the selected country code
  private void updatePhoneMask() {
    // The text is cleared and the old watcher removed before the new one is added, so that at most
    // one mask formats the field and no digits from the old format carry over.
    etNumber.setText("");
    etNumber.removeTextChangedListener(phoneNumberWatcher);

    // The key is the code shown in countryCodeView, for example "+55". Any code without its own
    // case gets a plain 12-digit mask.
    switch (countryCodeView.getText().toString()) {
      case "+1":
        phoneNumberWatcher = Mask.insert("(###) ###-####", etNumber, false, true);
        break;
      case "+55":
        phoneNumberWatcher = Mask.insert("(##) ####?-####", etNumber, true, true);
        break;
      case "+54":
        phoneNumberWatcher = Mask.insert("(###) ####-####", etNumber, false, true);
        break;
      default:
        phoneNumberWatcher = Mask.insert("############", etNumber, false, false);
        break;
    }

    etNumber.addTextChangedListener(phoneNumberWatcher);
  }

  //reset documentField mask
  private void setupDocumentMask() {
    // The field is cleared before the mask changes. validateInput and both submit paths call
    // Mask.unmask to strip its punctuation before checking or sending.
    etDocument.setText("");
    etDocument.removeTextChangedListener(documentFieldWatcher);
    documentFieldWatcher = Mask.insert("###.###.###-##", etDocument, false, false);
    etDocument.addTextChangedListener(documentFieldWatcher);
  }

  private void startGoogleResolution() {
    // Without a resolution the failure is left as is, and the user may tap the button again.
    if (!mConnectionResult.hasResolution()) {
      return;
    }
    try {
      mIntentInProgress = true;
      if (mConnectionResult.getResolution() != null) {
        // Request code 0 routes the result back to the first branch of onActivityResult.
        activity.startIntentSenderForFragment(mConnectionResult.getResolution()
            .getIntentSender(), 0, null, 0, 0, 0, AppConstants.fragmentRegister);
      }
    } catch (IntentSender.SendIntentException e) {
      // If the resolution intent cannot be sent, the flag is cleared and the client reconnects,
      // which can fail again into onConnectionFailed.
      mIntentInProgress = false;
      mGoogleApiClient.connect();
    }
  }

  private void showRegisterSuccessDialog() {
    AlertDialog.Builder alertDialogBuilder;
    if (Build.VERSION.SDK_INT >= 21) {
      alertDialogBuilder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
    } else {
      alertDialogBuilder = new AlertDialog.Builder(getContext());
    }
    alertDialogBuilder.setTitle(null);
    // The button has no action of its own, and clicking it only closes the dialog.
    // showPhoneVerification runs right after show without waiting for it.
    alertDialogBuilder
        .setMessage(getString(R.string.toast_register_success))
        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        });

    // Showing a dialog on a finishing activity would throw, so it is skipped then.
    if (getActivity() != null && !getActivity().isFinishing()) {
      alertDialogBuilder.show();
    }
  }

  private void pickImageFromGallery() {
    if (getContext() != null) {
      // Picking from the gallery needs camera, write and read storage permissions together; if any
      // is missing, the permissions are requested, and the user must tap again once they are
      // granted.
      if (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA)
          == PackageManager.PERMISSION_GRANTED && android.support.v4.app.ActivityCompat
          .checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED && android.support.v4.app.ActivityCompat
          .checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED) {
        if (getActivity() == null || getActivity().isFinishing()) {
          return;
        }
        // The result returns to onActivityResult with request code 112 and the chosen image's uri
        // in getData().
        Intent intentSelectPhoto = new Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity
            .startActivityForFragment(intentSelectPhoto, 112, AppConstants.fragmentRegister);

      } else {
        requestPermissions();
        DialogHelper.showToast(getResources()
            .getString(R.string.please_permission_photo), getActivity());
      }
    }
  }

  private void takePhoto() {
    if (getContext() != null) {
      if (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA)
          == PackageManager.PERMISSION_GRANTED && android.support.v4.app.ActivityCompat
          .checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED && android.support.v4.app.ActivityCompat
          .checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED) {
        File sysImgFile;
        // Create an image file name

        final Calendar cal = Calendar.getInstance();
        // The file name is the current time in milliseconds. From SDK 24 the file goes in the
        // external_files folder that the 113 branch rebuilds the path from; older versions use the
        // storage root.
        if (Build.VERSION.SDK_INT >= 24) {
          sysImgFile = new File(Environment.getExternalStorageDirectory() + "/external_files/",
              cal.getTimeInMillis() + ".jpg");
        } else {
          sysImgFile = new File(Environment
              .getExternalStorageDirectory(), cal
              .getTimeInMillis() + ".jpg");
        }

        // The folder is made before createNewFile below, since that call cannot create missing
        // parent folders.
        File root = new File(Environment.getExternalStorageDirectory(), "external_files");
        if (!root.exists()) {
          root.mkdirs();
        }

        if (!sysImgFile.exists()) {
          try {
            sysImgFile.createNewFile();
          } catch (IOException e) {
            e.printStackTrace();
          }
        } else {
          // An existing file with the same name is replaced by an empty one, so the camera never
          // writes onto old data.
          sysImgFile.delete();
          try {
            sysImgFile.createNewFile();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }

        Intent captureIntent = new Intent(
            MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
          // From SDK 24 a file uri cannot be shared with another app, so a FileProvider content
          // uri with a read grant is passed instead; its authority comes from a string resource
          // and must match the provider's declared authority.
          mImageCaptureUri = FileProvider.getUriForFile(getContext(),
              getString(R.string.app_name_file_user), sysImgFile);
          captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
          mImageCaptureUri = Uri.fromFile(sysImgFile);
        }

        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        activity.startActivityForFragment(captureIntent, 113, AppConstants.fragmentRegister);
      } else {
        requestPermissions();
        DialogHelper.showToast(getResources()
            .getString(R.string.please_permission_photo), getActivity());
      }

    }
  }

  @Override
  public void onConnectionSuspended(int cause) {
    mGoogleApiClient.connect();
  }

  @Override
  public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
    // While a resolution activity is open, later failures are ignored; otherwise the latest one is
    // kept, and it is resolved only if the user asked to sign in.
    if (!mIntentInProgress) {
      mConnectionResult = result;
      if (mSignInClicked) {
        startGoogleResolution();
      }
    }
  }

  /**
   * Both paths fill params and send them through GeocodeRequest with event code 1, whose answer
   * arrives in onApiResponse. The manual path adds the password and stores the chosen gender in
   * the session.
   */
  private void submitRegistration(String loginBy, String socialId) {
    if (loginBy.equalsIgnoreCase("manual")) {
      params = new HashMap<>();
      params.put("url", new ApiUrls(activity).registerUrl);
      params.put("first_name", etFName.getText().toString());
      params.put("last_name", etLName.getText().toString());
      params.put("email", etEmail.getText().toString());
      params.put("password", etPassword.getText().toString());
      params.put("document", Mask.unmask(etDocument.getText().toString()));
      params.put("picture", imagePath);
      // The code and the phone digits are joined with no separator: "+55" and "(11) 91234-5678"
      // give "+5511912345678".
      params.put("phone", countryCodeView.getText().toString().trim()
          + etNumber.getText().toString().replaceAll("\\D+", ""));
      params.put("device_token", activity.sessionManager.getDeviceToken());
      params.put("device_type", "android");
      params.put("zipcode", etZipCode.getText().toString());
      params.put("address", etAddress.getText().toString());
      params.put("neighborhood", etNeighborhood.getText().toString());
      params.put("address_number", etAddressNumber.getText().toString());
      params.put("address_complement", etAddressComplement.getText().toString());
      params.put("state", etState.getText().toString());
      params.put("city", etCity.getText().toString());
      params.put("country", etCountry.getText().toString());
      params.put("login_by", "manual");
      params.put("latitude", "" + latitude);
      params.put("longitude", "" + longitude);
      if (rbGenderFemale.isChecked()) {
        params.put("gender", "female");
        activity.sessionManager.setGender("female");
      } else {
        params.put("gender", "male");
        activity.sessionManager.setGender("male");
      }
      DialogHelper.showProgressDialog(activity, getString(R.string.text_registering), true, null);
      new GeocodeRequest(activity, params, 1, this);
    } else {
      // Line breaks are stripped from the social id before it is sent.
      socialId = socialId.replace("\n", "")
          .replace("\r", "");
      
      submitSocialRegistration(socialId, loginBy);
    }
  }

  /**
   * Same fields as a manual sign-up, except that social_unique_id replaces the password and
   * login_by carries the provider name; gender is sent but not stored in the session here.
   */
  private void submitSocialRegistration(String socialId, String loginBy) {
    params = new HashMap<>();
    params.put("url", new ApiUrls(activity).registerUrl);
    params.put("first_name", etFName.getText().toString());
    params.put("last_name", etLName.getText().toString());
    params.put("email", etEmail.getText().toString());
    params.put("document", Mask.unmask(etDocument.getText().toString()));
    params.put("social_unique_id", socialId);
    params.put("picture", imagePath);
    params.put("phone", countryCodeView.getText().toString().trim()
        + etNumber.getText().toString().replaceAll("\\D+", ""));
    params.put("device_token", activity.sessionManager.getDeviceToken());
    params.put("device_type", "android");
    params.put("zipcode", etZipCode.getText().toString());
    params.put("address", etAddress.getText().toString());
    params.put("neighborhood", etNeighborhood.getText().toString());
    params.put("address_number", etAddressNumber.getText().toString());
    params.put("address_complement", etAddressComplement.getText().toString());
    params.put("state", etState.getText().toString());
    params.put("city", etCity.getText().toString());
    params.put("country", etCountry.getText().toString());
    params.put("login_by", loginBy);
    if (rbGenderFemale.isChecked()) {
      params.put("gender", "female");
    } else {
      params.put("gender", "male");
    }
    params.put("latitude", "" + latitude);
    params.put("longitude", "" + longitude);
    DialogHelper.showProgressDialog(activity, getString(R.string.text_registering), true, null);
    new GeocodeRequest( activity, params, 1, this);

  }

  /**
   * Decodes the cropped image, points imagePath at a file in the app's files folder named after
   * the uri's path, writes a quality-100 JPEG there, and puts a copy of the bitmap into
   * MediaStore.
   */
  private void saveImageFromUri(final Uri imageUri) {
    try {
      if (getActivity() != null) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int imageWidthToScale = 480;
        // options is new, so outWidth is 0 and the sample factor works out to 1: the image is
        // decoded at full size.
        int width = (int) (options.outWidth / (float) imageWidthToScale + 0.5f);
        width = width == 0 ? 1 : width;
        options.inJustDecodeBounds = false;
        options.inSampleSize = width;
        Bitmap nBitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(imageUri), null, options);

        // The path from getPathFromUri is added straight after the files folder, so it needs a
        // leading slash; any folders it names must already exist, or the write below throws and is
        // caught as an IOException.
        imagePath = getActivity().getFilesDir().getPath() + getPathFromUri(imageUri);

        File imagePathFile = new File(imagePath);
        if (nBitmap != null) {
          FileOutputStream fos = new FileOutputStream(imagePathFile);
          nBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
          fos.flush();
          fos.close();
          // With a null matrix this is a plain copy of the decoded bitmap; that copy is what goes
          // into MediaStore.
          Bitmap bmRotated = Bitmap.createBitmap(nBitmap, 0, 0, nBitmap.getWidth(), nBitmap.getHeight(), null, true);
          MediaStore.Images.Media
              .insertImage(activity.getContentResolver(), bmRotated, Calendar
                  .getInstance().getTimeInMillis() + ".jpg", null);

        }
      }
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onApiResponse(String response, int eventCode) {
    // Event 1 is the registration reply. On success the user is saved, the typed password stored
    // (it is empty for social sign-ups), and the success dialog and the referral screen both open.
    if (eventCode == 1) {
      DialogHelper.hideProgressDialog();
      if (localDb.isSuccess(response)) {
        localDb.saveUser(response);
        activity.sessionManager.setPassword(etPassword.getText().toString());
        showRegisterSuccessDialog();
        showPhoneVerification(activity.sessionManager.getUserId(), activity.sessionManager.getSessionToken());
      } else {
        // Phone errors are told apart by matching the server's message text in Portuguese or
        // English: "already used" and "invalid" each get their own localized toast.
        if (!new ApiClient(getActivity()).getErrorMessage(response).contains("Número de Telefone já utilizado.")
            && !new ApiClient(getActivity()).getErrorMessage(response).contains("Phone number already used.")) {
          if (!new ApiClient(getActivity()).getErrorMessage(response).contains("Número de Telefone Inválido")
              && !new ApiClient(getActivity()).getErrorMessage(response).contains("Invalid Phone Number")) {
            // Other errors: a 401 shows the server's message, any other non-zero code goes to
            // showErrorCode, and code 0 shows nothing.
            if (new ApiClient(getActivity()).getErrorCode(response) == 401) {
              DialogHelper.showToast(new ApiClient(getActivity()).getErrorMessage(response), getActivity());
            } else {
              if (new ApiClient(getActivity()).getErrorCode(response) != 0) {
                DialogHelper.showErrorCode(new ApiClient(getActivity()).getErrorCode(response), getActivity());
              }
            }
          } else {
            if (getContext() == null) {
              return;
            }
            DialogHelper.showToast(getContext().getResources()
                .getString(R.string.number_invalid), getActivity());
          }

        } else {
          if (getContext() == null) {
            return;
          }
          DialogHelper.showToast(getContext().getResources().getString(R.string.number_already_registered), getActivity());
        }
      }
    } else if (eventCode == 82) {
      try {
        ApiClient localDb = new ApiClient(getActivity());
        Address add = localDb.parseAddress(response);
        // The reply is parsed before this check, so a parse failure is caught below and leaves the
        // fields as they were.
        if (!response.equals("")) {
          etAddress.setText(add.getStreet());
          etNeighborhood.setText(add.getNeighborhood());
          etCity.setText(add.getCity());
          etState.setText(add.getState());
          etCountry.setText("Brasil");
          etAddressNumber.requestFocus();

          if (getContext() != null) {
            DialogHelper.showToast(getContext().getString(R.string.text_zip_ok), getActivity());
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (activity.actionBar != null) {
      activity.setupToolbar();
    }
    // The client is built here but only connects when the Google button is tapped; onStop
    // disconnects it.
    Scope scope = new Scope("https://www.googleapis.com/auth/plus.login");
    mGoogleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(activity)
        .addConnectionCallbacks((com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks) this)
        .addOnConnectionFailedListener((com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener) this)
        .addApi(com.google.android.gms.plus.Plus.API, com.google.android.gms.plus.Plus.PlusOptions.builder()
            .build())
        .addScope(scope)
        .build();
    if (getContext() != null) {
      session = new SessionPrefs(getContext());
    }
    // device country name in English, matched against the country code list
    countryName = Locale.getDefault().getDisplayCountry(new Locale("en", "US"));
    requestPermissions();
    // The SDK is initialized here, before onCreateView registers the Facebook login callback.
    com.facebook.FacebookSdk.sdkInitialize(activity);
  }

  @Override
  public void onTrimMemory(final int level) {
    // Once the UI is hidden, the decoded photos and pending request params are released. Any later
    // use of those fields has to handle null.
    if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
      // release resources
      if (photoBitmap != null) {
        photoBitmap.recycle();
        photoBitmap = null;
      }
      if (cameraBitmap != null) {
        cameraBitmap.recycle();
        cameraBitmap = null;
      }
      if (params != null) {
        params.clear();
        params = null;
      }
    } else {
      // For other levels only a collection hint is given, and nothing is freed.
      Runtime.getRuntime()
          .gc();
      System.gc();
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btnNext:
        // Nothing is sent unless every check in validateInput passes; loginType picks the manual
        // or the social path.
        if (validateInput()) {
          submitRegistration(loginType, socialId);
        }
        break;
      case R.id.btnClickPhoto:
        takePhoto();
        break;
      case R.id.btnPhotoFromGalary:
        pickImageFromGallery();
        break;
      case R.id.btnGplus:
        mSignInClicked = true;
        // A connect already under way is not restarted; its result reaches onConnected or
        // onConnectionFailed, which sees mSignInClicked.
        if (!mGoogleApiClient.isConnecting()) {
          DialogHelper.showProgressDialog(activity, getString(R.string.text_getting_info), true, null);
          mGoogleApiClient.connect();
        }
        break;
      case R.id.btnRegisterFb:
        // The old social picture is cleared so that a failed Facebook login does not upload the
        // last one.
        imageURLSocial = null;
        com.facebook.login.LoginManager.getInstance()
            .logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        break;
      case R.id.spCCode:
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
        alt_bld.setTitle(getString(R.string.dialog_title_country_codes));
        final String[] codes = new String[countryCodes.size()];
        countryCodes.toArray(codes);
        alt_bld.setItems(codes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
            // Each entry starts with the dialing code up to its first space, so an entry "+55 X"
            // sets "+55", and the phone mask is rebuilt for it.
            countryCodeView.setText(codes[item].substring(0, codes[item].indexOf(" ")));
            updatePhoneMask();
          }
        })
            .show();
        break;
      case R.id.tvterms:
      case R.id.tvterms2:
        new MenuDescLoader(getContext(), 2).loadMenuDesc();
        break;
      case R.id.tvreadandaccept:
      case R.id.tvreadandaccept2:
        // Tapping the label toggles the checkbox as if it had been tapped itself.
        ckbterms.performClick();
        break;
      case R.id.btnActionMenu:
        if (getFragmentManager() != null) {
          getFragmentManager().popBackStack();
        }
        break;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    // The Google client is disconnected only when connected; the next button tap connects again.
    if (mGoogleApiClient.isConnected()) {
      mGoogleApiClient.disconnect();
    }
  }

  /**
   * load Configurations after View loaded
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Runs after onCreateView, so the views exist; countryName from onCreate is used to pick the
    // starting code.
    super.onActivityCreated(savedInstanceState);
    localDb = new ApiClient(activity);
    countryCodes = localDb.getCountryCodes();
    // The first entry containing the device's country name wins. If none match, the first entry in
    // the list is used, so the list must not be empty.
    for (int i = 0; i < countryCodes.size(); i++) {
      if (countryCodes.get(i).contains(countryName)) {
        countryCodeView.setText(countryCodes.get(i).substring(0, countryCodes.get(i).indexOf(" ")));
        break;
      }
    }
    if (TextUtils.isEmpty(countryCodeView.getText())) {
      countryCodeView.setText(countryCodes.get(0).substring(0, countryCodes.get(0).indexOf(" ")));
    }

    // Both masks are set here, after the country code is known; each call clears its field.
    updatePhoneMask();
    setupDocumentMask();

    RelativeLayout rlPopupInfo = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.popup_info_window, null);
    final PopupWindow popupWindow = new PopupWindow(
        rlPopupInfo, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    rlPopupInfo.setOnClickListener(this);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setOutsideTouchable(true);

    // last known location, sent with the registration
    lastLocation = null;

    // Permissions are requested if missing, but the last location is read right away without
    // waiting for an answer, so on first launch it may be null, and latitude and longitude stay
    // null.
    if (getActivity() != null) {
      boolean permissionGranted = DialogHelper
          .hasPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);
      if (!permissionGranted) {
        requestPermissions();
      }
      lastLocation = LocationHelper.getLastLocation(getContext(), getActivity());
    }


    if (lastLocation != null) {
      latitude = lastLocation.getLatitude();
      longitude = lastLocation.getLongitude();
    }

    Bundle bundle = getArguments();
    // Arguments prefill a social sign-up that began on another screen, with keys type, first_name,
    // last_name, email, social_unique_id and picture, and set the same state as the in-screen
    // Google or Facebook flows.
    if (bundle != null) {
      if (bundle.getString("type") != null) {
        if (Objects.requireNonNull(bundle.getString("type")).equalsIgnoreCase("google")) {
          btnGplus.setEnabled(false);
          btnRegisterFb.setEnabled(false);
          etFName.setText(bundle.getString("first_name"));
          etLName.setText(bundle.getString("last_name"));
          etEmail.setText(bundle.getString("email"));
          etPassword.setVisibility(View.GONE);
          tvPassword.setVisibility(View.GONE);
          ivPassword.setVisibility(View.GONE);
          socialId = bundle.getString("social_unique_id");
          loginType = "google";
          // An empty or "null" picture leaves no social image; manual photo rules still do not
          // apply, since loginType is no longer manual.
          if (bundle.getString("picture") != null) {
            if (TextUtils.isEmpty(bundle.getString("picture"))
                || Objects.requireNonNull(bundle.getString("picture"))
                .equalsIgnoreCase("null")) {
              imageURLSocial = null;
            } else {
              imageURLSocial = bundle.getString("picture");
              com.androidquery.AQuery imageLoader = new com.androidquery.AQuery(activity).id(chooseProPic);
              imageLoader.image(imageURLSocial, buildImageOptions());
            }
          } else {
            imageURLSocial = null;
          }
        } else if (Objects.requireNonNull(bundle.getString("type"))
            .equalsIgnoreCase("facebook")) {
          btnGplus.setEnabled(false);
          btnRegisterFb.setEnabled(false);
          etFName.setText(bundle.getString("first_name"));
          etLName.setText(bundle.getString("last_name"));
          etEmail.setText(bundle.getString("email"));
          etPassword.setVisibility(View.GONE);
          tvPassword.setVisibility(View.GONE);
          ivPassword.setVisibility(View.GONE);
          loginType = "facebook";
          socialId = bundle.getString("social_unique_id");
          // For Facebook the picture is loaded only when a social id is present; otherwise any
          // picture argument is ignored.
          if (!TextUtils.isEmpty(socialId)) {
            imageURLSocial = bundle.getString("picture");
            com.androidquery.AQuery imageLoader = new com.androidquery.AQuery(activity).id(chooseProPic);
            imageLoader.image(imageURLSocial, buildImageOptions());
          } else {
            imageURLSocial = null;
          }
        }
      }
    }
  }

  /**
   * If any of the six permissions is missing, all six are requested together with request code 79.
   * The call returns at once, and callers carry on without the answer.
   */
  public void requestPermissions() {
    if (activity != null && getContext() != null) {
      if (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA)
          != PackageManager.PERMISSION_GRANTED || android.support.v4.app.ActivityCompat
          .checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED || android.support.v4.app.ActivityCompat
          .checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED
          || android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
          != PackageManager.PERMISSION_GRANTED
          || android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
          != PackageManager.PERMISSION_GRANTED
          || android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.GET_ACCOUNTS)
          != PackageManager.PERMISSION_GRANTED) {

        android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[] {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.GET_ACCOUNTS
        }, 79);
      }

    }
  }

  /**
   * Sends a GET to the zip lookup service with the 8 bare digits, using event code 82; a new
   * request queue is made for each lookup. Without a network connection only a toast is shown.
   */
  public void fetchAddressByZip(String zip) {
    if (getActivity() != null && DialogHelper.isNetworkAvailable(getActivity())) {
      params = new HashMap<>();
      params.put("url", "https://api.postmon.com.br/v1/cep/"+zip);
      com.android.volley.toolbox.Volley.newRequestQueue(getActivity())
          .add(new ApiRequest(Request.Method.GET, params, 82, this, this));
    } else {
      DialogHelper.showToast(getResources().getString(R.string.dialog_no_internet), getActivity());
    }
  }

  @Override
  protected boolean validateInput() {
    String textEmail = etEmail.getText()
        .toString();
    String nameLast = etLName.getText()
        .toString();
    String nameFirst = etFName.getText()
        .toString();
    String numberPhone = etNumber.getText()
        .toString();
    String password = etPassword.getText()
        .toString();

    String numberPhoneReplaced = numberPhone.replaceAll("\\D+", "");

    String errorMsg = null;

    // Social sign-ups send the file returned by imageLoader.getCachedFile(imageURLSocial) as the picture,
    // replacing any cropped photo. imagePath stays null if no file comes back.
    if (etPassword.getVisibility() == View.GONE && !TextUtils.isEmpty(imageURLSocial)) {
      imagePath = null;
      com.androidquery.AQuery imageLoader = new com.androidquery.AQuery(activity);
      File imageFile = imageLoader.getCachedFile(imageURLSocial);

      if (imageFile != null) {
        imagePath = imageFile.getAbsolutePath();
      }
    }
    EditText ev = null;
    View errorView = null;
    // A manual sign-up without a cropped photo fails first, before any text field is checked.
    if (imagePath == null && loginType.equalsIgnoreCase("manual")) {
      errorMsg = getString(R.string.text_pro_pic);
    } else if (TextUtils.isEmpty(nameFirst)) {
      errorMsg = getString(R.string.text_enter_name);
      ev = etFName;
      ev.requestFocus();
    } else if (TextUtils.isEmpty(nameLast)) {
      errorMsg = getString(R.string.text_enter_lname);
      ev = etLName;
      ev.requestFocus();
    } else if (!(rbGenderMael.isChecked() || rbGenderFemale.isChecked())) {
      errorMsg = getString(R.string.text_enter_gender);
      rbGenderMael.requestFocus();
    } else if (TextUtils.isEmpty(textEmail)) {
      errorMsg = getString(R.string.text_enter_email);
      ev = etEmail;
      ev.requestFocus();
    } else if (!DialogHelper.isValidEmail(textEmail)) {
      errorMsg = getString(R.string.text_enter_valid_email);
      ev = etEmail;
      ev.requestFocus();
    } else if (!DialogHelper.isValidDocument(Mask.unmask(etDocument.getText()
                         .toString()))) {
      errorMsg = getString(R.string.text_enter_valid_document);
      ev = etDocument;
      ev.requestFocus();
    } else if (etPassword.getVisibility() == View.VISIBLE && etPassword.getText()
        .toString().length() < 6) {
      if (TextUtils.isEmpty(password)) {
        errorMsg = getString(R.string.text_enter_password);
        ev = etPassword;
        ev.requestFocus();
      } else if (etPassword.getText()
          .toString().length() < 6) {
        errorMsg = getString(R.string.text_enter_password_valid);
        ev = etPassword;
        ev.requestFocus();
      }
    } else if (TextUtils.isEmpty(numberPhone)) {
      errorMsg = getString(R.string.text_enter_number);
      ev = etNumber;
      ev.requestFocus();
    } else if (numberPhoneReplaced.length() < 9) {
      errorMsg = getString(R.string.text_enter_number_limit);
      ev = etNumber;
      ev.requestFocus();
    } else if (etZipCode.length() < 8) {
      errorMsg = getString(R.string.text_zipcode_required);
      errorView = etZipCode;
    } else if (etAddress.length() < 1) {
      errorMsg = getString(R.string.text_address_required);
      errorView = etAddress;
    } else if (etNeighborhood.length() < 1) {
      errorMsg = getString(R.string.text_neighborhood_required);
      errorView = etNeighborhood;
    } else if (etAddressNumber.length() < 1) {
      errorMsg = getString(R.string.text_address_number_required);
      errorView = etAddressNumber;
    } else if (etState.length() < 1) {
      errorMsg = getString(R.string.text_state_required);
      errorView = etState;
    } else if (etCity.length() < 1) {
      errorMsg = getString(R.string.text_city_required);
      errorView = etCity;
    } else if (etCountry.length() < 1) {
      errorMsg = getString(R.string.text_country_required);
      errorView = etCountry;
    } else if (!ckbterms.isChecked()) {
      errorMsg = getString(R.string.error_empty_terms);
    }
    // Address fields take focus here instead of in their own branches; ev is set only to mark the
    // failing field.
    if (errorView != null) {
      errorView.requestFocus();
    }
    if (errorMsg != null) {
      Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT)
          .show();
      return false;
    }
    return true;
  }

  @Override
  public boolean navigateToMain() {
    // Navigation is left to the activity; the false return reports this fragment did not handle it
    // itself.
    activity.navigateToMain();
    return false;
  }

  @Override
  public void onResume() {
    // The tag is set before super.onResume so the activity knows this screen is current while the
    // toolbar is rebuilt.
    activity.currentFragmentTag = AppConstants.fragmentRegister;
    super.onResume();
    activity.setupToolbar();
    activity.setActionBarTitle(getString(R.string.text_register_small));
  }

}
