/*
 * Shows a certificate outside a list by inflating the lists' grid item layout as this frame's only
 * child and binding it through the same view holder the lists use, so setCertificate can be called
 * again to rebind the same views.
 */
package br.gov.tordetra.lannotix.ui.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.ui.viewholder.CertificateViewHolder;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;

/**
 * A card that shows one certificate (name, validity, warnings) the way the certificate lists show it.
 */
public class CertificateCard extends FrameLayout {

    private final CertificateViewHolder holder;

    public CertificateCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        View card = LayoutInflater.from(context).inflate(R.layout.grid_item_certificate, this, false);
        addView(card);
        holder = new CertificateViewHolder(card);
    }

    public void setCertificate(Certificate certificate) {
        // The third argument is always 0, whichever certificate is bound.
        holder.bind(getContext(), certificate, 0);
    }
}
