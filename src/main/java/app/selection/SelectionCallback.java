package app.selection;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import app.adapter.SelectableCertificateAdapter;

import br.gov.tordetra.lannotix.R;

/**
 * The action bar shown while a certificate is selected: e-mail, recovery, remove, fingerprint and PIN check actions.
 */
public class SelectionCallback implements ActionMode.Callback {

    public interface SelectionListener {
        void onEditEmail();

        void onRecovery();

        void onDestroyActionMode();

        void onRemove();

        void onDisableFingerprint();

        void onFingerprint();

        void onCheckPin();
    }

    private SelectableCertificateAdapter adapter;
    private SelectionListener listener;
    private boolean fingerprintEnrolled;
    private boolean pinCheckRequired;
    private boolean fingerprintActive = false;
    private boolean emailAvailable = false;
    private Menu menu;

    public SelectionCallback(SelectableCertificateAdapter adapter, SelectionListener listener,
                             boolean fingerprintEnrolled, boolean pinCheckRequired) {
        this.adapter = adapter;
        this.listener = listener;
        this.fingerprintEnrolled = fingerprintEnrolled;
        this.pinCheckRequired = pinCheckRequired;
    }

    public void hideFingerprintOption() {
        fingerprintActive = false;
        updateMenu();
    }

    public void showFingerprintOption() {
        fingerprintActive = true;
        updateMenu();
    }

    public void setEmailAvailable(boolean available) {
        emailAvailable = available;
        updateMenu();
    }

    public void setPinCheckRequired(boolean required) {
        pinCheckRequired = required;
        updateMenu();
    }

    private void updateMenu() {
        if (menu == null) {
            return;
        }
        menu.findItem(R.id.action_recovery).setVisible(emailAvailable);
        menu.findItem(R.id.action_enable_fingerprint).setVisible(fingerprintEnrolled && !fingerprintActive);
        menu.findItem(R.id.action_disable_fingerprint).setVisible(fingerprintActive);
        menu.findItem(R.id.action_check_pin).setVisible(pinCheckRequired);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.certificate_selection, menu);
        this.menu = menu;
        updateMenu();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit_email) {
            listener.onEditEmail();
        } else if (id == R.id.action_recovery) {
            listener.onRecovery();
        } else if (id == R.id.action_remove) {
            listener.onRemove();
        } else if (id == R.id.action_disable_fingerprint) {
            listener.onDisableFingerprint();
        } else if (id == R.id.action_enable_fingerprint) {
            listener.onFingerprint();
        } else if (id == R.id.action_check_pin) {
            listener.onCheckPin();
        } else {
            return false;
        }
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.clearSelection();
        menu = null;
        listener.onDestroyActionMode();
    }
}
