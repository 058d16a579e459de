/*
 * Lets the user choose, from a horizontal list, one of the stored certificates whose ni matches
 * the request. Once chosen, it forwards to the online or offline grant screen depending on
 * connectivity. The request is read in onCreate. The list is built on onResume only while no
 * adapter exists. When nothing matches, an error is shown whose retry action leaves the screen the
 * same way the back button does.
 */
package br.gov.tordetra.lannotix.ui.activities.authorization;

import com.google.common.base.Predicate;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import app.listener.ItemClickListener;
import app.listener.RecyclerItemTouchListener;

import app.adapter.SelectableCertificateAdapter;
import app.detect.NetworkUtils;

import util.Logger;
import util.StringLookup;

import com.orm.SugarRecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Ni;
import br.gov.tordetra.lannotix.models.OAuthRequest;
import br.gov.tordetra.lannotix.ui.activities.BaseLannoTixActivity;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class SelCertForAuthActivity extends BaseLannoTixActivity {

    private RecyclerView recyclerView;
    private SelectableCertificateAdapter adapter;
    private Certificate certificate;

    /**
     * Must be present: readExtras logs its source right away, and setupRecycler reads its ni.
     */
    private OAuthRequest oauthRequest = null;

    /**
     * Returns the input list itself for a null or empty ni, so in that case every stored
     * certificate is kept. Otherwise it returns a new list of the certificates whose ni equals it
     * exactly.
     */
    private List<Certificate> filterByNi(final List<Certificate> certificates, final String ni) {
        List<Certificate> certs = certificates;
        if (ni != null && !ni.isEmpty()) {
            try {
                certs = Lists.newArrayList(Iterables.<Certificate>filter(certs, new Predicate<Certificate>() {
                    @Override
                    public boolean apply(Certificate certificate) {
                        return certificate.ni.equals(ni);
                    }
                }));
            } catch (NoSuchElementException e) {
                certs = new ArrayList<>();
            }
        }
        return certs;
    }

    private void openGrantAuth() {
        Intent it = new Intent(SelCertForAuthActivity.this, GrantAuthActivity.class);
        it.putExtra(StringLookup.lookup("", ""), oauthRequest);
        it.putExtra(StringLookup.lookup("", ""), certificate.getId());
        startActivity(it);
        finish();
    }

    private void openGrantAuthOffline() {
        Intent it = new Intent(SelCertForAuthActivity.this, GrantAuthOfflineActivity.class);
        it.putExtra(StringLookup.lookup("", ""), oauthRequest);
        it.putExtra(StringLookup.lookup("", ""), certificate.getId());
        startActivity(it);
        finish();
    }

    private void readExtras() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.oauthRequest = (OAuthRequest) extras.getSerializable(StringLookup.lookup("", ""));
            Logger.info(StringLookup.lookup("", "") + oauthRequest.getSource());
        }
    }

    /**
     * The choice is stored in the field before routing, because both open methods read the
     * certificate id from that field.
     */
    private void selectCertificate(Certificate cert, int position) {
        this.certificate = cert;
        boolean isConnected = NetworkUtils.isNetworkConnected(this);
        if (!isConnected) {
            openGrantAuthOffline();
        } else {
            openGrantAuth();
        }
    }

    private void setupRecycler() {
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        RecyclerView.RecycledViewPool viewPool = this.recyclerView.getRecycledViewPool();
        // A limit of zero recycled views for view type 0 means the pool keeps none of them, so
        // rows of that type are always freshly created.
        viewPool.setMaxRecycledViews(0, 0);

        this.recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this, this.recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped item is reloaded by installation so that the record handed on comes
                // from the database. A ClassCastException from the adapter is swallowed, and that
                // tap is then ignored.
                try {
                    Certificate certificate = adapter.getItem(position);
                    selectCertificate(Certificate.findByInstallation(certificate.installation), position);
                } catch (ClassCastException ex) {

                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // Runs after the touch listener is attached, so the list can respond to taps as soon as it
        // is filled.
        loadCertificates(this.oauthRequest.getNi());
    }

    /**
     * When a request exists and its source differs from the looked-up value, GeralActivity is
     * brought forward with CLEAR_TOP and a fixed bundle (0 and 1004 among its values). Otherwise
     * the activity finishes.
     */
    private void goBack() {
        if (this.oauthRequest != null && !this.oauthRequest.getSource().equals(StringLookup.lookup("", ""))) {
            Intent it = new Intent(SelCertForAuthActivity.this, GeralActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putInt(StringLookup.lookup("", ""), 0);
            bundle.putString(StringLookup.lookup("", ""), StringLookup.lookup("", ""));
            bundle.putString(StringLookup.lookup("", ""), "");
            bundle.putInt(StringLookup.lookup("", ""), 1004);
            it.putExtras(bundle);
            startActivity(it);
        } else {
            finish();
        }
    }

    private void initView() {
        readExtras();
        this.recyclerView = (RecyclerView) findViewById(R.id.grid_certificados);
        setTitle(R.string.selecao_certificado);
    }

    /**
     * With no matching certificates, the retry action is wired to goBack. The message then depends
     * on ni: a null or empty ni gives the invalid-ni text, and any other value is wrapped in Ni so
     * that its type name and formatted value fill the not-found text.
     */
    private void loadCertificates(final String ni) {
        List<Certificate> certificates = SugarRecord.listAll(Certificate.class);
        List<Certificate> foundCerts = filterByNi(certificates, ni);

        if (foundCerts.isEmpty()) {
            setRetryText(StringLookup.lookup("", ""));
            this.setRetryAction(new Runnable() {
                @Override
                public void run() {
                    goBack();
                }
            });
            if (ni == null || ni.isEmpty()) {
                showError(getString(R.string.ni_invalido));
            } else {
                Ni niValue = new Ni(ni);
                showError(String.format(getString(R.string.certificado_n_o_encontrado_m_scara_faltante), niValue.getTypeName(), niValue.getFormattedValue()));
            }
        } else {
            // Assigning the adapter here stops onResume from calling setupRecycler again. In the
            // empty branch the adapter stays null, so each later onResume rebuilds and re-checks
            // the list.
            adapter = new SelectableCertificateAdapter(this, foundCerts);
            this.recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * super is not called; goBack alone decides between returning to GeralActivity and finishing.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_cert_for_auth);
        androidx.activity.EdgeToEdge.enable(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is only assigned once certificates are found, so this check lets
        // setupRecycler run again on later resumes until a list has been shown.
        if (adapter == null) setupRecycler();
    }
}
