/*
 * Shows the stored computers in a swipeable, multi-select list and lets the user add or delete one
 * by scanning a QR code. setupViews issues a request through requestWithCallback. A local
 * broadcast then reaches loadReceiver, which runs loadComputers; that task fills a new adapter and
 * replaces the saved Computer records with the result. When the action mode reports removal,
 * onRemove keeps the adapter's selected items and issues another request, and deleteReceiver's
 * success runs deleteSelected on them. Receivers live from onResume to onPause, and the hosting
 * activity must implement ComputerSelectListener to receive scanned computers.
 */
package app.certificate;

import app.task.ComputerDeletionTask;
import app.task.ApiResult;
import app.task.ComputerListTask;
import app.adapter.SelectableComputerAdapter;
import app.actionmode.SelectionActionModeCallback;
import app.listener.ItemClickListener;
import app.listener.RecyclerItemTouchListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import util.StringLookup;
import actions.ActionType;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.orm.SugarRecord;
import br.gov.tordetra.lannotix.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.gov.tordetra.lannotix.models.Computer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComputerListFragment extends LannoTixFragment implements SelectionActionModeCallback.ActionModeListener
{
  private Button addButton;
  private SelectableComputerAdapter adapter;
  /**
   * Set true in each deletion task's onPreExecute and false in each result handler; because the
   * instance is retained, onActivityCreated reads it to show the progress again after the activity
   * is recreated.
   */
  private boolean deleting = false;
  private BroadcastReceiver loadReceiver = null;
  private BroadcastReceiver deleteReceiver = null;
  /**
   * Filled from the adapter's selection in onRemove and walked by deleteSelected when the delete
   * broadcast reports success.
   */
  private List selectedComputers = new ArrayList();
  private ProgressDialog progressDialog;
  private RecyclerView recyclerView;
  private TextView emptyView = null;
  private SwipeRefreshLayout swipeRefresh;
  /**
   * Non-null while the selection action mode is open; onActionModeDestroyed sets it back to null.
   */
  private ActionMode actionMode;

    /**
    * Handles the scanned contents
    * @param result the scanned text
    */

  private void handleScanResult(String result)
  {
    // Computer.from returns null for text it cannot read as a computer, which leads to the error
    // dialog; otherwise the cast below needs the activity to implement ComputerSelectListener.
    Computer computer = Computer.from(result);
    if (computer != null)
    {
      ((ComputerSelectListener)getActivity()).onComputerSelected(computer);
    }
    else
    {
      showErrorDialog(getString(R.string.error_invalid_computer));
    }
  }

  /**
   * Toggles one row, then opens the action mode on the first selected item and finishes it when
   * the count drops to zero. For example, a long press on row 3 with nothing selected gives a
   * count of 1, starts the mode and titles it with "1".
   */
  private void updateSelection(int position)
  {
    adapter.toggle(position);
    boolean hasCheckedItems = adapter.getSelectedCount() > 0;
    if (hasCheckedItems && actionMode == null)
    {
      actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(new SelectionActionModeCallback(adapter, this));
    }
    else if (!hasCheckedItems && actionMode != null)
    {
      actionMode.finish();
    }
    if (actionMode != null)
    {
      actionMode.setTitle(getString(R.string.items_selected, String.valueOf(adapter.getSelectedCount())));
    }
  }

  /**
   * Initializes the views
   * @param view the parent view
   */

  private void setupViews(View view)
  {
    swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
    // A pull-to-refresh shows the spinner and issues the same request as the initial load; the
    // loaded result turns the spinner off.
    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        ComputerListFragment.this.swipeRefresh.setRefreshing(true);
        ComputerListFragment.this.requestWithCallback(StringLookup.lookup("",""));
      }
    });

    recyclerView = view.findViewById(R.id.recycler_view);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
    // Keeps no spare views of type 0 in the shared pool.
    recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
    // A tap toggles a row only while selection mode is open, while a long press always toggles, so
    // only a long press can start selecting.
    recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), recyclerView, new ItemClickListener()
        {

          @Override
          public void onItemClick(View view, int position) {
            if (actionMode != null)
            {
              updateSelection(position);
            }
          }

          @Override
          public void onItemLongClick(View view, int position) {
            updateSelection(position);
          }
        }));
    // First request for the list, made as soon as the views are wired.
    requestWithCallback(StringLookup.lookup("",""));
  }

  private void scanComputer()
  {
    // Restricts the scanner to QR codes; the scanned text comes back through onActivityResult.
    IntentIntegrator.forSupportFragment(this).setPrompt(getString(R.string.confirm_computer_delete))
        .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE).initiateScan();
  }

  private void deleteSelected()
  {
    // Starts one deletion task per selected computer, each executed with a one-element array.
    Iterator iter = selectedComputers.iterator();
    while (iter.hasNext())
    {
      final Computer[] computers = {(Computer)iter.next()};
      new ComputerDeletionTask(this.getContext()) {
        @Override
        protected void onPostExecute(ApiResult result)
        {
          handleResult(result);
        }

        protected void handleResult(ApiResult result)
        {
          // A successful deletion triggers a fresh request so the list reloads; a failure shows
          // the result's error.
          if (result.isSuccess())
          {
            dismissAll();
            requestWithCallback(StringLookup.lookup("", ""));
          } else {
            showResultError(result);
          }
          ComputerListFragment.this.dismissAll();
          deleting = false;
        }

        @Override
        protected void onPreExecute() {
          showDeleteProgress();
          deleting = true;
        }

      }.execute(computers);
    }
  }

  private void loadComputers()
  {

    ComputerListTask task = new ComputerListTask(this.getContext()) {
      // Holds the refresh layout weakly so the running task does not keep it reachable.
      WeakReference<SwipeRefreshLayout> layoutRef = new WeakReference<>(ComputerListFragment.this.swipeRefresh);
      @Override
      protected void onPostExecute(Object result) {
        handleResult((ApiResult) result);
      }

      protected void handleResult(ApiResult result) {
        if (result.isSuccess())
        {
          List<Computer> computers = (List<Computer>)result.getData();
          // Null data is treated as an empty list, so the empty view is shown instead of failing
          // on the loop below.
          if (computers == null)
          {
            computers = new ArrayList<>();
          }
          // Each successful load builds a new adapter, so any previous selection is not carried
          // over.
          adapter = new SelectableComputerAdapter(ComputerListFragment.this.getActivity(), computers);
          adapter.notifyDataSetChanged();
          recyclerView.setAdapter(adapter);
          // replace the locally stored computers with the loaded list
          SugarRecord.deleteAll(Computer.class);
          for (Computer computer : computers)
          {
            SugarRecord.save(computer);
          }
        }
        // The empty view appears only when an adapter exists and has zero items; with no adapter
        // yet, for example after a first failed load, the list stays visible.
        if (adapter != null && adapter.getItemCount() == 0)
        {
          recyclerView.setVisibility(View.GONE);
          emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
          recyclerView.setVisibility(View.VISIBLE);
          emptyView.setVisibility(View.GONE);
        }
        dismissAll();
        layoutRef.get().setRefreshing(false);
      }

    };
    task.execute(getActivity());
  }

  private void showDeleteProgress()
  {
    showLoading();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // Delete from the menu opens the scanner rather than deleting directly, with the confirmation
    // text as the scan prompt.
    if (menuItem.getItemId() == R.id.menu_delete) {
      scanComputer();
    };
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loadReceiver);
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteReceiver);
  }

  @Override
  public void onResume() {
    super.onResume();
    registerReceivers();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unregistering here pairs with registration in onResume, so broadcasts sent while paused are
    // not delivered; an open selection mode is also finished.
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loadReceiver);
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteReceiver);
    if (actionMode != null) {
      actionMode.finish();
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onActionModeDestroyed() {
    // Clearing the field lets the next selection start a new action mode.
    if (actionMode != null) {
      actionMode = null;
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    setupToolbar();
    // Re-shows the progress dialog if a deletion was running when the view was rebuilt.
    if (deleting)
    {
      showDeleteProgress();
    }
  }

  /**
   * Implemented by the hosting activity to receive a computer parsed from a scanned code.
   */
  public interface ComputerSelectListener
  {
    void onComputerSelected(Computer computer);
  }

  /**
  * Handles the result of the scan
  * @param requestCode the activity request id
  * @param resultCode  the activity result code
  * @param intent response data intent
  */

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // parseActivityResult returns null for request codes that are not the scanner's, and those go
    // to super. Null contents with RESULT_CANCELED shows a toast, and null contents with any other
    // code does nothing.
    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
    if (result != null)
    {
      String contents = result.getContents();
      if (contents != null)
      {
        handleScanResult(contents);
      }
      else if (resultCode == Activity.RESULT_CANCELED)
      {
        Toast.makeText(getActivity(), getResources().getString(R.string.scan_cancelled), Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      super.onActivityResult(requestCode, resultCode, intent);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps fields such as deleting, adapter and selectedComputers across configuration changes.
    setRetainInstance(true);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.computer_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.computer_list, container, false);

    addButton = view.findViewById(R.id.btn_add);
    addButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        scanComputer();
      }
    });
    initDialogs(view);
    // The retry action leaves the screen by going back instead of repeating the request.
    this.setRetryAction(new Runnable() {
      @Override
      public void run() {
        ComputerListFragment.this.getActivity().onBackPressed();
      }
    });
    setupViews(view);
    getActivity().setTitle(this.getResources().getString(R.string.computer_list));
    emptyView = ((TextView)view.findViewById(R.id.empty_view));
    return view;
  }

  protected void registerReceivers()
  {
    // New receiver objects are created on every resume. Each reads an ActionType extra: SUCCESS
    // reloads or deletes, CANCELLED shows the cancelled state, and any other value shows a generic
    // error dialog.
    loadReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        ActionType type = (ActionType) intent.getSerializableExtra(StringLookup.lookup("",""));
        switch (type)
        {
          case SUCCESS:
            ComputerListFragment.this.loadComputers();
            break;
          case CANCELLED:
            ComputerListFragment.this.showCancelled();
            break;
          default:
            String message = context.getResources().getString(R.string.an_error_occurred);
            ComputerListFragment.this.showErrorDialog(message);
            break;
        }
      }
    };
    deleteReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        ActionType type = (ActionType) intent.getSerializableExtra(StringLookup.lookup("",""));
        switch (type)
        {
          case SUCCESS:
            ComputerListFragment.this.deleteSelected();
            break;
          case CANCELLED:
            ComputerListFragment.this.showCancelled();
            break;
          default:
            String message = context.getResources().getString(R.string.an_error_occurred);
            ComputerListFragment.this.showErrorDialog(message);
            break;
        }
      }
    };
    // Both filters and the extra key come from StringLookup, and the filter actions decide which
    // receiver a broadcast reaches.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loadReceiver, new IntentFilter(StringLookup.lookup("","")));
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteReceiver, new IntentFilter(StringLookup.lookup("","")));
  }

  @Override
  public void onDestroyView() {
    // Dismisses a showing progress dialog before the view goes away so it is not left attached to
    // a destroyed view.
    if (progressDialog != null && progressDialog.isShowing())
      progressDialog.dismiss();
    super.onDestroyView();
  }

  @Override
  public void onRemove() {
    // Starts the refresh spinner and request, and captures the current selection, which
    // deleteSelected uses once the delete broadcast reports success.
    swipeRefresh.setRefreshing(true);
    requestWithCallback(StringLookup.lookup("",""));
    selectedComputers = adapter.getSelectedItems();
  }

}
