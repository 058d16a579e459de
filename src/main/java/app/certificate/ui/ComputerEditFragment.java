package app.certificate.ui;

import app.task.ApiResult;
import app.task.ComputerAuthorizationTask;

import helpers.FieldErrorWatcher;
import helpers.PasswordTextWatcher;

import util.StringLookup;
import actions.ActionType;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import app.certificate.LannoTixFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Computer;
import br.gov.tordetra.lannotix.refreshers.ComputersRefresher;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ComputerEditFragment  extends LannoTixFragment {

	private Button scanButton;
	private ComputerListener listener;
	private Button nextButton;
	private IntentResult scanResult = null;
	private BroadcastReceiver refreshReceiver = null;

	private void syncComputer(Computer computer) {
		new ComputerAuthorizationTask(requireContext()) {

			protected void onResult(ApiResult result) {
				if (result.isSuccess()) {
					dismissAll();

					Intent updater = new Intent(getActivity(), ComputersRefresher.class);
					updater.putExtra(StringLookup.get("", ""),true);
					getActivity().startService(updater);

					LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
					listener.onComputersChanged();
				} else {
					showResultError(result);
				}
			}

			@Override
			protected void onPostExecute(ApiResult result) {
				onResult(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress(getString(2131820960));
			}
		}.execute(computer);
	}

	private void showEditDialog(final Computer computer) {

		View content = LayoutInflater.from(getActivity()).inflate(2131427387, null);
		final TextInputEditText nameInput = content.findViewById(R.id.edit_name);
		final TextInputLayout nameLayout = content.findViewById(R.id.layout_name);

		if(computer != null) {
			nameInput.addTextChangedListener(new FieldErrorWatcher(getActivity(), nameInput));
			nameInput.setText(computer.name);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(StringLookup.get("", ""));
			builder.setView(content);
			builder.setNegativeButton(StringLookup.get("", ""), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissAll();
				}
			});
			builder.setPositiveButton(StringLookup.get("", ""), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!isNameValid(nameLayout, nameInput))
						return;

					computer.name = nameInput.getText().toString();
					syncComputer(computer);
				}
			});

			nameInput.addTextChangedListener(new PasswordTextWatcher(getActivity(), new Runnable() {
				@Override
				public void run() {
					isNameValid(nameLayout, nameInput);
				}
			}));

			builder.show();
		} else {
			Toast.makeText(requireContext(), StringLookup.get("", ""),
					Toast.LENGTH_LONG).show();
		}
	}

	private boolean isNameValid(TextInputLayout nameLayout, TextInputEditText nameInput) {
		String name = nameInput.getText().toString();
		if (name.trim().isEmpty()) {
			nameLayout.setError(getString(2131821150));
			nameInput.requestFocus();
			return false;
		} else {
			nameLayout.setErrorEnabled(false);
			return true;
		}
	}

	public interface ComputerListener {
		 void onComputersChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (refreshReceiver == null) registerRefreshReceiver();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (scanResult != null) {
			if (scanResult.getContents() != null) {
				requestWithCallback(StringLookup.get("", ""));
			} else {

				if (resultCode == Activity.RESULT_CANCELED) {
					Toast.makeText(getActivity(), getResources().getString(2131821160), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void registerRefreshReceiver() {
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ActionType action = (ActionType) intent.getSerializableExtra(StringLookup.get("", ""));

				switch (action) {
					case SUCCESS:
						showEditDialog(Computer.from(scanResult.getContents()));
						break;

					case CANCELLED:
						showCancelled();
						break;

					default:
						String error = context.getResources().getString(2131820982);
						showErrorDialog(error);
						break;
				}
			}
		};

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter(StringLookup.get("", "")));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(2131427429, container, false);

		scanButton = (Button)view.findViewById(R.id.scanButton);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentIntegrator.forSupportFragment(ComputerEditFragment.this).initiateScan();
			}
		});

		nextButton = (Button)view.findViewById(R.id.certificateSelectedNextOneButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onComputersChanged();
			}
		});

		if (getActivity() != null && (getActivity() instanceof ComputerListener)) {
			this.listener = (ComputerListener) getActivity();
		} else if (getParentFragment() != null && getParentFragment() instanceof ComputerListener) {
			this.listener = (ComputerListener) getParentFragment();
		}

		initDialogs(view);
		return view;
	}
}
