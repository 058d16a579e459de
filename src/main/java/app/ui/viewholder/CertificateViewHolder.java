/*
 * Fills a certificate card with its name, an expiry line, a background and a set of status icons.
 * When the certificate has an id, bind reloads it from the database and binds validity, background
 * and warnings from that copy. Otherwise it binds from the passed object. The title always comes
 * from the passed object. bindSelectionBackground swaps in lighter variants of the same
 * backgrounds when an item is selected.
 */
package app.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;

import app.detect.DateUtils;
import com.orm.SugarRecord;

public class CertificateViewHolder extends RecyclerView.ViewHolder {
	private View background;
	private TextView titleView;
	private TextView alertView;
	private TextView validityView;
	private ImageView fingerprintIcon;
	private ImageView expiringIcon;
	private ImageView expiredIcon;
	private ImageView pinIcon;
	private ImageView emailIcon;
	private ImageView noEmailIcon;

	public CertificateViewHolder(View view){
		super(view);
		background = view.findViewById(R.id.background);
		validityView = view.findViewById(R.id.certificate_validity);
		titleView = view.findViewById(R.id.card_title);
		alertView = view.findViewById(R.id.alert);
		fingerprintIcon = view.findViewById(R.id.fingerprint_icon);
		expiringIcon = view.findViewById(R.id.alert_expiring_icon);
		expiredIcon = view.findViewById(R.id.alert_expired_icon);
		emailIcon = view.findViewById(R.id.email_icon);
		pinIcon = view.findViewById(R.id.alert_pincheckrequired_icon);
		noEmailIcon = view.findViewById(R.id.noemail_icon);
	}

	/**
	 * Both branches show the expiration date formatted in the default time zone; only the prefix
	 * string differs.
	 */
	private void bindValidity(Context ctx, Certificate certificate) {
		if(certificate.isExpired()) {
			validityView.setText(ctx.getString(R.string.certificate_expired) + " " + DateUtils.formatInDefaultZone(certificate.expiration));
		}else {
			validityView.setText(ctx.getString(R.string.certificate_valid_from) + " " + DateUtils.formatInDefaultZone(certificate.expiration));
		}
	}

	/**
	 * Expired, PIN check required or no email defined forces background_default whatever ni holds.
	 * Otherwise the ni length decides: for example, 11 picks background_cpf, 14 picks
	 * background_cnpj, and 12 falls back to background_default.
	 */
	private void bindBackground(Certificate certificate){

		if(certificate.isExpired() || certificate.isPinCheckRequired() ||
				!certificate.isEmailDefined()){
			background.setBackgroundResource(R.drawable.background_default);
		}else{
			// background chosen by the length of the holder's number
			if(certificate.ni.length() == 11) {
				background.setBackgroundResource(R.drawable.background_cpf);
			}else if(certificate.ni.length() == 14) {
				background.setBackgroundResource(R.drawable.background_cnpj);
			}else{
				background.setBackgroundResource(R.drawable.background_default);
			}
		}
	}

	private void bindWarnings(Certificate certificate){
		// The alert starts hidden, and each matching check below overwrites its text, so the last
		// match wins. PIN check required beats expired, which beats expiring, which beats no
		// email. Example: an expired certificate with no email shows the expired alert, with both
		// the expired and no-email icons visible.
		alertView.setVisibility(View.INVISIBLE);

		// has email
		if(certificate.isEmailDefined()){
			noEmailIcon.setVisibility(View.GONE);
		}else {
			noEmailIcon.setVisibility(View.VISIBLE);
			alertView.setText(R.string.alert_noemail);
			alertView.setVisibility(View.VISIBLE);
		}

		// period expiring
		if(certificate.periodOfExpired()) {
			expiringIcon.setVisibility(View.VISIBLE);
			alertView.setText(R.string.alert_expiring);
			alertView.setVisibility(View.VISIBLE);
		}else{
			expiringIcon.setVisibility(View.GONE);
		}

		// expired
		if(certificate.isExpired()) {
			expiredIcon.setVisibility(View.VISIBLE);
			alertView.setText(R.string.alert_expired);
			alertView.setVisibility(View.VISIBLE);
		}else {
			expiredIcon.setVisibility(View.GONE);
		}

		// pin check required
		if(certificate.isPinCheckRequired()) {
			pinIcon.setVisibility(View.VISIBLE);
			alertView.setText(R.string.alert_pincheckrequired);
			alertView.setVisibility(View.VISIBLE);
		}else {
			pinIcon.setVisibility(View.GONE);
		}

		// has email
		if(certificate.hasEmail()) {
			// hasEmail alone decides this icon. The no-email icon and alert above follow
			// isEmailDefined instead.
			emailIcon.setVisibility(View.VISIBLE);
		}else {
			emailIcon.setVisibility(View.GONE);
		}

		// fingerprint
		if(certificate.fingerprint != null && certificate.fingerprint){
			// Reached only when the nullable Boolean fingerprint is non-null and true. A null
			// value hides the icon.
			fingerprintIcon.setVisibility(View.VISIBLE);
		}else{
			fingerprintIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the certificate into the item views.
	 */
	public void bind(Context ctx, Certificate certificate, int position){
		titleView.setText(certificate.name);

		// Retrieves certificate fresh from DB
		Long id = certificate.getId();

		// A null id means the certificate has no stored row, so it is bound exactly as passed.
		if(id == null) {
			bindValidity(ctx, certificate);
			bindBackground(certificate);
			bindWarnings(certificate);
		} else {

			Certificate storedCertificate = SugarRecord.findById(Certificate.class, id);

			// The stored copy, not the passed object, feeds all three bind steps.
			bindValidity(ctx, storedCertificate);
			bindBackground(storedCertificate);
			bindWarnings(storedCertificate);
		}
	}

	/**
	 * bindSelectionBackground
	 * Shows a lighter background when the item is selected
	 * @param ctx
	 * @param selected whether the item is selected
	 */
	public void bindSelectionBackground(Context ctx, boolean selected, Certificate certificate){
		// When not selected, the current background is left as it is. The selected branch mirrors
		// bindBackground's choice using the lighter drawables.
		if((selected)){
			if(certificate.isExpired() || certificate.isPinCheckRequired() ||
					!certificate.isEmailDefined()){
				background.setBackgroundResource(R.drawable.background_default_lighten);
			}else {
				if(certificate.ni.length() == 11) {
					background.setBackgroundResource(R.drawable.background_cpf_lighten);
				}else if(certificate.ni.length() == 14) {
					background.setBackgroundResource(R.drawable.background_cnpj_lighten);
				}else{
					background.setBackgroundResource(R.drawable.background_default_lighten);
				}
			}
		}
	}


}
