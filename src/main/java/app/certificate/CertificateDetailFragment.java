/*
 * Shows one stored certificate in three tabs: the devices it is installed on, a paged list loaded
 * with TransactionsTask, and its signing sessions. All three tabs share one RecyclerView whose
 * adapter is swapped per tab. Each load starts in reloadCurrentTab with prepareRequest and
 * requestWithCallback, and a BroadcastReceiver registered in onResume and unregistered in onPause
 * reacts to the ActionType extra; on SUCCESS it runs the background task whose onPostExecute fills
 * the list or shows an error in emptyView. A long press selects one device or session and opens an
 * action mode, whose action starts DeviceRemoveActivity or RevokeSessionActivity. The secret and
 * token flag returned in onActivityResult are kept in fields until the unlink or revoke receiver
 * reads them to run its task.
 */
package app.certificate;

import app.actionmode.SelectionActionModeCallback;
import app.actionmode.SelectionActionModeCallback.SelectionActionListener;
import app.adapter.SelectableInstallAdapter;
import app.adapter.TransAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import actions.ActionType;
import app.task.ApiResult;
import app.task.CertificateInstallsTask;
import app.task.TransactionsTask;
import app.task.SigningSessionsTask;
import app.task.DeviceUnlinkTask;
import app.task.SessionRevocationTask;
import app.ui.decoration.DividerDecoration;
import app.listener.ItemClickListener;
import app.listener.RecyclerItemTouchListener;
import app.ui.viewholder.SessionAdapter;
import util.StringLookup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Install;
import br.gov.tordetra.lannotix.models.SessionRevocationRequest;
import br.gov.tordetra.lannotix.models.Unlink;
import br.gov.tordetra.lannotix.ui.activities.DeviceRemoveActivity;
import br.gov.tordetra.lannotix.ui.activities.RevokeSessionActivity;
import br.gov.tordetra.lannotix.ws.dto.SessoesAssinaturaDTO;

import com.google.android.material.tabs.TabLayout;
import com.orm.SugarRecord;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements SelectionActionListener so SelectionActionModeCallback can report the chosen action
 * (onSelectionAction) and the end of the action mode (onActionModeDestroyed) back to this
 * fragment.
 */
public class CertificateDetailFragment extends
		LannoTixFragment implements SelectionActionListener {

	/**
	 * Bundle key for the certificate's database id; onCreateView reads it with getLong and loads
	 * the Certificate through SugarRecord.
	 */
	public static final String ARG_CERTIFICATE_ID = StringLookup.get("", "");
	private TabLayout tabLayout;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private SelectableInstallAdapter deviceAdapter;
	private SessionAdapter sessionAdapter;
	private boolean refreshing = false;
	private BroadcastReceiver devicesListReceiver = null;
	private BroadcastReceiver transactionsReceiver = null;
	private BroadcastReceiver unlinkReceiver = null;
	private BroadcastReceiver sessionListReceiver = null;
	private BroadcastReceiver revokeSessionReceiver = null;

	/**
	 * Non-null only while a selection action mode is showing; item clicks check it to decide
	 * whether a plain click changes the selection.
	 */
	private ActionMode actionMode;
	/**
	 * Item chosen when the action was taken, kept so the receivers can still reach it after the
	 * confirming activity returns.
	 */
	private Install selectedInstall;
	private SessoesAssinaturaDTO selectedSession;
	private Certificate certificate;
	private int certificateIndex;
	/**
	 * Secret and token flag returned by the confirming activity; set by applyDeviceResult or
	 * applySessionResult and read by the unlink and revoke receivers on SUCCESS.
	 */
	private String secret = null;
	private boolean isAccessToken = false;

	private TextView emptyView = null;

	/**
	 * Paging state for tab 1. lastStatusCode starts at 0, so no extra page is requested until a
	 * first page has loaded, and pageNumber and totalPages are overwritten from the response
	 * header after each page.
	 */
	private Integer lastStatusCode = 0;
	private Long pageNumber = 1L;
	private Long totalPages = -1L;
	
	
	/**
	 * Keeps at most one item selected by clearing the selection before toggling the touched one,
	 * then starts, retitles or finishes the action mode to match. Tab 1 has no case, so touches
	 * there change nothing.
	 */
	private void updateActionMode(int position) {
		
		switch (tabLayout.getSelectedTabPosition()) {
		case 0: //Tab dispositivos
			deviceAdapter.clearSelection();

			//O usuário só pode desvincular outros dispositivos, não o próprio
			if (!LannoTix.getDevice().getId().equals(deviceAdapter.getItem(position).device.getId()))
				deviceAdapter.toggle(position);

			// When the touched row is this device, the toggle is skipped, so the count is 0 and a
			// running action mode is finished; long-pressing one's own device therefore never
			// opens it.
			boolean hasCheckedItems = deviceAdapter.getSelectedCount() > 0;

			if (hasCheckedItems && actionMode == null)
				// there are some selected items, start the actionMode
				actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(
						new SelectionActionModeCallback(deviceAdapter, this));

			else if (!hasCheckedItems && actionMode != null)
				// there no selected items, finish the
				// actionMode
				actionMode.finish();

			// The title shows the selected count, which the single-selection rule above keeps at
			// 1.
			if (actionMode != null)
				actionMode.setTitle(getString(R.string.action_mode_subtitle_device,
						String.valueOf(deviceAdapter.getSelectedCount())));
			break;

		case 2: //Tab Sessões
			sessionAdapter.clearSelection();
			// Unlike devices, any session can be selected.
			sessionAdapter.toggleSelected(position);

			boolean hasCheckedSItems = sessionAdapter.getSelectedCount() > 0;

			if (hasCheckedSItems && actionMode == null)
				// there are some selected items, start the actionMode
				actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(
						new SelectionActionModeCallback(sessionAdapter, this));

			else if (!hasCheckedSItems && actionMode != null)
				// there no selected items, finish the
				// actionMode

				actionMode.finish();

			// The title uses the application name of the touched session, which is also the only
			// selected one.
			if (actionMode != null)
				actionMode.setTitle(getString(R.string.action_mode_subtitle_session,
						sessionAdapter.getItem(position).getNomeAplicacao()));
		break;
		}
	}

	

	/**
	 * Wires pull-to-refresh, item touches and infinite scroll to the shared RecyclerView, then
	 * loads the selected tab; tabLayout must already exist because reloadCurrentTab and the scroll
	 * listener read it.
	 */
	private void setupList(View fragment) {

		refreshLayout = (SwipeRefreshLayout) fragment.findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//reseta o Adapter para evitar um bug do refreshLayout
				recyclerView.setAdapter(null);
				// Clearing the adapter above matters for tab 1. loadTransactionPage appends to an
				// existing TransAdapter, so without it a refresh would add page 1 again after the
				// rows already shown.
				pageNumber = 1L;
				reloadCurrentTab();
			}
		});
				
		recyclerView = (RecyclerView) fragment.findViewById(R.id.recycler_view);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
		RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();
		// Views of type 0 are not kept for reuse, so every row of that type is inflated afresh.
		recycledViewPool.setMaxRecycledViews(0, 0);
		recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(),recyclerView, new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// A plain click only changes the selection once a long press has opened the action
				// mode.
				if (actionMode != null)
					updateActionMode(position);
			}

			@Override
			public void onItemLongClick(View view, int position) {
				updateActionMode(position);
			}
		}));		
		
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {	
		    @Override
		    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		        super.onScrolled(recyclerView, dx, dy);

				//Trava de paginação, evita download de página extra
				if (tabLayout.getSelectedTabPosition() == 1) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) CertificateDetailFragment.this.recyclerView.getLayoutManager();

                    // Fires when the last item is visible: with 20 rows and last visible position
                    // 19, 20 equals 19 + 1. A further page is asked for only if the last response
                    // had status 206 (partial content), pageNumber is not beyond totalPages and no
                    // refresh is running.
                    if (Integer.valueOf(layoutManager.getItemCount()).equals(layoutManager.findLastVisibleItemPosition() + 1)) {
                        if (lastStatusCode == 206 && pageNumber <= totalPages) {
                            if (!refreshLayout.isRefreshing()) {
                                // The following page is requested; its result comes back through
                                // transactionsReceiver, which runs loadTransactionPage with this
                                // pageNumber.
                                pageNumber++;
                                requestWithCallback(StringLookup.get("", ""));
                            }
                        }
                    }
                }
		    }
		});
		reloadCurrentTab();
	}


	/**
	 * Sends a single revocation for the given session with the secret and token flag; the request
	 * is wrapped in a one-element array because execute takes its parameters as an array.
	 */
	private void revokeSession(final Long sessionId, final String secret, final boolean isAccessToken) {

		final SessionRevocationRequest[] requests = new SessionRevocationRequest[]{new SessionRevocationRequest()};

		requests[0].isAccessToken = isAccessToken;
		requests[0].secret = secret;
		requests[0].sessionId = sessionId;

		new SessionRevocationTask(getContext()) {
			@Override
			protected void onPostExecute(ApiResult apiResult) {
				dismissAll();
				// The task's data is read as a Boolean. True reloads the session list so the
				// revoked one disappears and shows a toast; anything else goes to showResultError.
				if ((Boolean) apiResult.getData()) {
					loadSessions();
					Toast.makeText(getActivity(), R.string.session_revoked_successfully, Toast.LENGTH_SHORT).show();
				} else {
					showResultError(apiResult);
				}
			}
		}.execute(requests);
	}

	/**
	 * Fetches the installs of the current certificate and shows them newest first in a new
	 * SelectableInstallAdapter; an empty or failed result puts the devices error text in emptyView
	 * instead.
	 */
	private void loadDevices() {

		new CertificateInstallsTask(getContext()) {

			//Task creates a weak reference to refresh layout
			WeakReference refreshLayoutRef = new WeakReference(refreshLayout);

			@Override
			protected void onPostExecute(ApiResult apiResult) {
				//reseta o Adapter para evitar um bug do refreshLayout
				recyclerView.setAdapter(null);
				// The adapter is cleared first, so after a failure or an empty list no stale rows
				// from another tab remain.
				if (apiResult.isSuccess()) {
					List<Install> apiDevices = (List<Install>) apiResult.getData();
					if (apiDevices.size() == 0)
						showError(R.string.error_loading_devices);
					else {
						// mais recentes primeiro
						Collections.sort(apiDevices, new Comparator<Install>() {
							@Override
							public int compare(Install first, Install second) {
								// The arguments are swapped to sort by date descending, so a later
								// install comes before an earlier one.
								return second.date.compareTo(first.date);
							}
						});
						deviceAdapter = new SelectableInstallAdapter(getActivity(), apiDevices);
						recyclerView.setAdapter(deviceAdapter);
					}
					dismissAll();
				} else {
					showError(R.string.error_loading_devices);
					showResultError(apiResult);
				}
				((SwipeRefreshLayout) refreshLayoutRef.get()).setRefreshing(false);
			}
		}.execute(certificate.getId());
	}
	
	/**
	 * Replaces the list with emptyView showing the given string resource; showList undoes this.
	 */
	private void showError(int error) {
		String errorMessage = getString(error);
		emptyView.setText(errorMessage);
		recyclerView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}
	
	private void showList() {
		recyclerView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Same flow as loadDevices but for signing sessions, kept in server order; unlike loadDevices,
	 * a failure only calls dismissAll and shows no result error.
	 */
	private void loadSessions() {

		new SigningSessionsTask(getContext()) {
			//Task creates a weak reference to refresh layout
			WeakReference refreshLayoutRef = new WeakReference(refreshLayout);

			@Override
			protected void onPostExecute(ApiResult apiResult) {
				//reseta o Adapter para evitar um bug do refreshLayout
				recyclerView.setAdapter(null);
				if (apiResult.isSuccess()) {
					List<SessoesAssinaturaDTO> sessions = (List<SessoesAssinaturaDTO>) apiResult.getData();
					if (sessions.size() == 0)
						showError(R.string.error_loading_sessions);
					else {
						sessionAdapter = new SessionAdapter(getContext(), sessions);
						recyclerView.setAdapter(sessionAdapter);
					}
					dismissAll();
				} else {
					showError(R.string.error_loading_sessions);
					dismissAll();
				}
				((SwipeRefreshLayout) refreshLayoutRef.get()).setRefreshing(false);
			}
		}.execute(certificate.getId());
	}
	
	/**
	 * Loads one page of the paged tab for pageNumber. It appends to the current TransAdapter if
	 * one is set, so scrolled pages accumulate, and creates one otherwise.
	 */
	private void loadTransactionPage() {

		new TransactionsTask(getContext()) {
			//Task creates a weak reference to refresh layout
			WeakReference refreshLayoutRef = new WeakReference(refreshLayout);

			@Override
			protected void onPostExecute(ApiResult apiResult) {

				if (apiResult.isSuccess()) {
					showList();
					if (recyclerView.getAdapter() instanceof TransAdapter)
						((TransAdapter)recyclerView.getAdapter()).addAll((List) apiResult.getData());
					else {
						TransAdapter transAdapter = new TransAdapter(getActivity(), (List) apiResult.getData());
						recyclerView.setAdapter(transAdapter);
					}

					//Atualiza variaveil de paginação

					String contentRangeString = apiResult.getHeaders().get(StringLookup.get("",""));
					// The header value is split at the first separator: the part before it is the
					// page and the part after it the total. For page 2 of 5, pageNumber becomes 2
					// and totalPages 5, which the scroll listener then compares.
					CharSequence page = contentRangeString.subSequence(0, contentRangeString.indexOf(StringLookup.get("","")));
					CharSequence total = contentRangeString.subSequence(contentRangeString.indexOf(StringLookup.get("","")) + 1, contentRangeString.length());
					pageNumber = Long.valueOf(page.toString());
					totalPages = Long.valueOf(total.toString());
					// Stored so the scroll listener only asks for more pages after a
					// partial-content response.
					lastStatusCode = apiResult.getStatusCode();

					refreshLayout.setRefreshing(false);
					dismissAll();
				} else {
					showError(R.string.certificate_search_no_results);
					showResultError(apiResult);
				}
				((SwipeRefreshLayout) refreshLayoutRef.get()).setRefreshing(false);
			}
		}.execute(certificate.getId(), pageNumber);
	}

	/**
	 * Shows the list, resets paging to the first page and starts the request for the selected tab
	 * with that tab's lookup key; the outcome arrives through the receivers.
	 */
	private void reloadCurrentTab() {
		int position = tabLayout.getSelectedTabPosition();
		showList();
		pageNumber = 1L;
		switch (position) {
		case 0:
			//Carrega dispositivos
			prepareRequest();
			requestWithCallback(StringLookup.get("", ""));
			break;
		case 1://Carrega dispositivos com paginação
			prepareRequest();
			requestWithCallback(StringLookup.get("", ""));
			break;
		case 2://Carrega sessões
			prepareRequest();
			requestWithCallback(StringLookup.get("", ""));
			break;
		}
	}
	
	/**
	 * Builds a one-element Unlink for the selected install's device and this certificate, carrying
	 * the secret and token flag, and runs DeviceUnlinkTask.
	 */
	private void unlinkDevice(String secret, boolean isAccessToken) {
		final Unlink[] unlinks = new Unlink[]{new Unlink()};

		unlinks[0].secret = secret;
		unlinks[0].isAccessToken = isAccessToken;
		unlinks[0].certificate = certificate.getId();
		unlinks[0].device = selectedInstall.device.getId();

		// Final local so the anonymous callback below can compare the unlinked device with this
		// one.
		final Long deviceId = unlinks[0].device;


		new DeviceUnlinkTask(getContext()) {
			@Override
			protected void onPostExecute(ApiResult result) {
				dismissAll();
				if ((Boolean) result.getData()) {
					loadDevices();
					Toast.makeText(getActivity(), R.string.device_unlinked_sucessfully, Toast.LENGTH_SHORT).show();
					// When the unlinked device is this one, a host activity implementing
					// CertificateUnlinkListener is told. A host that does not implement it raises
					// a ClassCastException, which is ignored.
					if (deviceId.equals(LannoTix.getDevice().getId())) {
                        try {
                            ((CertificateUnlinkListener) getActivity()).onCertificateUnlinked(certificate);
                        } catch (ClassCastException cce) {}
                    }
				} else {
					showResultError(result);
				}
			}
		}.execute(unlinks);
	}
		
	/**
	 * Inflates the layout and adds the three tabs in a fixed order; every switch in this class
	 * relies on positions 0, 1 and 2. It then loads the certificate from its argument id, sets the
	 * title and starts the first load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				   Bundle savedInstanceState) {		   
		
		View view = inflater.inflate(R.layout.activity_certificate_detail, container, false);
		emptyView = (TextView) view.findViewById(R.id.tvEmptyView);


		tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(StringLookup.get("", "")));
        tabLayout.addTab(tabLayout.newTab().setText(StringLookup.get("", "")));
        tabLayout.addTab(tabLayout.newTab().setText(StringLookup.get("", "")));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
				// Ending the action mode first drops a selection that belongs to the previous
				// tab's adapter.
				if (actionMode != null) {
					actionMode.finish();
				}
                reloadCurrentTab();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
		
		
		// Arguments must be set. The id is looked up in the local SugarRecord store, and the title
		// read next needs that record to exist.
		Long idCertificate = getArguments().getLong(ARG_CERTIFICATE_ID);
		certificateIndex = getArguments().getInt(StringLookup.get("", ""));
		certificate = SugarRecord.findById(Certificate.class, idCertificate);
		getActivity().setTitle(certificate.name);
		initDialogs(view);
		setupList(view);
		return view;

	}
	
	/**
	 * Keeps the secret and flag returned for an unlink and starts the request; unlinkReceiver
	 * later passes them to unlinkDevice.
	 */
	public void applyDeviceResult(String secret, boolean usingAccessToken) {
		this.secret = secret;
		this.isAccessToken = usingAccessToken;
		requestWithCallback(StringLookup.get("",""));
	}

	/**
	 * Same as applyDeviceResult, but the fields are used by revokeSessionReceiver when it calls
	 * revokeSession.
	 */
	public void applySessionResult(String secret, boolean usingAccessToken) {
		this.secret = secret;
		this.isAccessToken = usingAccessToken;
		requestWithCallback(StringLookup.get("",""));
	}

	/**
	 * Unregisters all five receivers so none run while the fragment is paused; onResume creates
	 * and registers fresh ones.
	 */
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sessionListReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(devicesListReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(transactionsReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unlinkReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(revokeSessionReceiver);
	}
	
	/**
	 * Creates one receiver per operation and registers each with LocalBroadcastManager under its
	 * own action key. Each reads an ActionType extra: SUCCESS runs the matching load or action,
	 * CANCELLED calls showCancelled, and any other value shows the retry message in an error
	 * dialog.
	 */
	protected void registerReceivers() {

		sessionListReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {			
				ActionType action = (ActionType) intent.getSerializableExtra(StringLookup.get("",""));
				switch (action) {
				case SUCCESS:
					loadSessions();
					break;
				case CANCELLED:
					showCancelled();
					break;
				default:
					// The three list receivers also put an error text in place of the list; the
					// unlink and revoke receivers leave the list as it is.
					showError(R.string.error_loading_sessions);
					String retryMessage = context.getResources().getString(R.string.error_mobile_request);
					showErrorDialog(retryMessage);
				}						
			}	
		};			
		
		devicesListReceiver = new BroadcastReceiver(){		
		    @Override
		    public void onReceive(Context context, Intent intent) {
				ActionType action = (ActionType) intent.getSerializableExtra(StringLookup.get("",""));
				switch (action) {
				case SUCCESS:
					loadDevices();
					break;
				case CANCELLED:
					showCancelled();
					break;
				default:
					showError(R.string.error_loading_devices);
					String retryMessage = context.getResources().getString(R.string.error_mobile_request);
					showErrorDialog(retryMessage);
				}
		    }
		};

		transactionsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ActionType action = (ActionType) intent.getSerializableExtra(StringLookup.get("", ""));
				switch (action) {
					case SUCCESS:
						loadTransactionPage();
						break;
					case CANCELLED:
						showCancelled();
						break;
					default:
						showError(R.string.certificate_search_no_results);
						String retryMessage = context.getResources().getString(R.string.error_mobile_request);
						showErrorDialog(retryMessage);
				}
			}
		};

		unlinkReceiver = new BroadcastReceiver(){		
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	ActionType action = (ActionType) intent.getSerializableExtra(StringLookup.get("",""));
		    	
		    	String message = "";
		        switch (action) {
		        case SUCCESS:
					unlinkDevice(secret, isAccessToken);
		            break;
		        case CANCELLED:
		        	showCancelled();
		            break;
		        default:
		        	message = context.getResources().getString(R.string.error_mobile_request);
		        	showErrorDialog(message);
		        }					
		    }		
		};	

		revokeSessionReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				ActionType action = (ActionType) intent.getSerializableExtra(StringLookup.get("",""));

				String message = "";
				switch (action) {
					case SUCCESS:
						// selectedSession was set in onSelectionAction before
						// RevokeSessionActivity was opened.
						revokeSession(selectedSession.getIdAutorizacao(), secret, isAccessToken);
						break;
					case CANCELLED:
						showCancelled();
						break;
					default:
						message = context.getResources().getString(R.string.error_mobile_request);
						showErrorDialog(message);
				}
			}
		};

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver((sessionListReceiver),				new IntentFilter(StringLookup.get("","")));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver((devicesListReceiver), 			new IntentFilter(StringLookup.get("","")));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver((transactionsReceiver), 			new IntentFilter(StringLookup.get("","")));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver((unlinkReceiver), 					new IntentFilter(StringLookup.get("", "")));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver((revokeSessionReceiver),			new IntentFilter(StringLookup.get("", "")));
		
	}
	
    @Override
	public void onResume() {
		super.onResume();
		registerReceivers();
	}

	/**
	 * Forgets the finished action mode so the next long press starts a new one.
	 */
	@Override
	public void onActionModeDestroyed() {
		if (actionMode != null) {
			actionMode = null;
		}
	}

	/**
	 * Optional callback for the host activity, called when this device's own install of the
	 * certificate is unlinked.
	 */
	public interface CertificateUnlinkListener {
		void onCertificateUnlinked(Certificate certificate);
	}

	/**
	 * Runs when the action mode's action is taken. It takes the single selected item of the
	 * current tab and opens the confirming activity for a result, with request code 1010 for
	 * devices and 1011 for sessions; tab 1 has no action.
	 */
	@Override
	public void onSelectionAction() {
		int position = tabLayout.getSelectedTabPosition();
		switch (position) {
			case 0:
				selectedInstall = deviceAdapter
						.getSelectedItems().get(0);
				Intent activityActionIntent = new Intent(getActivity(), DeviceRemoveActivity.class);
				activityActionIntent.putExtra(StringLookup.get("", ""), certificate);
				activityActionIntent.putExtra(StringLookup.get("", ""), selectedInstall);
				activityActionIntent.putExtra(StringLookup.get("", ""), certificateIndex);
				startActivityForResult(activityActionIntent, 1010);
				break;
			case 2:
				selectedSession = sessionAdapter.getSelectedItems().get(0);
				Intent revokeSessionIntent = new Intent(getActivity(), RevokeSessionActivity.class);
				revokeSessionIntent.putExtra(StringLookup.get("", ""), certificate);
				revokeSessionIntent.putExtra(StringLookup.get("", ""), selectedSession);
				startActivityForResult(revokeSessionIntent, 1011);
				break;
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
    }

	/**
	 * Only RESULT_OK is handled. The request code picks devices or sessions, and the returned
	 * secret and token flag (false if absent) are passed on; a cancelled activity leaves
	 * everything unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1010) {
				String recoveredSecret = data.getStringExtra(StringLookup.get("", ""));
				boolean useToken = data.getBooleanExtra(StringLookup.get("", ""), false);
				applyDeviceResult(recoveredSecret, useToken);
			} else if (requestCode == 1011) {
				String recoveredSecret = data.getStringExtra(StringLookup.get("", ""));
				boolean useToken = data.getBooleanExtra(StringLookup.get("", ""), false);
				applySessionResult(recoveredSecret, useToken);
			}
		}
	}
}
