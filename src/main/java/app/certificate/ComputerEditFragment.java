/*
 * Edits the name of one Computer passed in the fragment arguments and saves it in two stages. The
 * save button validates the name and starts a session request through requestWithCallback. The
 * result of that request comes back as a local broadcast carrying an ActionType, and only a
 * SUCCESS action runs saveComputer, which stores the typed name and executes a
 * ComputerAuthorizationTask. The saving flag lives on in the retained instance, so a recreated
 * view can show the loading state again. The hosting activity must implement ResultListener, which
 * is told whether the edit ended with a change.
 */
package app.certificate;

import app.task.ComputerAuthorizationTask;
import app.task.ApiResult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.gov.tordetra.lannotix.models.Computer;
import br.gov.tordetra.lannotix.refreshers.ComputersRefresher;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import actions.ActionType;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import util.StringLookup;
import helpers.FieldErrorWatcher;
import helpers.PasswordTextWatcher;

public class ComputerEditFragment extends LannoTixFragment
{
  /**
   * Created anew in each onResume and unregistered in onPause, so broadcasts are handled only
   * while the fragment is resumed.
   */
  private BroadcastReceiver receiver = null;

  private Button saveButton;

  private Button cancelButton;

  private Computer computer;

  private TextInputEditText nameInput;

  private TextInputLayout nameLayout;

  /**
   * True from the task's onPreExecute until its result is handled; onActivityCreated reads it to
   * restore the loading dialog.
   */
  private boolean saving = false;

  @Override
  public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it computer and saving, across activity recreation while a
        // save may still be running.
        setRetainInstance(true);
    }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        View view = inflater.inflate(2131427413, rootView, false);

        Bundle args = getArguments();
        // May yield null; the branch below then disables both buttons and shows an error instead
        // of editing.
        this.computer = (Computer) args.getSerializable(StringLookup.get("", ""));

        this.nameInput = (TextInputEditText) view.findViewById(2131230999);
        this.nameLayout = (TextInputLayout) view.findViewById(2131230922);
        this.saveButton = (Button) view.findViewById(2131230855);
        this.cancelButton = (Button) view.findViewById(2131230866);

        // Must run before any dialog call, since the dialog manager is created here and the
        // null-computer branch shows an error straight after.
        initDialogs(view);
        this.nameInput.addTextChangedListener(new FieldErrorWatcher(getActivity(), this.nameInput));

        if (this.computer != null){
            this.nameInput.setText(this.computer.name);
        } else {
            this.saveButton.setEnabled(false);
            this.cancelButton.setEnabled(false);
            showErrorDialog(getString(2131821162));
        }

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A blank name stops the save here; validateName has already set the field error.
                if(!ComputerEditFragment.this.validateName()){
                    return;
                }
        // Only starts the request; the save itself runs later, when the receiver gets a SUCCESS
        // action.
        ComputerEditFragment.this.requestWithCallback(StringLookup.get("", ""));
    }
    });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
    public void onClick(View view) {
                ((ResultListener) ComputerEditFragment.this.getActivity()).onSavingChanged(false);
            }
        });

        // Gives the watcher validateName to run, alongside the FieldErrorWatcher added above on
        // the same field.
        this.nameInput.addTextChangedListener(new PasswordTextWatcher(this.getActivity(), new Runnable() {
        public void run() {
                ComputerEditFragment.this.validateName();
            }
        }));

        return view;
    }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
        // After recreation during a save, the new view gets the loading dialog back because the
        // task is still running.
        if(this.saving){
            this.showSaveProgress();
        }
    }

  private void showSaveProgress() {
        this.showLoading();
    }

  @Override
  public void onDetach() {
    // Closes any dialog still open before the fragment leaves its activity.
    this.dismissAll();
    super.onDetach();
  }

  private void saveComputer() {
    // The name is stored as typed, without the trim used by validateName, so " a " keeps its
    // spaces.
    this.computer.name = this.nameInput.getText().toString();

    new ComputerAuthorizationTask(getContext()){

      // Shows progress and marks the save as running before the task does its work.
      protected void onPreExecute() {
            ComputerEditFragment.this.showProgress(ComputerEditFragment.this.getString(2131820960));
            ComputerEditFragment.this.saving = true;
      }

      @Override
      protected void onPostExecute(ApiResult result) {
        onResult(result);
      }

      protected void onResult(ApiResult taskResult) {
        ComputerEditFragment.this.dismissAll();

        // On success the refresh service and the listener call are set as the OK action of the
        // success dialog through runOnSuccess, so they run only when that action fires.
        if(taskResult.isSuccess()){
            ComputerEditFragment.this.showSuccess(ComputerEditFragment.this.getString(2131821029));
            ComputerEditFragment.this.runOnSuccess(new Runnable() {

              public void run() {
                    Intent intentRefresher = new Intent(ComputerEditFragment.this.getActivity(), ComputersRefresher.class);
                    intentRefresher.putExtra(StringLookup.get("", ""), true);
                    ComputerEditFragment.this.getActivity().startService(intentRefresher);

                    ((ResultListener) ComputerEditFragment.this.getActivity()).onSavingChanged(true);
            }
            });

              }else{
            ComputerEditFragment.this.showResultError(taskResult);
              }

              // Cleared after both outcomes, so a later recreation does not show the loading
              // dialog.
              ComputerEditFragment.this.saving = false;
      }
    }.execute(new Computer[]{this.computer});
  }

  /**
   * Returns false and focuses the field when the text is empty after trimming, so "   " fails;
   * otherwise it clears the error and returns true.
   */
  private boolean validateName() {
    if (this.nameInput.getText().toString().trim().isEmpty()) {
      this.nameLayout.setError(this.getString(2131821150));
      this.nameInput.requestFocus();
      return false;
      }

      this.nameLayout.setErrorEnabled(false);
    return true;
    }

  @Override
  public void onPause() {
    super.onPause();
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.receiver);
    }

  @Override
  public void onResume() {
        super.onResume();
        this.registerReceiver();
    }

  @Override
  public void onStop() {
        super.onStop();
        try {
            this.finalize();
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
    }

    protected void registerReceiver() {
        this.receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
                // Any action other than CANCELLED or SUCCESS falls to the default branch and shows
                // a generic error dialog.
                ActionType action = (ActionType) intent.getSerializableExtra(StringLookup.get("", ""));
                switch (action) {
                case CANCELLED: {
                        ComputerEditFragment.this.showCancelled();
                        return;
                    }
                case SUCCESS: {
                        ComputerEditFragment.this.saveComputer();
                        return;
                    }
                default: {
                        ComputerEditFragment.this.showErrorDialog(context.getResources().getString(2131820982));
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.receiver, new IntentFilter(StringLookup.get("", "")));
    }
    /**
     * Implemented by the hosting activity, which both the cancel button and a successful save cast
     * to; onSavingChanged forwards to onResult, with false for cancel and true after a save.
     */
    public interface ResultListener
    {
        void onResult(boolean changed);
        default void onSavingChanged(boolean changed) { onResult(changed); }
    }
}
