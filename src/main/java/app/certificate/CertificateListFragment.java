/*
 * Shows the user's certificates in a swipe-to-refresh list, keeps the local SugarRecord copies in
 * step with the list the server returns, and runs single-certificate actions from an action mode.
 * Refreshes, removals and fingerprint revocations all go the same way: requestWithCallback sends a
 * request, and a LocalBroadcastManager receiver gets an ActionType result. On SUCCESS the receiver
 * either reloads the list through loadCertificates or shows a confirmation dialog whose positive
 * button does the work. Receivers are registered in onResume and unregistered in onPause. Action
 * callbacks first capture the adapter's selection into selectedCertificates, which the dialog
 * handlers and checkPinChanged read later.
 */
package app.certificate;

import app.adapter.SelectableCertificateAdapter;
import app.dialog.CertificateRecovery;
import app.selection.SelectionCallback;
import app.task.ApiResult;
import app.task.CertificateIdListTask;
import app.task.CertificateDeletionTask;
import app.listener.ItemClickListener;
import app.listener.RecyclerItemTouchListener;
import actions.ActionType;
import com.google.common.collect.Iterables;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import util.Logger;
import prefs.Preferences;
import com.google.common.base.Predicate;
import util.StringLookup;

import com.orm.SugarRecord;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.ui.activities.CertificateFingerprintActivity;
import br.gov.tordetra.lannotix.ui.activities.CheckPinActivity;
import br.gov.tordetra.lannotix.ui.activities.EmailViewActivity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Implements SelectionCallback.SelectionListener, so the action-mode menu calls back into
 * onRemove, onFingerprint, onEditEmail, onRecovery and onCheckPin.
 */
public class CertificateListFragment extends LannoTixFragment implements SelectionCallback.SelectionListener {

  /**
   * Used both as the request passed to requestWithCallback and as syncReceiver's IntentFilter
   * action, so the broadcast for that request leads to loadCertificates.
   */
  public static final String REFRESH_ACTION = StringLookup.lookup("", "");

  /**
   * The host activity is cast to this on a tap outside action mode, on the add button and on the
   * add menu item.
   */
  public interface CertificateListener {
    void openCertificate(Certificate certificate, int listPosition);

    void onAddCertificate();
  }

  private SelectableCertificateAdapter adapter;
  /**
   * True from a deletion task's onPreExecute until its onPostExecute; onActivityCreated reads it
   * to show the loading message again on a recreated view.
   */
  private boolean loadingPending = false;

  private BroadcastReceiver syncReceiver = null;
  private BroadcastReceiver fingerprintReceiver = null;
  private BroadcastReceiver removeReceiver = null;
  private RecyclerView recyclerView;
  private SwipeRefreshLayout swipeRefreshLayout;
  private Button actionButton;
  private ActionMode actionMode;
  private AlertDialog.Builder removeDialog;
  private AlertDialog.Builder revokeDialog;
  /**
   * Snapshot of the adapter selection, taken when an action is chosen and read after the matching
   * broadcast or dialog, so it must be set before those run.
   */
  private List selectedCertificates;
  private SelectionCallback selectionCallback;
  /**
   * Set during reconciliation when a stored certificate lacks an email; cleared as soon as the
   * toast is shown.
   */
  private Boolean showNoEmailToast = false;
  /**
   * Set by onCheckPin and consumed by onResume after CheckPinActivity returns.
   */
  private Boolean pendingPinCheck = false;

  private void showLoadingMessage() {
    showProgress(getResources().getString(R.string.removendo_listar_certificados));
  }

  /**
   * Keeps at most one item selected. With item 3 selected, tapping 5 clears and toggles 5; tapping
   * 3 again only clears, which leaves no selection and finishes the action mode.
   */
  private void updateSelection(int position) {
    List<Certificate> selecteds = adapter.getSelectedItems();
    if (selecteds.isEmpty()) {
      adapter.toggle(position);
    } else {
      adapter.clearSelection();
      if (adapter.indexOf(selecteds.get(0)) != position)
        adapter.toggle(position);
    }

    boolean hasSelection = adapter.getSelectedCount() > 0;

    if (hasSelection) {
      Long certificateId = adapter.getSelectedItems().get(0).getId();
      // Reloads the record by id so the fingerprint and PIN flags come from stored state rather
      // than the adapter's copy.
      Certificate certificate = SugarRecord.findById(Certificate.class, certificateId);
      // The action mode and its callback are created once; later selections only update the
      // options on the existing callback.
      if (actionMode == null) {
        selectionCallback = new SelectionCallback(adapter, this, hasFingerprintEnrolled(), certificate.isPinCheckRequired());
        actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(selectionCallback);
      }

      // A null fingerprint flag counts as disabled.
      if (certificate.fingerprint == null || !certificate.fingerprint)
        selectionCallback.hideFingerprintOption();
      else
        selectionCallback.showFingerprintOption();

      selectionCallback.setEmailAvailable(certificate.hasEmail());

      selectionCallback.setPinCheckRequired(certificate.isPinCheckRequired());
    }


    // onDestroyActionMode then clears actionMode so the next selection starts a new one.
    if (!hasSelection && actionMode != null)
      actionMode.finish();
  }

  private void setupRecyclerView(View v) {
    swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
    // Pull-to-refresh only sends the request; the list is rebuilt when the resulting broadcast
    // arrives.
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        showProgress(getString(R.string.obtendo_listar_certificados));
        requestWithCallback(StringLookup.lookup("", ""));
      }
    });

    recyclerView = (RecyclerView) v.findViewById(R.id.certificate_list);
    
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // With a pool size of 0 for view type 0, rows of that type are never kept for reuse and are
    // created anew.
    recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
    // In action mode a tap changes the selection, otherwise it opens the certificate; a long press
    // always goes through updateSelection and so can start the action mode.
    recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), recyclerView, new ItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        if (actionMode != null) {
          updateSelection(position);
        } else {
          try {
            ((CertificateListener) getActivity()).openCertificate(adapter.getItem(position), position);
          } catch (ClassCastException e) { /* host activity is not a CertificateListener */ }
        }
      }

      @Override
      public void onItemLongClick(View view, int position) {
        updateSelection(position);
      }
    }));
    // The first load is requested as soon as the view is built.
    swipeRefreshLayout.setRefreshing(true);
    showProgress(getString(R.string.obtendo_listar_certificados));
    requestWithCallback(REFRESH_ACTION);
  }



  /**
   * Starts one CertificateDeletionTask per selected certificate, and each one reloads the list on
   * success.
   */
  private void deleteCertificates() {
    for (Object object : selectedCertificates) {
      final Certificate certificate = (Certificate)object;

      new CertificateDeletionTask(getContext()) {

        @Override
        protected void onPreExecute() {
          loadingPending = true;
          showLoadingMessage();
        }

        @Override
        protected void onPostExecute(ApiResult result) {
          dismissAll();
          if (result.isSuccess()) {
            // The local record is removed only after the task reports success.
            SugarRecord.delete(certificate);
            swipeRefreshLayout.setRefreshing(true);
            showProgress(getString(R.string.obtendo_listar_certificados));
            requestWithCallback(StringLookup.lookup("", ""));
          } else {
            showResultError(result);
          }
          loadingPending = false;
        }
      }.execute(certificate);
    }
  }

  /**
   * Acts only on the first selected certificate. It sets the flag on both the adapter copy and the
   * stored copy so the row updates without a reload, and it does nothing when fingerprint is
   * already off or null.
   */
  private void disableFingerprint() {
    Preferences preferences = Preferences.getInstance(getContext());
    Certificate certificate = (Certificate) selectedCertificates.get(0);
    Certificate storeCert = SugarRecord.findById(Certificate.class, certificate.getId());

    if (storeCert.fingerprint != null && storeCert.fingerprint) {
      storeCert.fingerprint = certificate.fingerprint = false;
      storeCert.save();
      preferences.removeInstallation(storeCert.installation);
      dismissAll();
      adapter.notifyDataSetChanged();
    }
  }

  private void loadCertificates() {
    new CertificateIdListTask(getContext()) {

      // Holds the swipe layout through a WeakReference so the task does not keep it strongly
      // reachable.
      WeakReference refreshLayoutRef = new WeakReference(swipeRefreshLayout);

      @Override
      protected void onPostExecute(ApiResult result) {
        Logger.debug(StringLookup.lookup("", ""));
        if (result.isSuccess()) {
          List<Certificate> certificates = (List<Certificate>)result.getData();
          // A new adapter is built on each successful load, so any selection held by the old
          // adapter is dropped.
          adapter = new SelectableCertificateAdapter(getActivity(), certificates);
          recyclerView.setAdapter(adapter);
          adapter.notifyDataSetChanged();
          // Reconciles each stored record against the server list by installation. Matching
          // records get their email, PIN and X509 email fields copied in, and records with no
          // match are deleted; for example, with stored A and B and a server list of only A, B is
          // removed.
          if (certificates.size() > 0) {
            for (final Certificate stored : SugarRecord.listAll(Certificate.class)) {
              // Checked on the stored copy before its fields are refreshed below.
              if (stored != null && !stored.hasEmail())
                showNoEmailToast = true;
              try {
                Certificate inCertificate = (Certificate) Iterables.find(certificates, new Predicate() {
                  @Override
                  public boolean apply(Object object) {
                    Certificate cert = (Certificate) object;
                    return cert.installation.equals(stored.installation);
                  }
                });
                if (inCertificate.emailRecuperacao != stored.emailRecuperacao) {
                  stored.emailRecuperacao = inCertificate.emailRecuperacao;
                  SugarRecord.save(stored);
                }
                if (inCertificate.isPinCheckRequired() != stored.isPinCheckRequired()) {
                  stored.checagemPinNecessaria = inCertificate.checagemPinNecessaria;
                  SugarRecord.save(stored);
                }
                if (inCertificate.emailX509 != stored.emailX509) {
                  stored.emailX509 = inCertificate.emailX509;
                  SugarRecord.save(stored);
                }
              } catch (NoSuchElementException o) {
                SugarRecord.delete(stored);
              }
            }
          }
        }
        // Runs whether or not the load succeeded, so the progress and refresh spinner are always
        // stopped.
        dismissAll();
        ((SwipeRefreshLayout) refreshLayoutRef.get()).setRefreshing(false);
        if (showNoEmailToast) {
          showNoEmailToast = false;
          Toast.makeText(getActivity(), getActivity().getString(R.string.reset_pendente), Toast.LENGTH_LONG).show();
        }
      }
    }.execute();
  }

  /**
   * Opens CheckPinActivity only when at least one stored certificate requires a PIN check, passing
   * the first selected certificate's id when there is one.
   */
  private void checkPinRequired() {
    List<Certificate> certificates = Certificate.listWithPinCheckRequired();
    if (certificates != null && certificates.size() > 0) {
      Intent i = new Intent(getActivity(), CheckPinActivity.class);

      selectedCertificates = adapter.getSelectedItems();

      if (selectedCertificates != null) {
        Certificate certificate = (Certificate) selectedCertificates.get(0);
        if (certificate != null)
          i.putExtra(StringLookup.lookup("", ""), certificate.getId());
      }

      startActivity(i);
    }
  }

  /**
   * False when there is no FingerprintManager or no hardware; otherwise it reports whether any
   * fingerprint is enrolled.
   */
  private boolean hasFingerprintEnrolled() {
    FingerprintManager manager = getActivity().getSystemService(FingerprintManager.class);

    if (manager != null && manager.isHardwareDetected()) {
      return manager.hasEnrolledFingerprints();
    }

    return false;
  }

  /**
   * Compares each selected adapter copy's PIN flag with the stored record and refreshes the whole
   * list at the first difference. It returns at once when nothing was captured.
   */
  private void checkPinChanged() {
    Certificate storeCert;
    if (selectedCertificates == null)
      return;
    for (Object object : selectedCertificates) {
      Certificate certificate = (Certificate)object;
      storeCert = SugarRecord.findById(Certificate.class, certificate.getId());
      if (certificate.isPinCheckRequired() != storeCert.isPinCheckRequired()) {
        adapter.notifyDataSetChanged();
        return;
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Forwards the add action to the host, then lets the superclass handle the item as well.
    if (item.getItemId() == R.id.menu_add)
      ((CertificateListener) getActivity()).onAddCertificate();

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();

    // Must unregister broadcast receivers
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fingerprintReceiver);
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(removeReceiver);
  }

  /**
   * Opens the email screen for the first selected certificate by id.
   */
  @Override
  public void onEditEmail() {
    selectedCertificates = adapter.getSelectedItems();
    Certificate certificate = (Certificate) selectedCertificates.get(0);
    Intent i = new Intent(getActivity(), EmailViewActivity.class);
    i.putExtra(StringLookup.lookup("", ""), certificate.getId());
    startActivity(i);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Register broadcast receivers
    registerReceivers();

    // Refresh the list if the PIN requirement of a selected certificate changed
    if (pendingPinCheck) {
       checkPinChanged();
       pendingPinCheck = false;
    }
  }

  /**
   * Ends the action mode so the selection UI does not survive leaving the screen.
   */
  @Override
  public void onStop() {
    super.onStop();

    if (actionMode != null)
      actionMode.finish();
  }

  @Override
  public void onRecovery() {
    selectedCertificates = adapter.getSelectedItems();
    Certificate certificate = (Certificate) selectedCertificates.get(0);
    new CertificateRecovery(getActivity(), certificate);
  }

  /**
   * Clearing the reference lets updateSelection start a fresh action mode next time.
   */
  @Override
  public void onDestroyActionMode() {
    if (actionMode != null)
      actionMode = null;
  }

  /**
   * Does not delete anything. The request's broadcast reaches removeReceiver, which shows
   * removeDialog, and its positive button runs deleteCertificates on the selection captured here.
   */
  @Override
  public void onRemove() {
    swipeRefreshLayout.setRefreshing(true);
    requestWithCallback(StringLookup.lookup("", ""));
    selectedCertificates = adapter.getSelectedItems();
  }

  /**
   * Shows the loading message again if a deletion was still running when the view was recreated.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setupToolbar();

    if (loadingPending) {
      showLoadingMessage();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 1010 is the request code onFingerprint uses; a successful result reloads the list.
    if (resultCode == Activity.RESULT_OK && requestCode == 1010) {

      swipeRefreshLayout.setRefreshing(true);
      Logger.debug(StringLookup.lookup("", ""));
      showProgress(getString(R.string.obtendo_listar_certificados));
      requestWithCallback(REFRESH_ACTION);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Retaining the instance keeps fields such as loadingPending and selectedCertificates across
    // activity recreation.
    setRetainInstance(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    menuInflater.inflate(R.menu.certificate, menu);
    super.onCreateOptionsMenu(menu, menuInflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.certificate_list, container, false);

    getActivity().setTitle(getResources().getString(R.string.lannotix));

    initDialogs(v);

    // The retry action only sends the host back.
    setRetryAction(new Runnable() {
      @Override
      public void run() {
        getActivity().onBackPressed();
      }
    });

    setupRecyclerView(v);

    actionButton = (Button) v.findViewById(R.id.add_certificate_oauth2);

    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((CertificateListener) getActivity()).onAddCertificate();
      }
    });

    // Both buttons stop the refresh spinner; only the positive button deletes.
    DialogInterface.OnClickListener removeListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            deleteCertificates();
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            dismissAll();
            break;
        }
        swipeRefreshLayout.setRefreshing(false);
      }
    };

    removeDialog = new AlertDialog.Builder(getActivity());
    removeDialog.setPositiveButton(StringLookup.lookup("", ""), removeListener)
            .setNegativeButton(StringLookup.lookup("", ""), removeListener);

    // Same pattern as removeListener, with disableFingerprint on the positive button.
    DialogInterface.OnClickListener revokeListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            disableFingerprint();
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            dismissAll();
            break;
        }
        swipeRefreshLayout.setRefreshing(false);
      }
    };

    revokeDialog = new AlertDialog.Builder(getActivity());
    revokeDialog.setPositiveButton(StringLookup.lookup("", ""), revokeListener)
            .setNegativeButton(StringLookup.lookup("", ""), revokeListener);

    return v;
  }

  /**
   * Like onRemove, the broadcast leads to fingerprintReceiver, which shows revokeDialog for
   * confirmation.
   */
  @Override
  public void onDisableFingerprint() {
    swipeRefreshLayout.setRefreshing(true);
    requestWithCallback(StringLookup.lookup("", ""));
    selectedCertificates = adapter.getSelectedItems();
  }

  /**
   * Sends the id and adapter position; onActivityResult handles request code 1010.
   */
  @Override
  public void onFingerprint() {
    selectedCertificates = adapter.getSelectedItems();
    Certificate certificate = (Certificate) selectedCertificates.get(0);
    Intent i = new Intent(getActivity(), CertificateFingerprintActivity.class);
    i.putExtra(StringLookup.lookup("", ""), certificate.getId());
    i.putExtra(StringLookup.lookup("", ""), adapter.indexOf(certificate));
    startActivityForResult(i, 1010);
  }


  /**
   * Builds new receivers on each call, which is why onPause unregisters the current ones. Each
   * reads an ActionType extra and branches three ways: CANCELLED, SUCCESS, or any other value as
   * failure.
   */
  protected void registerReceivers() {
    syncReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        ActionType actionType = (ActionType) intent.getSerializableExtra(StringLookup.lookup("", ""));
        String message;

        Logger.debug(StringLookup.lookup("", ""));

        switch (actionType) {
          case CANCELLED:
            showCancelled();
            break;
          case SUCCESS:
            loadCertificates();
            break;
          default:
            // Only this receiver stops the refresh spinner on failure.
            swipeRefreshLayout.setRefreshing(false);
            message = context.getResources().getString(R.string.failure);
            showErrorDialog(message);
            break;
        }
      }
    };

    fingerprintReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        ActionType actionType = (ActionType) intent.getSerializableExtra(StringLookup.lookup("", ""));
        String message;

        switch (actionType) {
          case CANCELLED:
            showCancelled();
            break;
          case SUCCESS:
            // The builder is reused; each show() creates a new dialog from it.
            revokeDialog.setTitle(R.string.biometria_revogada);
            revokeDialog.setMessage(StringLookup.lookup("", "")).show();
            break;
          default:
            message = context.getResources().getString(R.string.failure);
            showErrorDialog(message);
            break;
        }
      }
    };

    removeReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        ActionType actionType = (ActionType) intent.getSerializableExtra(StringLookup.lookup("", ""));
        String message;

        switch (actionType) {
          case CANCELLED:
            showCancelled();
            break;
          case SUCCESS:
            removeDialog.setTitle(StringLookup.lookup("", ""));
            removeDialog.setMessage(StringLookup.lookup("", "")).show();
            break;
          default:
            message = context.getResources().getString(R.string.failure);
            showErrorDialog(message);
            break;
        }
      }
    };

    // Each receiver is keyed to its own action, and syncReceiver uses REFRESH_ACTION.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, new IntentFilter(REFRESH_ACTION));
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(fingerprintReceiver, new IntentFilter(StringLookup.lookup("", "")));
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(removeReceiver, new IntentFilter(StringLookup.lookup("", "")));
  }

  @Override
  public void onCheckPin() {
    // Set before the PIN activity starts so onResume runs checkPinChanged on return.
    pendingPinCheck = true;
    checkPinRequired();
  }

  @Override
  public void onDetach() {
    // Dismisses any open dialogs or progress before the fragment leaves its activity.
    dismissAll();
    super.onDetach();
  }
}
