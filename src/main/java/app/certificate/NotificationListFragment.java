/*
 * Lists locally stored notifications, reconciles them with the server, and lets the user open,
 * multi-select and delete them. loadNotifications reads all Notification records through
 * SugarRecord and groups their ids by a status field into three lists. It sends them in one
 * BatchRequestTask, deletes every record the server reports as expired or no longer awaiting, and
 * binds the remainder to a fresh adapter. A broadcast receiver, registered in onResume and
 * unregistered in onPause, reacts to a background result: SUCCESS starts
 * PendingSignatureRequestsTask, whose callback merges the fetched notifications and reloads the
 * list. A tap opens a notification unless selection mode is active, and a long press toggles
 * selection, with an ActionMode kept alive while anything is selected.
 */
package app.certificate;

import com.google.common.collect.Iterables;

import actions.ActionType;
import app.adapter.SelectableNotificationAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.common.base.Predicate;
import app.listener.ItemClickListener;
import app.listener.RecyclerItemTouchListener;
import app.notification.NotificationHandler;
import app.selection.SelectionActionMode;
import util.StringLookup;
import app.task.ApiResult;
import app.task.BatchRequestTask;
import app.task.PendingSignatureRequestsTask;

import com.orm.SugarRecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Notification;
import br.gov.tordetra.lannotix.models.NotificationStatus;
import br.gov.tordetra.lannotix.ws.dto.AuthDriverNotificationDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListFragment extends LannoTixFragment implements SelectionActionMode.ActionModeCallback {
  /** recycler view adapter */
  private SelectableNotificationAdapter adapter;

  /** android widgets */
  private RecyclerView recyclerView;

  /**
   * Assigned as the last step of onCreateView and read by the batch result handler, which switches
   * between this view and the list.
   */
  private TextView emptyView = null;
  private SwipeRefreshLayout swipeRefresh;

  /** broadcast receiver */
  private BroadcastReceiver receiver = null;
  private ActionMode actionMode;
  /**
   * Replaced with a new listener on every call to syncWithServer.
   */
  private PendingSignatureRequestsTask.PendingRequestsListener syncCallback;

  public NotificationListFragment() {}

  /**
   * Each sync builds and stores a new listener; onTaskStarted shows loading, and onTaskResult ends
   * by reloading the list, which also starts the server status check.
   */
  private void syncWithServer() {
    /** start async task to sync notifications */
    new PendingSignatureRequestsTask(getActivity(), syncCallback = createSyncCallback()).execute();
  }

  /**
   * Reads the notification at the adapter position, logs its JSON and asks NotificationHandler for
   * an intent; a null intent means nothing is opened. The adapter must already be set, and the
   * call does nothing when the fragment is detached.
   */
  private void openNotification(final int index) {
    /** retrieve activity from current context */
    FragmentActivity activity = getActivity();

    if (null != activity) {
      /** retrieve notification from list */
      final Notification notification = adapter.getItem(index);
      JSONObject json = notification.getJSONMessage();
      String debug = StringLookup.get("", "");
      Log.i(debug, json.toString());
      NotificationHandler handler = new NotificationHandler();
      Intent i = handler.createIntentFromJson(activity, json);

      if (null != i) {
        handler.startNotificationActivity(activity, i);
      }
    }
  }

  @NonNull
  private PendingSignatureRequestsTask.PendingRequestsListener createSyncCallback() {
    return new PendingSignatureRequestsTask.PendingRequestsListener() {
      @Override
      public void onTaskStarted() {
        /** reset fragment before starting async task */
        showLoading();
      }

      @SuppressWarnings("unchecked")
      @Override
      public void onTaskResult(ApiResult result) {
        // The result data is cast without a check; a null or empty list skips the local update,
        // but loadNotifications still runs so the list is refreshed.
        List<AuthDriverNotificationDTO> notifications =
            (List<AuthDriverNotificationDTO>) result.getData();

        if (null != notifications && !notifications.isEmpty()) {
          /** update notification status */
          Notification.updateNotifications(notifications);
        }

        /** refresh fragment */
        loadNotifications();
      }

      @Override
      public void onTaskCancelled() {
        /** dismiss swiper effect */
        dismissAll();
      }
    };
  }

  /**
   * Reads every stored notification, collects ids per status, and asks the server which ones
   * changed; only the task's result handler updates the displayed list.
   */
  private void loadNotifications() {
    /** show loading swiper effect */
    swipeRefresh.setRefreshing(true);

    /** load messages from local database */
    final List<Notification> notifications =
        SugarRecord.listAll(
            Notification.class,
            StringLookup.get("", ""));

    /** codes */
    long code;

    /** list codes */
    List<Long> approvedCodes = new ArrayList<Long>();
    List<Long> processingCodes = new ArrayList<Long>();
    List<Long> errorCodes = new ArrayList<Long>();

    // A record whose status field matches the first key has its id added to errorCodes; a status
    // matching none of the three keys is not sent, and a JSON error on one record skips only that
    // record.
    for (Notification n : notifications) {
      try {
        String statusKey =
            n.getJSONMessage().getString(StringLookup.get("", ""));

        if (StringLookup.get("", "").equals(statusKey)) {
          code =
              n.getJSONMessage().getLong(StringLookup.get("", ""));
          errorCodes.add(code);
        } else if (StringLookup.get("", "")
            .equals(statusKey)) {
          code =
              n.getJSONMessage().getLong(StringLookup.get("", ""));
          approvedCodes.add(code);
        } else if (StringLookup.get("", "").equals(statusKey)) {
          code =
              n.getJSONMessage().getLong(StringLookup.get("", ""));
          processingCodes.add(code);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /** create request parameters */
    final Map<String, List<Long>> params = new HashMap<String, List<Long>>();
    params.put(StringLookup.get("", ""), errorCodes);
    params.put(StringLookup.get("", ""), approvedCodes);
    params.put(StringLookup.get("", ""), processingCodes);

    /** start async task to check if statuses have been updated */
    final BatchRequestTask task =
        new BatchRequestTask(getContext()) {
          @Override
          protected void onPreExecute() {
            swipeRefresh.setRefreshing(true);
          }

          @Override
          protected void onPostExecute(final ApiResult result) {
            handleResult(result);
          }

          @SuppressWarnings("unchecked")
          protected void handleResult(final ApiResult result) {
            // On failure the adapter is not replaced, so the previously bound list, if any, stays
            // on screen.
            if (result.isSuccessful()) {
              /** process update responses */
              List<NotificationStatus> responses = (List<NotificationStatus>) result.getData();

              for (final NotificationStatus status : responses) {
                // Only notifications still awaiting and not expired survive; for example, an
                // AGUARDANDO status that is expired is deleted, and any other status is deleted
                // whether expired or not.
                if (status.isExpirado() || status.getStatus() != NotificationStatus.Status.AGUARDANDO) {
                  try {
                    // Iterables.find returns the first match or throws NoSuchElementException;
                    // that exception is caught below, so server ids with no local record are
                    // ignored.
                    Notification n =
                        Iterables.find(
                            notifications,
                            new Predicate<Notification>() {
                              public boolean matchesId(final Notification n) {
                                try {
                                  return n.getJSONMessage()
                                          .getLong(StringLookup.get("", ""))
                                      == status.getId();
                                } catch (JSONException e) {
                                  e.printStackTrace();
                                }
                                // A record whose JSON cannot be read never matches, so it is never
                                // deleted here.
                                return false;
                              }

                              @Override
                              public boolean apply(Notification input) {
                                return matchesId(input);
                              }
                            });
                    SugarRecord.delete(n);
                    // Removing the record from the in-memory list as well keeps the adapter built
                    // below from showing rows already deleted from the database.
                    notifications.remove(n);
                  } catch (NoSuchElementException e) {
                    /** no matching local notification */
                  }
                }
              }

              /** update adapter list */
              adapter = new SelectableNotificationAdapter(getActivity(), notifications);

              /** bind data on recycler view */
              recyclerView.setAdapter(adapter);

              adapter.notifyDataSetChanged();
            }

            // A null adapter, such as after a failed first load, falls into the else branch, so
            // the list is shown and the empty view stays hidden.
            if (adapter != null && adapter.getItemCount() == 0) {
              recyclerView.setVisibility(View.GONE);
              emptyView.setVisibility(View.VISIBLE);
            } else {
              recyclerView.setVisibility(View.VISIBLE);
              emptyView.setVisibility(View.GONE);
            }

            /** dismiss loading swipe refresh effect */
            dismissAll();
            // The refresh indicator is switched off as the final step, after the other loading
            // effects have been dismissed.
            swipeRefresh.setRefreshing(false);
          }
        };
    task.execute(params);
  }

  /**
   * Toggles the item, then starts an ActionMode on the first selection or finishes it when the
   * count drops to zero; actionMode is cleared only in onActionModeDestroyed.
   */
  private void updateSelection(final int index) {
    /** select/unselect existing item. */
    adapter.toggle(index);

    boolean hasCheckedItems = adapter.getSelectedCount() > 0;

    if (hasCheckedItems && actionMode == null) {
      /** there are some selected items, start the actionMode */
      actionMode =
          ((AppCompatActivity) getActivity()).startSupportActionMode(new SelectionActionMode(adapter, this));
    } else if (!hasCheckedItems && actionMode != null) {
      /** there no selected items, finish the actionMode */
      actionMode.finish();
    }

    // The title shows the current count; for example, three selected rows format
    // R.string.selected_text with "3".
    if (actionMode != null) {
      /** set action mode title on item selection */
      actionMode.setTitle(getString(R.string.selected_text,
              String.valueOf(adapter.getSelectedCount())
      ));
    }
  }

  /** configure swipe refresh and recycler view */
  private void setupList(final View view) {
    swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
    swipeRefresh.setRefreshing(false);
    swipeRefresh.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            /** requestWithCallback for notification updates */
            requestWithCallback(StringLookup.get("", ""));
          }
        });

    /** initialize recycler view */
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    /** configure recycler view animation */
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // Allowing zero recycled views for view type 0 keeps rows of that type out of the shared pool,
    // so new rows are not taken from it.
    recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
    /** configure recycler view layout manager */
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    /** bind recyclerView event listener */
    recyclerView.addOnItemTouchListener(
        new RecyclerItemTouchListener(
            getActivity(),
            recyclerView,
            new ItemClickListener() {
              @Override
              public void onItemClick(final View view, final int position) {
                // While selection mode is active a tap toggles the row instead of opening it.
                if (actionMode != null) {
                  updateSelection(position);
                } else {
                  openNotification(position);
                }
              }

              @Override
              public void onItemLongClick(final View view, final int position) {
                updateSelection(position);
              }
            }));

    /** bind notification list to fragment */
    showLoading();

    /** requestWithCallback notification updates */
    requestWithCallback(StringLookup.get("", ""));
  }

  @Override
  public void onPause() {
    super.onPause();

    /** retrieve activity from current context */
    FragmentActivity activity = getActivity();

    // The receiver is null when registerReceiver returned early before any registration, and then
    // there is nothing to unregister.
    if (null != activity && null != receiver) {
      /** remove service result broadcastReceiver */
      LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    /** register broadcast receiver */
    registerReceiver();

    /** requestWithCallback notification updates */
    requestWithCallback(StringLookup.get("", ""));
  }

  @Override
  public void onStop() {
    super.onStop();

    /** finish the actionMode */
    if (actionMode != null) {
      // Leaving the screen ends selection mode, which in turn clears actionMode through
      // onActionModeDestroyed.
      actionMode.finish();
    }
  }

  @Override
  public void onActionModeDestroyed() {
    // updateSelection depends on this reset to start a new ActionMode on the next selection.
    actionMode = null;
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    /** bind toolbar event listener */
    setupToolbar();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Deletes the selected records from the database, then reloads, and the reload re-reads the
   * database, so deleted rows do not come back.
   */
  @Override
  public void onRemove() {
    /** reset fragment state */
    showLoading();

    /** delete selected notifications */
    for (final Notification n : adapter.getSelectedItems()) {
      SugarRecord.delete(n);
    }

    /** refresh fragment */
    loadNotifications();

    /** dismiss loading effect */
    dismissAll();
  }

  /**
   * A new receiver replaces the field on every resume, and onPause unregisters that current
   * instance; when detached, the method returns without changing the field.
   */
  protected void registerReceiver() {
    /** retrieve activity from current context */
    FragmentActivity activity = getActivity();

    if (null == activity) {
      return;
    }
    receiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(final Context ctxt, final Intent i) {
            /** retrieve intent extras */
              ActionType action =
                  (ActionType)
                      i.getSerializableExtra(
                          StringLookup.get("", ""));

            /** dismiss loading effect */
            dismissAll();

            // A missing or unreadable action extra is handled the same way as an unknown action,
            // with the generic error dialog.
            if (action != null) {
              switch (action) {
                // A successful background result starts the server sync, whose callback reloads
                // the list.
                case SUCCESS:
                  /** start certificate requestWithCallback async task */
                  startServerSync(NotificationListFragment.this);
                  break;
                case CANCELLED:
                  showCancelled();
                  break;
                default:
                  /** show an error message */
                  String msg = ctxt.getResources().getString(R.string.lannotix_status_error);

                  /** display a toast message */
                  showErrorDialog(msg);
              }
            } else {
              /** show an error message */
              String msg = ctxt.getResources().getString(R.string.lannotix_status_error);

              /** display a toast message */
              showErrorDialog(msg);
            }
          }
        };

    /** register receiver that handles background service result */
    LocalBroadcastManager.getInstance(activity)
        .registerReceiver(
            receiver,
            new IntentFilter(
                StringLookup.get("", "")));
  }

  @Override
  public View onCreateView(
      final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_notifications, container, false);

    /** initialize fragment dialogs */
    initDialogs(view);

    // The retry action simply navigates back.
    setRetryAction(
        new Runnable() {
          @Override
          public void run() {
            /** navigate back */
            getActivity().onBackPressed();
          }
        });

    /** inject data into list */
    setupList(view);

    /** update toolbar title */
    getActivity().setTitle(getString(R.string.fragment_label_notification));

    /** bind menu to fragment */
    setHasOptionsMenu(true);

    // Bound only after setupList has started the first request, so a batch result must not be
    // handled before this assignment.
    emptyView = view.findViewById(R.id.empty_notifications_view);
    return view;
  }

  /**
   * Static forwarders that expose private members and methods to other classes in the package.
   */
  static void startServerSync(NotificationListFragment ref) {
    ref.syncWithServer();
  }

  static RecyclerView getRecyclerView(NotificationListFragment ref) {
    return ref.recyclerView;
  }

  static SelectableNotificationAdapter getAdapter(NotificationListFragment ref) {
    return ref.adapter;
  }

  static void setAdapter(NotificationListFragment ref, SelectableNotificationAdapter a) {
    ref.adapter = a;
  }

  static TextView getEmptyView(NotificationListFragment ref) {
    return ref.emptyView;
  }

  static void reloadNotifications(NotificationListFragment ref) {
    ref.loadNotifications();
  }

  static void openNotificationAt(NotificationListFragment ref, int index) {
    ref.openNotification(index);
  }

  static ActionMode getActionMode(NotificationListFragment ref) {
    return ref.actionMode;
  }

  static void toggleSelectionAt(NotificationListFragment ref, int index) {
    ref.updateSelection(index);
  }

  static SwipeRefreshLayout getSwipeRefresh(NotificationListFragment ref) {
    return ref.swipeRefresh;
  }
}
