/*
 * Shows an information screen whose main button hands control to a ContinueListener taken from the
 * activity or else the parent fragment, while the help button launches an external intent built
 * from a decoded action and URI.
 */
package app.certificate.ui;

import strings.StringDecoder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import br.gov.tordetra.lannotix.R;

public class InfoFragment extends Fragment {
    /**
     * Implemented by the activity or parent fragment that advances past this screen.
     */
    public interface ContinueListener {
        void onContinue();
    }

    private Button submitButton;
    private Button helpLinkButton;
    private ContinueListener callbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.certificate_emission_info, container, false);

        submitButton = view.findViewById(R.id.button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onContinue();
            }
        });

        helpLinkButton = view.findViewById(R.id.help_link);
        helpLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StringDecoder.decode("", ""),
                        Uri.parse(StringDecoder.decode("", "")));
                startActivity(intent);
            }
        });

        // The lookup runs after the click listeners are attached, which works because clicks can
        // only arrive once the view is shown; the activity wins when both qualify.
        if (getActivity() != null && getActivity() instanceof ContinueListener) {
            callbacks = (ContinueListener) getActivity();
        } else if (getParentFragment() != null && getParentFragment() instanceof ContinueListener) {
            callbacks = (ContinueListener) getParentFragment();
        }

        return view;
    }
}
