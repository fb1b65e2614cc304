/*
 * Fills the name fields from the session, then asks ProfileDetailsApi for every field and the
 * picture. Save sends the token, the optional picked bitmap and nine field texts to
 * UpdateProfileApi. On success it sets isSaved and requests the details again, so the second
 * details answer goes to the session and closes the screen instead of refilling the fields. A
 * failure of that second request also closes it. Both APIs report an ended session through
 * onLogoutServerError.
 */
package com.ralralix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ralralix.R;
import com.ralralix.helper.SessionManager;
import com.ralralix.volleyHelper.ProfileDetailsApi;
import com.ralralix.volleyHelper.UpdateProfileApi;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Edits the profile fields UpdateProfileApi sends, with an optional picture from the gallery. The
 * fields and picture are loaded from the server on open. On success the saved names and picture
 * are stored and the profile page is asked to refresh.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener, UpdateProfileApi.onUpdateProfileListener, ProfileDetailsApi.onProfileDetailsListener {
    /**
     * Request code that onActivityResult matches to recognise the gallery pick.
     */
    private static final int PICK_IMAGE = 101;

    private EditText ed_firstname, ed_lastname, ed_cellphone, ed_website, ed_address, ed_city, ed_postalcode, ed_country, ed_state;
    private ImageView iv_profile;
    private Button btn_choose, btn_save;
    private ProgressBar progressBar;
    private SessionManager sessionManager;
    /**
     * The picked picture; null sends the text fields only.
     */
    private Bitmap bitmap;
    /**
     * Set once the save succeeded: the details that come back then go to the session, not the fields.
     */
    private boolean isSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        sessionManager = new SessionManager(this);
        initUi();
        // Session names appear at once; the server's details replace them when they arrive.
        ed_firstname.setText(sessionManager.getFirstName());
        ed_lastname.setText(sessionManager.getLastName());
        btn_choose.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        // The spinner stays up until one of the details callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        new ProfileDetailsApi(this, this).getProfileDetails(sessionManager.getToken());
    }

    private void initUi() {
        ed_firstname = findViewById(R.id.ed_edit_firstname);
        ed_lastname = findViewById(R.id.ed_edit_lastname);
        ed_cellphone = findViewById(R.id.ed_edit_cellphone);
        ed_website = findViewById(R.id.ed_edit_website);
        ed_address = findViewById(R.id.ed_edit_address);
        ed_city = findViewById(R.id.ed_edit_city);
        ed_postalcode = findViewById(R.id.ed_edit_postalcode);
        ed_country = findViewById(R.id.ed_edit_country);
        ed_state = findViewById(R.id.ed_edit_state);
        iv_profile = findViewById(R.id.iv_edit_profile);
        btn_choose = findViewById(R.id.btn_edit_choose);
        btn_save = findViewById(R.id.btn_edit_save);
        progressBar = findViewById(R.id.pb_editprofile);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit_choose:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
                break;
            case R.id.btn_edit_save:
                // Hidden by onUpdateProfileFailed, or, after a success, by the details callback
                // that follows.
                progressBar.setVisibility(View.VISIBLE);
                // Argument order follows onUpdateProfile: ..., address, city, postalcode, country, state.
                new UpdateProfileApi(this, this).onUpdateProfile(sessionManager.getToken(), bitmap,
                        ed_firstname.getText().toString(), ed_lastname.getText().toString(),
                        ed_cellphone.getText().toString(), ed_website.getText().toString(),
                        ed_address.getText().toString(), ed_city.getText().toString(),
                        ed_postalcode.getText().toString(), ed_country.getText().toString(),
                        ed_state.getText().toString());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data is ignored, and any earlier picked bitmap is
        // kept.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            try {
                InputStream inputStream = getContentResolver().openInputStream(uri);
                Bitmap picked = BitmapFactory.decodeStream(inputStream);
                // decodeStream gives null for data it cannot decode; the previous picture then
                // stays.
                if (picked != null) {
                    bitmap = picked;
                    iv_profile.setImageBitmap(bitmap);
                }
            } catch (FileNotFoundException e) {
                // A vanished file is only logged; the picture and bitmap stay unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpdateProfileSuccess(String message) {
        // The typed names go to the session first; the server's copies overwrite them in
        // onProfileDetailsSuccess.
        sessionManager.setFirstName(ed_firstname.getText().toString());
        sessionManager.setLastName(ed_lastname.getText().toString());
        HomeActivity.iseditprofile = true;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // The server names a new picture anew, so the session takes the saved details before closing.
        isSaved = true;
        // The spinner stays visible across this second request.
        new ProfileDetailsApi(this, this).getProfileDetails(sessionManager.getToken());
    }

    @Override
    public void onUpdateProfileFailed(String message) {
        // The screen stays open with the entered values and isSaved still false, so saving can be
        // retried.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProfileDetailsSuccess(String firstname, String lastname, String cellphone, String website, String address,
                                        String city, String postalcode, String country, String state, String profilePic) {
        progressBar.setVisibility(View.GONE);
        if (isSaved) {
            sessionManager.setFirstName(firstname);
            sessionManager.setLastName(lastname);
            sessionManager.setProfilePic(profilePic);
            finish();
            return;
        }
        ed_firstname.setText(firstname);
        ed_lastname.setText(lastname);
        ed_cellphone.setText(cellphone);
        ed_website.setText(website);
        ed_address.setText(address);
        ed_city.setText(city);
        ed_postalcode.setText(postalcode);
        ed_country.setText(country);
        ed_state.setText(state);
        // Glide loads the picture from the server's profilePic value.
        Glide.with(this).load(profilePic).into(iv_profile);
    }

    @Override
    public void onProfileDetailsFailed(String msg) {
        progressBar.setVisibility(View.GONE);
        // A failed refresh after a save still closes the screen; the session keeps the names from
        // onUpdateProfileSuccess and its earlier picture.
        if (isSaved) {
            finish();
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLogoutServerError() {
        progressBar.setVisibility(View.GONE);
        // Also reached from either API when the server has ended the session.
        sessionManager.endSession(this);
    }
}
