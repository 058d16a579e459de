/*
 * Shows one certificate request in a list item. It fills type, date, reference number, email and
 * status views from a CertificateRequestDTO, and switches between a plain and a selected box
 * background.
 */
package app.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.ws.dto.CertificateRequestDTO;

import util.StringLookup;

public class CertificateRequestViewHolder extends RecyclerView.ViewHolder {
    private View background;
    private TextView emailView;
    private TextView typeView;
    private TextView dateView;
    private TextView numberView;
    private TextView statusView;

    /**
     * Views are looked up once here and reused on every bind as the holder is recycled.
     */
    public CertificateRequestViewHolder(View view){
        super(view);
        background = view.findViewById(R.id.grid_item_background);
        typeView = view.findViewById(R.id.req_type);
        dateView = view.findViewById(R.id.req_date);
        numberView = view.findViewById(R.id.req_number);
        emailView = view.findViewById(R.id.req_email);
        statusView = view.findViewById(R.id.req_status);
    }

    /**
     * Binds the certificate request into the item views.
     */
    public void bind(CertificateRequestDTO certificateRequest){
        // A null request leaves every view showing its previous content.
        if(certificateRequest != null) {

            // getPJ chooses which of two StringLookup labels goes into the type view.
            if(certificateRequest.getPJ()) {
                typeView.setText(StringLookup.lookup("",""));
            }else{
                typeView.setText(StringLookup.lookup("",""));
            }
            // Date, email and status are shown as the DTO returns them, and the reference number
            // is converted with toString.
            dateView.setText(certificateRequest.getBeautifulDate());
            numberView.setText(certificateRequest.getReferenceNumber().toString());
            emailView.setText(certificateRequest.getEmail());
            statusView.setText(certificateRequest.getStatus());
        }
    }

    /**
     * Shows the selected or the plain background.
     * @param ctx
     * @param selected whether the item is selected
     */
    public void setSelectedState(Context ctx, boolean selected){
        // Context.getDrawable resolves each drawable with the given context's theme.
        if((selected)){
            background.setBackground(ctx.getDrawable(R.drawable.grid_item_box_selected));
        }else{
            background.setBackground(ctx.getDrawable(R.drawable.grid_item_box));
        }
    }
}
