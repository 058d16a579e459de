/*
 * Shows one session DTO in a list item, with application name, device name, authorization date and
 * expiration. A selected item gets a black overlay colour instead of white.
 */
package app.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.ws.dto.SessoesAssinaturaDTO;

import androidx.core.content.ContextCompat;

public class SessionViewHolder extends RecyclerView.ViewHolder {
    /**
     * The views are public fields, so callers can reach them directly as well as through bind.
     */
    public View rootView;
    public TextView appNameView;
    public TextView deviceNameView;
    public TextView authDateView;
    public TextView expirationView;

    public SessionViewHolder(View view) {
        super(view);
        rootView = view.findViewById(R.id.grid_item_background);
        appNameView = view.findViewById(R.id.session_app_name);
        deviceNameView = view.findViewById(R.id.session_device_name);
        authDateView = view.findViewById(R.id.session_auth_date);
        expirationView = view.findViewById(R.id.session_expiration);
    }

    /**
     * Binds the session into the item views.
     */
    public void bind(SessoesAssinaturaDTO session){
        // A null session leaves the views unchanged. The dates are shown as the DTO returns them,
        // with no formatting here.
        if(session != null) {
            appNameView.setText(session.getNomeAplicacao());
            deviceNameView.setText(session.getNomeDispositivo());
            authDateView.setText(session.getDataAutorizacao());
            expirationView.setText(session.getDataExpiracao());
        }
    }

    public void setSelectedState(Context ctx, boolean selected) {
        if (selected) {
            rootView.setBackgroundColor(
                    ContextCompat.getColor(ctx, R.color.black_overlay));
        } else {
            rootView.setBackgroundColor(
                    ContextCompat.getColor(ctx, R.color.white));
        }
    }
}
