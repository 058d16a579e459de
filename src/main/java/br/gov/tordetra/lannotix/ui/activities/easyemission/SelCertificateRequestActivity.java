/*
 * Lists the certificate requests handed in through the launching intent, lets the user pick one,
 * and forwards it with the session values it received to EnterOtpActivity. onCreate reads the
 * extras, then binds the buttons, then builds the list, in that order, because the adapter needs
 * the request list and the tap handler needs the Continue button. A tap stores the chosen item in
 * requestDto and enables Continue. Continue opens the OTP screen only once requestDto is set, and
 * Cancel just finishes.
 */
package br.gov.tordetra.lannotix.ui.activities.easyemission;

import app.adapter.CertificateRequestAdapter;
import app.listener.ItemClickListener;
import app.listener.RecyclerItemTouchListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.activity.EdgeToEdge;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.lannotix.models.DeviceRegistrationData;
import br.gov.tordetra.lannotix.ui.activities.BaseLannoTixActivity;
import br.gov.tordetra.lannotix.ws.dto.CertificateRequestDTO;

import util.StringLookup;

import java.util.List;

public class SelCertificateRequestActivity extends BaseLannoTixActivity {

    private boolean isNewRequest;
    private DeviceRegistrationData deviceData;
    private String registrationId;
    private String userCpf;
    private String sessionToken;
    private boolean approved;

    /**
     * Raw list taken from the extras. It is null when absent, and setupAdapter attaches no adapter
     * when it is null or empty, so the list stays blank and Continue stays disabled.
     */
    private List certificateRequests;

    private RecyclerView recyclerView;
    private Button btnContinuar;
    private Button btnCancel;

    /**
     * Request chosen by the last tap. It is null until the first tap, and whether it is null alone
     * decides both whether Continue is enabled and whether pressing Continue does anything.
     */
    private CertificateRequestDTO requestDto;

    private CertificateRequestAdapter adapter;

    private void closeScreen() {
        finish();
    }

    /**
     * Passes on the five values read in readExtras unchanged, then the chosen request's reference,
     * phone, cell-phone flag and email. The approved flag from the extras and the request's own
     * isApproved go out as two separate extras. It dereferences requestDto, so it is reached only
     * through proceedIfReady.
     */
    private void openEnterOtp() {
        Intent newIntent = new Intent(this, EnterOtpActivity.class);

        newIntent.putExtra(StringLookup.get("", ""), this.isNewRequest);
        newIntent.putExtra(StringLookup.get("", ""), this.deviceData);
        newIntent.putExtra(StringLookup.get("", ""), this.registrationId);
        newIntent.putExtra(StringLookup.get("", ""), this.userCpf);
        newIntent.putExtra(StringLookup.get("", ""), this.sessionToken);

        newIntent.putExtra(StringLookup.get("", ""), this.requestDto.getReferenceNumber());
        newIntent.putExtra(StringLookup.get("", ""), this.requestDto.getPhoneNumber());
        newIntent.putExtra(StringLookup.get("", ""), this.requestDto.getHasCellPhone());
        newIntent.putExtra(StringLookup.get("", ""), this.requestDto.getEmail());
        newIntent.putExtra(StringLookup.get("", ""), this.approved);
        newIntent.putExtra(StringLookup.get("", ""), this.requestDto.isApproved());

        startActivity(newIntent);
    }

    private void proceedIfReady() {
        if (this.requestDto != null) {
            openEnterOtp();
        }
    }

    /**
     * With no extras every field keeps its Java default: false for the flags and null for the
     * rest, including the request list.
     */
    private void readExtras() {
        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            this.isNewRequest = extras.getBoolean(StringLookup.get("", ""));
            this.deviceData = (DeviceRegistrationData) extras.getSerializable(StringLookup.get("", ""));
            this.registrationId = extras.getString(StringLookup.get("", ""));
            this.userCpf = extras.getString(StringLookup.get("", ""));
            this.sessionToken = extras.getString(StringLookup.get("", ""));
            this.certificateRequests = (List) extras.getSerializable(StringLookup.get("", ""));
            approved = extras.getBoolean(StringLookup.get("", ""));
        }
    }

    private void setupRecycler(RecyclerView recyclerView) {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Keeps no recycled views of view type 0 in the pool, so rows of that type are inflated
        // fresh rather than reused.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        // Define item tap event
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getApplication(), recyclerView,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Order matters: the adapter is told the selected position, the item at
                        // that position becomes requestDto, and only then is Continue
                        // re-evaluated, so it turns on with the first tap.
                        try {
                            adapter.setSelectedPosition(position);
                            requestDto = adapter.getItem(position);
                            btnContinuar.requestFocus();
                            updateContinueState();
                        } catch (ClassCastException ex) {
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));

        // Set up adapter for the request list
        setupAdapter();
    }

    /**
     * Must run before setupRecycler, since the tap handler and updateContinueState both use
     * btnContinuar.
     */
    private void bindViews() {
        this.recyclerView = findViewById(2131231135);
        this.btnContinuar = findViewById(2131230845);
        this.btnCancel = findViewById(2131230844);

        this.btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proceedIfReady();
            }
        });

        this.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeScreen();
            }
        });
    }

    private void setupAdapter() {
        if (certificateRequests != null && certificateRequests.size() > 0) {
            adapter = new CertificateRequestAdapter(this, certificateRequests);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        // Runs even when no adapter was set. requestDto is still null at this point, so Continue
        // starts disabled.
        updateContinueState();
    }

    private void updateContinueState() {
        if (this.requestDto == null) {
            this.btnContinuar.setEnabled(false);
        } else {
            this.btnContinuar.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131427377);

        EdgeToEdge.enable(this);

        this.readExtras();
        this.bindViews();
        this.setupRecycler(recyclerView);
    }
}
