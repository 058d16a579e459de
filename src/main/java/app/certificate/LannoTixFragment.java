package app.certificate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.dialog.DialogManager;
import app.security.CertificateManager;
import app.task.TaskResult;

import br.gov.tordetra.lannotix.LannoTix;

public abstract class LannoTixFragment extends Fragment
{
  protected CertificateManager session;
  private DialogManager dialogs;
  protected CertificateManager.ResultCallback pendingCallback;
  
  protected void dismissAll()
  {
    this.dialogs.dismissAll();
  }
  
  public void dismissProgress()
  {
    this.dialogs.hideLoading();
  }
  
  protected void showCancelled()
  {
    dialogs.showPermissionError();
  }
  
  protected void showProgress(String message) {
    dialogs.showLoadingMessage(message);
  }
  
  public void showMessageWithCode(final String pMessage, final int pCode) {
    dialogs.updateProgress(pMessage, pCode);
  }
  
  public void refreshDialog()
  {
    dialogs.refresh();
  }
  
  public void showResultError(TaskResult result)
  {
    dialogs.showApiResult(result);
  }
  
  public void showToast(String message)
  {
    dialogs.showError(message);
  }
  
  protected void showSuccess(String message)
  {
    dialogs.showWarningMessage(message);
  }
  
  protected void showError(String message)
  {
    dialogs.setRetryText(message);
  }
  
  protected void showDialog(String title, String message)
  {
    dialogs.showInfo(title, message);
  }
  
  protected void requestWithCallback(String subject)
  {
    pendingCallback = new CertificateManager.ResultCallback()
    {
      public void onResult(Boolean success, String card)
      {
        // The result is not acted on here.
      }
    };
    session.request(subject, "", pendingCallback);
  }
  
  protected void resetState()
  {
    dialogs.showLoading();
  }
  
  protected void runLater(Runnable action)
  {
    dialogs.setRetryAction(action);
  }
  
  public void runWithContext(Runnable cancelAction, Context context) {
    dialogs.setCancelAction(cancelAction, context);
  }
  
  protected void runOnSuccess(Runnable action) {
    dialogs.setOkAction(action);
  }
  
  protected void setupToolbar()
  {
    Toolbar toolbar = (Toolbar)U0().findViewById(2131231419);
    if (toolbar != null)
    {
      ((AppCompatActivity)h0()).setSupportActionBar(toolbar);
      ((AppCompatActivity)h0()).n1().r(true);
    }
  }
  
  protected void initDialogs(View view) {
    dialogs = new DialogManager(h0());
  }
  
  @Override
  public void o1(Bundle savedInstanceState)
  {
    super.o1(savedInstanceState);
    session = LannoTix.getSessionManager();
  }
}
