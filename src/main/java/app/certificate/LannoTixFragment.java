/*
 * Base fragment that gives subclasses a session manager and a set of dialog helpers. The session
 * is fetched in onCreate, but the DialogManager exists only after a subclass calls initDialogs, so
 * each dialog helper needs that call first. requestWithCallback sends a request through the
 * session and keeps its callback in pendingCallback.
 */
package app.certificate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.dialog.DialogManager;
import app.security.CertificateManager;
import app.task.ApiResult;

import br.gov.tordetra.lannotix.LannoTix;

public abstract class LannoTixFragment extends Fragment
{
  protected CertificateManager session;
  /**
   * Null until initDialogs runs; every show, dismiss and progress helper here delegates to it.
   */
  private DialogManager dialogs;
  protected CertificateManager.ResultCallback pendingCallback;
  
  protected void dismissAll()
  {
    this.dialogs.dismissAll();
  }
  
  public void dismissProgress()
  {
    this.dialogs.resetProgress();
  }
  
  /**
   * Same effect as dismissProgress and refreshDialog: all three reset the progress dialog.
   */
  protected void hideLoading() { dismissProgress(); }
  
  protected void showCancelled()
  {
    dialogs.showPermissionError();
  }
  
  protected void showProgress(String message) {
    dialogs.showLoadingMessage(message);
  }
  
  public void updateProgress(final String message, final int progress) {
    dialogs.updateProgress(message, progress);
  }
  
  public void refreshDialog()
  {
    dialogs.resetProgress();
  }
  
  public void showResultError(ApiResult result)
  {
    dialogs.showApiResult(result);
  }
  
  public void showErrorDialog(String message)
  {
    dialogs.showError(message);
  }
  
  protected void showSuccess(String message)
  {
    dialogs.showWarningMessage(message);
  }
  
  protected void setRetryText(String message)
  {
    dialogs.setRetryText(message);
  }
  
  protected void showDialog(String title, String message)
  {
    dialogs.showInfo(title, message);
  }
  
  protected void requestWithCallback(String subject)
  {
    // Stored in pendingCallback before the request is sent with an empty second argument.
    pendingCallback = new CertificateManager.ResultCallback()
    {
      public void onResult(Boolean success, String card)
      {
        // The result is not acted on here.
      }
    };
    session.request(subject, "", pendingCallback);
  }
  
  protected void showLoading()
  {
    dialogs.showLoading();
  }
  
  protected void prepareRequest() { showLoading(); }
  
  protected void setRetryAction(Runnable action)
  {
    dialogs.setRetryAction(action);
  }
  
  public void setCancelAction(Runnable cancelAction, Context context) {
    dialogs.setCancelAction(cancelAction, context);
  }
  
  protected void runOnSuccess(Runnable action) {
    dialogs.setOkAction(action);
  }
  
  protected void setupToolbar()
  {
    // requireView throws if the fragment has no view yet, so this must run after onCreateView; the
    // activity is cast to AppCompatActivity.
    Toolbar toolbar = (Toolbar)requireView().findViewById(2131231419);
    if (toolbar != null)
    {
      ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
      ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }
  
  protected void initDialogs(View view) {
    dialogs = new DialogManager(getActivity());
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    session = LannoTix.getSessionManager();
  }
}
