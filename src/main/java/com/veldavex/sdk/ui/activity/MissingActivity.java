package com.veldavex.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavex.sdk.OfferWallSettings;
import com.veldavex.sdk.R;
import com.veldavex.sdk.exception.ApiException;
import com.veldavex.sdk.model.MissingForm;
import com.veldavex.sdk.network.request.FormRequest;
import com.veldavex.sdk.util.ImageUtils;
import com.veldavex.sdk.util.SdkUtils;

import java.util.ArrayList;

/**
 * The missing-reward form of one click: the user's name, e-mail, what happened and photos, sent to
 * the server.
 */
public class MissingActivity extends Activity implements FormRequest.FormListener {
    private static final String EXTRA_CURRENCY = "currency_name";
    private static final String EXTRA_OFFER_ID = "offer_id";
    private static final String EXTRA_OFFER_NAME = "offer_name";
    private static final String EXTRA_CLICK_ID = "click_id";
    /**
     * Only results carrying this code are added as photos.
     */
    private static final int REQUEST_PHOTO = 1;

    /**
     * This same list goes into MissingForm, so photos picked after sending also end up in it.
     */
    private final ArrayList<String> photos = new ArrayList<String>();
    private TextView photosView;

    public static void start(Context context, String currencyName, long offerId, String offerName, String clickId) {
        Intent intent = new Intent(context, MissingActivity.class)
                .putExtra(EXTRA_CURRENCY, currencyName)
                .putExtra(EXTRA_OFFER_ID, offerId)
                .putExtra(EXTRA_OFFER_NAME, offerName)
                .putExtra(EXTRA_CLICK_ID, clickId);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ot_activity_missing);
        // the photos are loaded through the image loader when the form is sent
        SdkUtils.initImageLoader(this);

        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.ot_missing_title)).setText(getString(R.string.ot_missing_title,
                intent.getStringExtra(EXTRA_CURRENCY), intent.getStringExtra(EXTRA_OFFER_NAME)));
        photosView = (TextView) findViewById(R.id.ot_missing_photos);
        // The count starts at 0. Photos are not saved in the instance state, so recreating the
        // activity clears them.
        photosView.setText(getString(R.string.ot_missing_photos, 0));

        findViewById(R.id.ot_missing_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageUtils.getInstance().openImagePicker(MissingActivity.this, REQUEST_PHOTO);
            }
        });
        findViewById(R.id.ot_missing_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = text(R.id.ot_missing_name);
                String email = text(R.id.ot_missing_email);
                String description = text(R.id.ot_missing_description);
                // The fields are trimmed first, so input made only of spaces counts as empty. The
                // e-mail format is not checked.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(email) || TextUtils.isEmpty(description)) {
                    Toast.makeText(MissingActivity.this, R.string.ot_missing_required, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled so the form can't be sent twice. onError enables it again, and
                // onSuccess closes the screen.
                v.setEnabled(false);
                // A missing offer-id extra becomes 0, and a missing click id is sent as null.
                new FormRequest().submitForm(new MissingForm(intent.getStringExtra(EXTRA_CLICK_ID),
                        OfferWallSettings.getInstance().getAppId(), intent.getLongExtra(EXTRA_OFFER_ID, 0),
                        username, email, description, photos), MissingActivity.this);
            }
        });
    }

    private String text(int viewId) {
        return ((EditText) findViewById(viewId)).getText().toString().trim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a uri, is ignored. Picking the same uri twice adds
        // it twice.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            photos.add(data.getData().toString());
            photosView.setText(getString(R.string.ot_missing_photos, photos.size()));
        }
    }

    @Override
    public void onSuccess(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onError(ApiException e) {
        // The entered texts and photos stay, so the user can send again without retyping.
        findViewById(R.id.ot_missing_send).setEnabled(true);
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }
}
