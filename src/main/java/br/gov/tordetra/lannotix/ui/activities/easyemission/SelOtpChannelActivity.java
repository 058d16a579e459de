/*
 * Asks the user whether the one-time code should go to a phone or an email, and hands the answer
 * back to the caller as an activity result. onCreate reads every value from the launching intent,
 * then builds the screen, showing each radio button only when its contact value is non-empty.
 * Tapping a radio button sets channel. Confirm returns all received values plus channel with
 * RESULT_OK, while Cancel returns RESULT_CANCELED with an intent that carries no extras.
 */
package br.gov.tordetra.lannotix.ui.activities.easyemission;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import br.gov.tordetra.lannotix.models.DeviceRegistrationData;

import util.StringLookup;

public class SelOtpChannelActivity extends AppCompatActivity {

    private DeviceRegistrationData deviceData;

    private String userName;
    private String requestId;
    private String deviceId;
    private String phoneNumber;
    private String email;
    /**
     * Filled with getLong, so a missing key gives 0. It stays null only when the intent has no
     * extras at all.
     */
    private Long timestamp;

    /**
     * Starts as the channel passed in, or null if absent, and changes only when a radio button is
     * tapped.
     */
    private EnterOtpActivity.OtpChannel channel;

    private boolean hasPhone;
    /**
     * Boxed, but read with getBoolean, so after readExtras runs with extras present it is never
     * null; a missing key yields false.
     */
    private Boolean hasCellPhone;
    private boolean approved;
    private boolean expired;

    private RadioButton rbCellPhone;
    private RadioButton rbEmail;

    private TextView tvMessage;
    private Button btnCancel;
    private Button btnConfirm;

    private void cancelAndReturn() {
        Intent intent = new Intent(this, EnterOtpActivity.class);

        setResult(RESULT_CANCELED, intent);

        finish();
    }

    /**
     * Echoes back every value read in readExtras, so the caller gets its own state again. Only
     * channel may differ, reflecting the last radio tap.
     */
    private void confirmAndReturn() {
        Intent intent = new Intent(this, EnterOtpActivity.class);

        intent.putExtra(StringLookup.get("", ""), hasPhone);
        intent.putExtra(StringLookup.get("", ""), deviceData);
        intent.putExtra(StringLookup.get("", ""), userName);
        intent.putExtra(StringLookup.get("", ""), requestId);
        intent.putExtra(StringLookup.get("", ""), deviceId);
        intent.putExtra(StringLookup.get("", ""), timestamp);
        intent.putExtra(StringLookup.get("", ""), phoneNumber);
        intent.putExtra(StringLookup.get("", ""), hasCellPhone);
        intent.putExtra(StringLookup.get("", ""), email);
        intent.putExtra(StringLookup.get("", ""), channel);
        intent.putExtra(StringLookup.get("", ""), approved);
        intent.putExtra(StringLookup.get("", ""), expired);

        setResult(RESULT_OK, intent);

        finish();
    }

    private void onConfirm() {
        confirmAndReturn();
    }

    private void onPhoneChannelClicked(View view) {
        selectPhoneChannel();
    }

    private void onEmailChannelClicked(View view) {
        selectEmailChannel();
    }

    private void onCancelClicked(View view) {
        cancelAndReturn();
    }

    private void onConfirmClicked(View view) {
        onConfirm();
    }

    private void readExtras() {
        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            this.hasPhone = extras.getBoolean(StringLookup.get("", ""));
            this.deviceData = (DeviceRegistrationData) extras.getSerializable(StringLookup.get("", ""));

            this.userName = extras.getString(StringLookup.get("", ""));
            this.requestId = extras.getString(StringLookup.get("", ""));
            this.deviceId = extras.getString(StringLookup.get("", ""));
            this.timestamp = extras.getLong(StringLookup.get("", ""));

            this.phoneNumber = extras.getString(StringLookup.get("", ""));
            this.hasCellPhone = extras.getBoolean(StringLookup.get("", ""));

            this.email = extras.getString(StringLookup.get("", ""));
            this.channel = (EnterOtpActivity.OtpChannel) extras.getSerializable(StringLookup.get("", ""));

            this.approved = extras.getBoolean(StringLookup.get("", ""));
            this.expired = extras.getBoolean(StringLookup.get("", ""));
        }
    }

    private void selectEmailChannel() {
        this.channel = EnterOtpActivity.OtpChannel.EMAIL;
    }

    private void selectPhoneChannel() {
        this.channel = EnterOtpActivity.OtpChannel.PHONE;
    }

    /**
     * Needs readExtras first, because the message and both labels are formatted from userName,
     * phoneNumber and email.
     */
    private void setupViews() {
        this.tvMessage = (TextView) findViewById(2131231445);
        this.rbCellPhone = (RadioButton) findViewById(2131231277);
        this.rbEmail = (RadioButton) findViewById(2131231276);
        this.btnCancel = (Button) findViewById(2131230844);
        this.btnConfirm = (Button) findViewById(2131230845);

        this.tvMessage.setText(this.getString(2131821181, this.userName));

        this.rbCellPhone.setOnClickListener(v -> onPhoneChannelClicked(v));
        // A null or empty phone hides the phone option; otherwise it is shown and pre-checked.
        // Checking it here changes only the view: channel keeps its incoming value until the user
        // taps an option.
        if (this.phoneNumber == null || this.phoneNumber.isEmpty()) {
            this.rbCellPhone.setVisibility(View.GONE);
        } else {
            this.rbCellPhone.setText(this.getString(2131821178, this.phoneNumber));
            this.rbCellPhone.setVisibility(View.VISIBLE);
            this.rbCellPhone.setChecked(true);
        }

        this.rbEmail.setOnClickListener(v -> onEmailChannelClicked(v));
        // The email option is shown when an address exists but is never pre-checked.
        if (this.email == null || this.email.isEmpty()) {
            this.rbEmail.setVisibility(View.GONE);
        } else {
            this.rbEmail.setText(this.getString(2131821177, this.email));
            this.rbEmail.setVisibility(View.VISIBLE);
        }

        this.btnCancel.setOnClickListener(v -> onCancelClicked(v));

        // Confirm returns whatever channel holds, even if no option was tapped.
        this.btnConfirm.setOnClickListener(v -> onConfirmClicked(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131427378);

        EdgeToEdge.enable(this);

        this.readExtras();
        this.setupViews();
    }
}
