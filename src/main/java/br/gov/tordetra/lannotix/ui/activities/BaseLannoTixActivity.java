/*
 * Shared base for the app's activities. onCreate builds a DialogManager and takes the
 * CertificateManager from LannoTix, and the dialog methods forward straight to that DialogManager,
 * so they work only after super.onCreate has run. In-app review runs in two asynchronous steps:
 * requestReview creates the ReviewManager and asks for a ReviewInfo, its completion listener hands
 * the result to launchReview, and a successful launch records the review as done in Preferences.
 * Subclasses also get a redirect to UpdateLegacyActivity for unregistered installs and a keyboard
 * hider.
 */
package br.gov.tordetra.lannotix.ui.activities;

import app.dialog.DialogManager;
import app.task.ApiResult;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import br.gov.tordetra.lannotix.LannoTix;

import util.Logger;
import util.StringLookup;

import prefs.Preferences;

import app.security.CertificateManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public abstract class BaseLannoTixActivity extends AppCompatActivity {
    /**
     * Set in onCreate from LannoTix.getSessionManager(); authenticate calls it, so it must not be
     * used before onCreate.
     */
    protected CertificateManager certService;
    /**
     * Replaced with a new instance on every authenticate call; the field holds only the most
     * recent one.
     */
    protected CertificateManager.Callback certCallback;
    private DialogManager dialogHelper;

    /**
     * Created in requestReview and read by launchReview, which runs only from requestReview's
     * completion listener, after the field is set.
     */
    private ReviewManager reviewManager;
    /**
     * Both review tasks are held in fields, and each new request overwrites them.
     */
    private Task reviewFlowTask;
    private Task reviewRequestTask;

    private void launchReview(ReviewInfo reviewInfo){
        reviewFlowTask = reviewManager.launchReviewFlow(BaseLannoTixActivity.this, reviewInfo);
        reviewFlowTask.addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                // On success the done flag is persisted; a failed launch is only logged and leaves
                // the flag unchanged.
                if(task.isSuccessful()){
                    markReviewed();
                } else {
                    Exception e = task.getException();
                    Logger.log(e.getMessage());
                }
            }
        });
    }

    private void requestReview(){
        reviewManager = ReviewManagerFactory.create(BaseLannoTixActivity.this);
        reviewRequestTask = reviewManager.requestReviewFlow();
        reviewRequestTask.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task task) {
                // A failed request is dropped without logging, and the review flow is not
                // launched.
                if(task.isSuccessful()){
                    ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
                    launchReview(reviewInfo);
                }
            }
        });
    }

    private void markReviewed(){
        Preferences.getInstance(BaseLannoTixActivity.this).setReviewDone(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are assigned here, so subclasses must call super.onCreate before using the
        // dialog helpers or certService.
        dialogHelper = new DialogManager(this);
        certService = LannoTix.getSessionManager();
    }

    protected void startReviewIfDue(){
        // The initializing flag is raised only for the duration of this method; requestReview just
        // starts asynchronous work, so the flag is back to false before the review result arrives.
        Preferences.getInstance(BaseLannoTixActivity.this).setInitializing(true);
        Preferences.getInstance(BaseLannoTixActivity.this).setReviewDone(false);
        if(!Preferences.getInstance(BaseLannoTixActivity.this).isReviewDone() &&
                Preferences.getInstance(BaseLannoTixActivity.this).isCertificateIssued()){
            requestReview();
        }
        Preferences.getInstance(BaseLannoTixActivity.this).setInitializing(false);
    }

    protected void startLegacyUpdateIfNeeded(){
        // UpdateLegacyActivity is started on top without finishing this activity, so this one
        // stays on the back stack.
        if(!Preferences.getInstance(this).isRegistered()){
            Intent intent = new Intent(BaseLannoTixActivity.this, UpdateLegacyActivity.class);
            startActivity(intent);
        }
    }

    protected void authenticate(String action){
        certCallback = new CertificateManager.Callback() {
            @Override
            public void onResult(Boolean aBoolean, String s) {

            }
        };

        certService.validatePin(action, "", certCallback);
    }

    /**
     * Each dialog method below forwards to dialogHelper, which is null until onCreate runs.
     */
    protected void setOkAction(Runnable runnable){
        dialogHelper.setOkAction(runnable);
    }

    protected void setRetryAction(Runnable runnable){
        dialogHelper.setRetryAction(runnable);
    }

    protected void setRetryText(String text){
        dialogHelper.setRetryText(text);
    }

    protected void showLoading() {
        dialogHelper.showLoading();
    }

    protected void showLoadingMessage(String message) {
        dialogHelper.showLoadingMessage(message);
    }

    protected void showCancellableLoading(String message, boolean cancelable) {
        dialogHelper.showCancellableLoading(message,cancelable);
    }

    protected void showUncancellableLoading() {
        dialogHelper.showUncancellableLoading();
    }

    protected void showWarningMessage(String message) {
        dialogHelper.showWarningMessage(message);
    }

    public void showFailure() {
        dialogHelper.showFailure();
    }

    public void showApiResult(ApiResult result) {
        dialogHelper.showApiResult(result);
    }

    public void showError(String title) {
        dialogHelper.showError(title);
    }

    public void showRetryError(String message, Runnable callback) {
        dialogHelper.showRetryError(message,callback);
    }

    public void dismissAll() {
        dialogHelper.dismissAll();
    }

    protected void showInfo(String title, String message) {
        dialogHelper.showInfo(title,message);
    }

    protected void showPermissionError(){
        dialogHelper.showPermissionError();
    }

    protected void hideKeyboard(){
        View view;
        // getCurrentFocus() returns null when no view has focus; the resulting
        // NullPointerException, like any failure from the input method service, is caught and
        // logged, so the call does nothing then.
        try{
            view = getCurrentFocus();
            IBinder token = view .getWindowToken();
            InputMethodManager inputMethodManager=getSystemService(InputMethodManager.class);
            inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){
            Logger.log(StringLookup.lookup("", ""));
        }
    }
}
