/*
 * Shows the account's certificates in a horizontal list and reports a tapped or sole certificate,
 * plus an owner string, to a parent fragment implementing CertificateListener. onCreateView
 * inflates the layout, registers a one-shot local broadcast receiver and asks for the
 * certificates; on a broadcast the receiver either shows the cancelled state or starts a
 * CertificateLoadTask. The task callbacks reconcile fetched data with the SugarRecord store, then
 * setupRecycler builds a fresh adapter inside rootView. The listener is captured in onAttach and
 * cleared in onDetach, so every path that reaches it checks for null first.
 */
package app.certificate.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CertificateAdapter;
import app.certificate.LannoTixFragment;
import util.StringLookup;
import app.listener.ItemClickListener;
import app.listener.RecyclerItemTouchListener;
import actions.ActionType;
import app.task.ApiResult;
import app.task.CertificateLoadTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Fragment that displays the horizontal list of certificates
 * associated with the active account.
 */
public class CertificateListFragment extends LannoTixFragment implements CertificateLoadTask.RequestListener {

    /**
     * Inflated layout kept so the task callbacks, which run after onCreateView has returned, can
     * build the list inside it.
     */
    @Nullable
    private View rootView;

    private RecyclerView recyclerView;

    /**
     * Replaced on every setupRecycler call; the item click handler reads the tapped certificate
     * from whichever adapter is current.
     */
    @Nullable
    private CertificateAdapter certificateAdapter;

    /**
     * Created in registerReceiver and unregistered either by itself on its first broadcast or in
     * onDestroyView.
     */
    private BroadcastReceiver receiver;

    @Nullable
    private CertificateLoadTask loadTask;

    /**
     * Parent fragment that receives selections and owner changes; it stays null when the parent
     * does not implement CertificateListener, and it is reset to null in onDetach.
     */
    @Nullable
    private CertificateListener listener;

    /**
     * Configures the RecyclerView with a horizontal layout
     * and initializes the adapter.
     */
    private void setupRecycler(View view, List certificates) {
        // Horizontal and not reversed, so certificates scroll side by side in list order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);

        recyclerView = view.findViewById(R.id.certificados_lista);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // A pool limit of zero for view type 0 means item views of that type are discarded instead
        // of being kept for reuse.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        // Taps are handled by a touch listener rather than by the adapter: a tap maps its position
        // to a certificate and forwards it, while long presses do nothing.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(),
                recyclerView,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (listener == null) {
                            return;
                        }

                        Certificate selected = certificateAdapter.getItem(position);
                        listener.onCertificateSelected(selected);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));

        // Each call wraps the given list in a new adapter, replacing whatever list an earlier
        // result or cancellation installed.
        certificateAdapter = new CertificateAdapter(getActivity(), certificates);
        recyclerView.setAdapter(certificateAdapter);

        // A single certificate is selected automatically.
        Handler handler = new Handler();
        // Runs 100 ms after the adapter is attached and reads the listener again, because onDetach
        // may have cleared it in the meantime. A one-item list is selected for the user; with
        // zero, two or more items nothing is selected.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (certificates.size() == 1) {
                    listener.onCertificateSelected((Certificate) certificates.get(0));
                }
            }
        }, 100);
    }

    /**
     * Starts the task that loads the certificates.
     */
    private void startLoadTask() {
        // A new task is made for every load, and its start, result and cancellation come back
        // through the RequestListener methods below.
        loadTask = new CertificateLoadTask(this);
        loadTask.execute();
    }

    /**
     * Shows the loading dialog and asks for the certificates.
     */
    private void requestCertificates() {
        showLoading();
        requestWithCallback(StringLookup.lookup("", ""));
    }

    /**
     * Notifies the host about the owner of the certificates.
     */
    private void notifyOwner(String owner) {
        if (listener == null) {
            return;
        }

        listener.onOwnerChanged(owner);
    }

    /**
     * Merges certificates fetched by the task with those stored locally.
     * Deletes local certificates not found in the fetched list and updates specific fields when needed.
     */
    private List syncCertificates(List certificates) {
        // Starts from every stored certificate. Fetched entries with no stored match are never
        // added, so the returned list only holds rows that already exist in the database.
        List stored = SugarRecord.listAll(Certificate.class);

        // An empty fetched list returns an empty list and deletes nothing from the store.
        if (!certificates.isEmpty()) {
            // An explicit iterator is used so that unmatched rows can be removed from the returned
            // list while the loop runs.
            for (Iterator<Certificate> iterator = ((List<Certificate>) stored).iterator(); iterator.hasNext(); ) {
                Certificate local = iterator.next();
                try {
                    // Iterables.find throws NoSuchElementException when no fetched certificate has
                    // an equal installation value; the predicate skips null entries.
                    Certificate remote = (Certificate) com.google.common.collect.Iterables.find(certificates,
                            c -> c != null && ((Certificate) c).installation.equals(local.installation));

                    // Each of the three fields is compared and saved on its own. Objects.equals
                    // treats two nulls as equal, so a field that is null on both sides is left
                    // unchanged.
                    if (!java.util.Objects.equals(remote.emailRecuperacao, local.emailRecuperacao)) {
                        local.emailRecuperacao = remote.emailRecuperacao;
                        SugarRecord.save(local);
                    }

                    // The PIN flag is compared through isPinCheckRequired but copied through the
                    // checagemPinNecessaria field.
                    if (remote.isPinCheckRequired() != local.isPinCheckRequired()) {
                        local.checagemPinNecessaria = remote.checagemPinNecessaria;
                        SugarRecord.save(local);
                    }

                    if (!java.util.Objects.equals(remote.emailX509, local.emailX509)) {
                        local.emailX509 = remote.emailX509;
                        SugarRecord.save(local);
                    }
                } catch (NoSuchElementException e)  {
                    // A stored certificate missing from the fetched list is deleted from the
                    // database and dropped from the result; for example, stored A, B, C against
                    // fetched A, C leaves A and C.
                    SugarRecord.delete(local);
                    iterator.remove();
                }
            }
        } else {
            return new ArrayList();
        }

        return stored;
    }

    /**
     * Called when certificate loading starts.
     */
    @Override
    public void onTaskStarted() {
        showProgress(getString(R.string.certificates_loading));
    }

    /**
     * Handles the result of the certificate loading task.
     * Syncs certificates if successful or loads local list if failed,
     * notifies the owner, and sets up the RecyclerView.
     */
    @Override
    public void onTaskResult(ApiResult result) {
        // Clears the loading and progress dialogs before the list is rebuilt, whether the load
        // succeeded or failed.
        dismissAll();

        List resultList;

        if (result.isSuccess()) {
            List remote = (List) result.getData();
            // On success the list shown is the reconciled store, but the owner comes from the
            // owner field of the first fetched certificate.
            resultList = syncCertificates(remote);
            if (!remote.isEmpty()) {
                notifyOwner(((Certificate) remote.get(0)).owner);
            }
        } else {
            // On failure the full stored list is shown unchanged, and the owner comes from the
            // name field of the first stored certificate.
            resultList = SugarRecord.listAll(Certificate.class);
            if (!resultList.isEmpty()) {
                notifyOwner(((Certificate) resultList.get(0)).name);
            }
        }

        // Relies on onCreateView having set rootView, since setupRecycler looks up the list view
        // inside it.
        setupRecycler(rootView, resultList);
    }

    /**
     * Captures the host component when this fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a parent fragment is considered; the hosting activity is never taken as the
        // listener.
        Fragment target = getParentFragment();
        if (target instanceof CertificateListener) {
            listener = (CertificateListener) target;
        }
    }

    /**
     * Registers a local broadcast receiver that unregisters itself on receipt
     * and then shows the cancelled state, reloads the certificates or shows a message.
     */
    protected void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself before it acts, so each registration handles at
                // most one broadcast.
                ActionType action = (ActionType) intent.getSerializableExtra(StringLookup.lookup("", ""));
                LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver);

                // A missing action produces the certificates_was_modified error, CANCELLED shows
                // the cancelled state, and any other action reloads through a new task.
                if (action != null) {
                    if (action == ActionType.CANCELLED) {
                        showCancelled();
                    } else {
                        startLoadTask();
                    }
                } else {
                    String resource = context
                            .getResources()
                            .getString(R.string.certificates_was_modified);
                    showErrorDialog(resource);
                }

            }
        };

        // Registered with LocalBroadcastManager, so only broadcasts sent through that in-process
        // manager reach it.
        LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(receiver, new IntentFilter(StringLookup.lookup("", "")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_certificado_lista, container, false);
        // Dialogs are initialised first because both the receiver and the request path show them;
        // the receiver is registered before the request is made.
        initDialogs(rootView);
        registerReceiver();
        requestCertificates();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver here as well, covering the case where no broadcast arrived
        // before the view was destroyed.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver);
    }

    /**
     * Clears the reference to the registered listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the delayed auto-selection and later task results skip the parent once
        // it is detached.
        listener = null;
    }

    /**
     * Called when a certificate load task is cancelled.
     * Shows the certificates with a checked PIN.
     */
    @Override
    public void onTaskCancelled() {
        // After a cancelled load only certificates returned by listWithPinChecked are listed, and
        // the owner comes from the first one's name.
        List<Certificate> last = Certificate.listWithPinChecked();
        setupRecycler(rootView, last);
        if (!last.isEmpty()) {
            notifyOwner(last.get(0).name);
        }
    }

    /**
     * onCertificateSelected fires on a tap or when exactly one certificate is listed;
     * onOwnerChanged fires after a result or cancellation whose list is not empty.
     */
    interface CertificateListener {
        void onCertificateSelected(Certificate certificate);
        void onOwnerChanged(String owner);
    }
}
