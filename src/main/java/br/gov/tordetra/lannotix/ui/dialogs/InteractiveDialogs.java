/*
 * Builds four AlertDialogs once for the given activity, for waiting, success, errors and tips, and
 * shows them with optional messages and button actions. Every show method except showTip goes
 * through hidePopups first, which closes all four dialogs and clears their animations, so only one
 * of the wait, success and error dialogs is open at a time. The error dialog serves three modes by
 * toggling its three buttons: plain error, error with a resolve action, and incompatible-version
 * update. Listeners set through the setters replace the defaults and stay in place for later
 * shows.
 */
package br.gov.tordetra.lannotix.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.ui.asynctasks.TaskResult;

public class InteractiveDialogs {

	/**
	 * Used to inflate the layouts, build the dialogs, read string resources and start the update
	 * intent.
	 */
	private Activity activity;

	private Button btCertoAction;

	private Button btErrorAction;
	private Button btUpdateAction;
	private Button btResolveAction;

	private Button btTipAction;

	private AlertDialog dialogCerto;

	private AlertDialog dialogErro;

	private AlertDialog dialogAguarde;

	private AlertDialog dialogTip;

	private ImageView imageAguardeMinuto;
	private ImageView imageAguardePonteiroHora;
	private ImageView imageErro;

	private TextView msg_aguarde;
	private TextView msg_certo;
	private TextView msg_erro;
	private TextView msg_tip;

	private TextView tipTitle;

	public InteractiveDialogs(final Activity activity) {
		this.activity = activity;
		this.setupDialogs();
	}

    /**
     * Error and success dialogs cannot be cancelled by back or an outside touch; the wait and tip
     * dialogs only block outside touches. The default listeners just dismiss their dialog.
     */
    private void setupDialogs() {

        LayoutInflater inflater = LayoutInflater.from(activity);

        View viewAguarde = inflater.inflate(R.layout.popup_aguarde, null);
        this.dialogAguarde = new AlertDialog.Builder(this.activity).setView(viewAguarde).create();
        this.dialogAguarde.setCanceledOnTouchOutside(false);

        View viewErro = inflater.inflate(R.layout.popup_erro, null);
        this.dialogErro = new AlertDialog.Builder(this.activity).setView(viewErro).create();
        this.dialogErro.setCanceledOnTouchOutside(false);
        this.dialogErro.setCancelable(false);

        View viewCerto = inflater.inflate(R.layout.popup_certo, null);
        this.dialogCerto = new AlertDialog.Builder(this.activity).setView(viewCerto).create();
        this.dialogCerto.setCanceledOnTouchOutside(false);
        this.dialogCerto.setCancelable(false);

        View viewTip = inflater.inflate(R.layout.popup_tip, null);
        this.dialogTip = new AlertDialog.Builder(this.activity).setView(viewTip).create();
        this.dialogTip.setCanceledOnTouchOutside(false);

        btErrorAction = (Button) viewErro.findViewById(R.id.btn_error_action);
        btUpdateAction = (Button) viewErro.findViewById(R.id.btn_update_action);
        btResolveAction = (Button) viewErro.findViewById(R.id.btn_resolve_action);
        btCertoAction = (Button) viewCerto.findViewById(R.id.layout_certo_action);
        btTipAction = (Button) viewTip.findViewById(R.id.layout_tip_action);

        msg_erro = (TextView) viewErro.findViewById(R.id.layout_error_msg);
        msg_aguarde = (TextView) viewAguarde.findViewById(R.id.layout_aguarde_msg);
        msg_certo = (TextView) viewCerto.findViewById(R.id.layout_certo_msg);
        msg_tip = (TextView) viewTip.findViewById(R.id.layout_tip_msg);
        tipTitle = (TextView) viewTip.findViewById(R.id.tipTitle);

        imageAguardeMinuto = (ImageView) viewAguarde.findViewById(R.id.imgAguradeMinuto);
        imageAguardePonteiroHora = (ImageView) viewAguarde.findViewById(R.id.imgAguradePonteiroHora);
        imageErro = (ImageView) viewErro.findViewById(R.id.imageErro);

        btErrorAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogErro.dismiss();
            }
        });
        btResolveAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogErro.dismiss();
            }
        });

        btCertoAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCerto.dismiss();
            }
        });

        btTipAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogTip.dismiss();
			}
		});

    }

	/**
	 * Replaces the default listener for all later shows; the dialog is dismissed before the
	 * runnable runs.
	 */
	public void setErrorAction(final Runnable runnable) {
		btErrorAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogErro.dismiss();
				runnable.run();
			}
		});
	}

    /**
     * Called by the two-argument showError on each show, so the resolve button always runs the
     * runnable passed to that call.
     */
    private void setResolveAction(final Runnable runnable) {
        btResolveAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogErro.dismiss();
                runnable.run();
			}
		});
	}

	public void setErrorActionText(String msg) {
		btErrorAction.setText(msg);
	}

	public void setResolveActionText(String msg) {
		btResolveAction.setText(msg);
	}

	private void setUpdateAction() {
		// Opens a fixed web page with ACTION_VIEW and leaves the error dialog open.
		btUpdateAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri
						.parse("https://app-docs.example/documentacao/suporte/insumos-homologacao/#instalacao");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);

			}
		});
	}

	public void setCertoAction(final Runnable runnable) {
		btCertoAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCerto.dismiss();
				runnable.run();
			}
		});
	}

	public void setTipAction(final Runnable runnable) {
		btTipAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogTip.dismiss();
				runnable.run();
			}
		});
	}

	public void setTipTitle(String tipTitle) {
		this.tipTitle.setText(tipTitle);
	}

	/**
	 * The clock animations start only after the dialog is shown; a BadTokenException from showing
	 * is logged instead of thrown.
	 */
	public void showAguarde() {
		this.hidePopups();
		try {
			dialogAguarde.show();
			startAguardeAnimation();
		} catch (WindowManager.BadTokenException e) {
			Log.e("DialogError", e.getMessage());
		}
	}

	private void startErroAnimation() {
		// Rotates the error image between -5 and 5 degrees about its centre (type 1 is relative to
		// self). With 5 reverse repeats it plays 6 times at 50 ms, a 300 ms shake.
		RotateAnimation rotateAnimation = new RotateAnimation(-5, 5, 1, 0.5f,
				1, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(5);
		rotateAnimation.setDuration(50);
		rotateAnimation.setRepeatMode(RotateAnimation.REVERSE);
		imageErro.startAnimation(rotateAnimation);
	}

	private void startAguardeAnimation() {
		// Both hands turn counterclockwise about their centre without end; the minute hand takes
		// 1800 ms per turn and the hour hand 14400 ms, 8 times slower.
		RotateAnimation rotateAnimation_minuto = new RotateAnimation(360, 0, 1,
				0.5f, 1, 0.5f);
		rotateAnimation_minuto.setInterpolator(new LinearInterpolator());
		rotateAnimation_minuto.setRepeatCount(Animation.INFINITE);
		rotateAnimation_minuto.setDuration(1800);
		RotateAnimation rotateAnimation_hora = new RotateAnimation(360, 0, 1,
				0.5f, 1, 0.5f);
		rotateAnimation_hora.setInterpolator(new LinearInterpolator());
		rotateAnimation_hora.setRepeatCount(Animation.INFINITE);
		rotateAnimation_hora.setDuration(14400);
		imageAguardeMinuto.startAnimation(rotateAnimation_minuto);
		imageAguardePonteiroHora.startAnimation(rotateAnimation_hora);
	}

	public void showAguarde(String msg) {
		// An empty message falls back to the default wait text.
		if (!"".equals(msg)) {
			msg_aguarde.setText(msg);
		} else {
			msg_aguarde.setText(activity.getString(R.string.popup_msg_aguarde_default));
		}
		showAguarde();
	}

	/**
	 * Shows whatever text msg_erro last held, with only the plain error button visible.
	 */
	public void showError() {

		this.hidePopups();
		try {
			dialogErro.show();
            startErroAnimation();
            btErrorAction.setVisibility(View.VISIBLE);
            btUpdateAction.setVisibility(View.GONE);
            btResolveAction.setVisibility(View.GONE);
        } catch (IllegalArgumentException | WindowManager.BadTokenException e){
            Log.e("showError", e.getMessage());
        }

    }

    /**
     * Same as the plain error but with the resolve button visible and bound to the given runnable.
     */
    public void showError(final String msg, final Runnable runnable) {
        hidePopups();
        if (!"".equals(msg)) {
            msg_erro.setText(msg);
        } else {
            msg_erro.setText(activity.getString(R.string.popup_msg_erro_default));
        }
        try {
            setResolveAction(runnable);
            dialogErro.show();
            startErroAnimation();
            btErrorAction.setVisibility(View.VISIBLE);
            btUpdateAction.setVisibility(View.GONE);
            btResolveAction.setVisibility(View.VISIBLE);
        } catch (IllegalArgumentException | WindowManager.BadTokenException e){
            Log.e("showError", e.getMessage());
        }
	}

	public void showError(final String msg) {

        // Sets the text before delegating; the popups are hidden inside showError().
        if (!"".equals(msg)) {
            msg_erro.setText(msg);
        } else {
            msg_erro.setText(activity.getString(R.string.popup_msg_erro_default));
        }

        this.showError();

	}

	/**
	 * Mostra dialog de erro com mensagem vinda de uma TaskResult
	 */
	public void showError(TaskResult<?> taskResult) {

		// Status 406 shows the update dialog instead of an error. Otherwise a server error gets
		// the generic text, other errors use their own message or getErrorMessage when it is
		// empty, and the rest get the generic unknown-error text.
		if (Integer.valueOf(taskResult.getStatusCode()).equals(406)) {

			showUpdate();

		} else {

			if (taskResult.isServerError()) {
				String msg = activity.getResources().getString(R.string.generic_server_error);
				this.showError(msg);
			} else if (taskResult.hasErrors()) {
				// Caso a mensagem de erro seja nula ou esteja vazia, carregar
				// erros do Resources
				if (taskResult.getError().message == null || taskResult.getError().message.isEmpty()) {
					this.showError(taskResult.getErrorMessage(this.activity));
				} else {
					this.showError(taskResult.getError().message);
				}
			} else {
				this.showError(activity.getString(R.string.generic_unknown_error));
			}

		}

	}

	public void showCerto() {

		this.hidePopups();
		try {
			dialogCerto.show();
		} catch (IllegalArgumentException e){
			Log.e("showUpdate", e.getMessage());
		}

    }

    /**
     * Does not call hidePopups, so the tip can open on top of another dialog.
     */
    public void showTip(String title, String msg) {

        tipTitle.setText(title);
        msg_tip.setText(msg);

        try {
            dialogTip.show();
        } catch (IllegalArgumentException e){
            Log.e("showTip", e.getMessage());
        }

    }

    public void showCerto(String msg) {

        // An empty message keeps the previous success text, unlike the error methods, which fall
        // back to a default.
        if (!"".equals(msg)) {
            msg_certo.setText(msg);
        }

        this.showCerto();

    }

    /**
     * The update mode shows only the update button and does not start the shake animation.
     */
    public void showUpdate() {

        msg_erro.setText(activity.getString(R.string.VERSAO_APP_INCOMPATIVEL));

        this.setUpdateAction();

        this.hidePopups();
        try {
            dialogErro.show();
            btUpdateAction.setVisibility(View.VISIBLE);
            btErrorAction.setVisibility(View.GONE);
            btResolveAction.setVisibility(View.GONE);
		} catch (IllegalArgumentException | WindowManager.BadTokenException e){
			Log.e("showUpdate", e.getMessage());
		}

	}

	/**
	 * Closes all four dialogs and then clears the wait and error animations; dismissing a dialog
	 * that is not showing has no effect.
	 */
	public void hidePopups() {
        try {
            dialogAguarde.dismiss();
            dialogCerto.dismiss();
            dialogErro.dismiss();
			dialogTip.dismiss();
			stopAguardeAnimation();
			stopErroAnimation();
		} catch (IllegalArgumentException e){
			Log.e("DialogError", e.getMessage());
		}
	}

	private void getURIStore() {

	}

	private void stopAguardeAnimation() {
		// Clearing the animation stops the endless rotations started in startAguardeAnimation.
		imageAguardeMinuto.setAnimation(null);
		imageAguardePonteiroHora.setAnimation(null);
	}

	private void stopErroAnimation() {
		imageErro.setAnimation(null);
	}
}
