package app.certificate.ui;

import app.task.ApiResult;
import app.task.TokenRequestTask;

import app.recovery.ui.RecoveryOptionsFragment;
import app.recovery.ui.RecoveryPagerFragment;

import app.security.CertKeyManager;
import app.security.Encryptor;
import prefs.Preferences;
import util.StringLookup;
import app.certificate.LannoTixFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.TermoDigital;
import br.gov.tordetra.lannotix.ws.dto.AccessTokenDTO;
import br.gov.tordetra.lannotix.ws.dto.CertificadoMobileDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pager that leads through certificate emission and the recovery options.
 */
public class CertificateWizardFragment extends LannoTixFragment implements CertificateEmissionFragment.EmissionListener
    , CertificatePinFragment.EmissionHost
    , RecoveryOptionsFragment.RecoveryOptionsListener
    , RecoveryPagerFragment.RecoveryPagerListener {

    private ViewPager pager;
    private WizardPagerAdapter pagerAdapter;

    private RecoveryOptionsFragment.RecoveryOptionsListener recoveryOptionsListener;
    private RecoveryPagerFragment.RecoveryPagerListener recoveryListener;

    private Certificate certificate;

    private Certificate.Emission emission;

    private boolean useFingerprint = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131427419, container, false);
        getActivity().setTitle(getResources().getString(2131820853));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recoveryOptionsListener = this;
        recoveryListener = this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDialogs(view);
        this.setupToolbar();
        pager = (ViewPager) getView().findViewById(R.id.wizardPager);
        pagerAdapter = new WizardPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                if (i == 1 && emission == null) {
                    /* Disallow going to the second page before emission. */
                    pager.setCurrentItem(0, true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }


    @Override
    public void cancel() {
        pager.setCurrentItem(0, true);
    }

    @Override
    public void onCertificateReady(Certificate.Emission emission, CertificadoMobileDTO mobileDTO, TermoDigital termoDigital) {
        this.emission = emission;

        List<Fragment> fragmentList = getChildFragmentManager().getFragments();

        for (Fragment fr : fragmentList) {
            if (fr instanceof CertificatePinFragment) {
                CertificatePinFragment fragment = (CertificatePinFragment) fr;
                fragment.showEmission(emission);
                fragment.setRecoveryInfo(mobileDTO);
                fragment.setTermSectionVisible(termoDigital != null);
                fragment.setTermoDigital(termoDigital);
                pager.setCurrentItem(1, true);
                break;
            }
        }
    }

    @Override
    public void setFingerprintEnabled(boolean useFingerprint) {
        this.useFingerprint = useFingerprint;
    }

    @Override
    public long getCertificateId() {
        return certificate.getId();
    }

    @Override
    public void onEmailOptionChosen() {
        pager.setCurrentItem(3, true);
    }

    public Certificate getCertificate() {
        return certificate;
    }

    @Override
    public void saveCertificate(Certificate cert) {
        this.certificate = cert;

        if (emission == null) {

            showErrorDialog(getString(2131820807));
            return;
        }
        if ("".equals(emission.pin)){
            showErrorDialog(getString(2131820986));
        }

        if(useFingerprint) {
            final CertKeyManager keyManager = new CertKeyManager(requireContext());
            final Encryptor encryptor = new Encryptor();
            String charade = keyManager.readCharade(cert);

            HashMap[] data = {new HashMap()};
            data[0].put(StringLookup.get("", ""), encryptor.encrypt(emission.pin, charade));
            data[0].put(StringLookup.get("", ""), emission.pin);
            data[0].put(StringLookup.get("", ""), cert.installation);

            final Preferences prefs = Preferences.getInstance(requireContext());
            new TokenRequestTask(requireContext()) {
                @Override protected void onPreExecute() {
                    super.onPreExecute();
                    showProgress(getString(2131820612));
                }

                @Override protected void onPostExecute(ApiResult apiResult) {
                    onResult(apiResult);
                }

                protected void onResult(ApiResult result) {
                    if (result.isSuccess()) {
                        AccessTokenDTO token = (AccessTokenDTO) result.getData();
                        String encrypted = keyManager.encryptForCertificate(certificate.installation, token.accessToken);

                        prefs.setEncryptedToken(certificate.installation, encrypted);
                        certificate.fingerprint = Boolean.TRUE;
                        certificate.save();

                        dismissAll();
                    } else {
                        showResultError(result);
                    }

                    showRecoveryPage();
                }

            }.execute(data);
        } else {
            getCertificate().encryptedPIN = null;
            getCertificate().save();
            showRecoveryPage();
        }
    }

    @Override
    public void onEmailVerified() {
        WizardFinishListener listener = (WizardFinishListener) getActivity();
        listener.onWizardFinished();
    }

    public void showRecoveryPage() {
        if (certificate != null) {
            List<Fragment> fragmentList = getChildFragmentManager().getFragments();
            for (Fragment fr : fragmentList) {
                if (fr instanceof RecoveryOptionsFragment) {
                    RecoveryOptionsFragment fragment = (RecoveryOptionsFragment) fr;
                    fragment.setEmail(getCertificate().emailRecuperacao);
                    pager.setCurrentItem(2, true);
                    break;
                }
            }
        }
    }

    @Override
    public Certificate.Emission getEmission() {
        return emission;
    }

    @Override
    public void onPinOptionChosen() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            WizardFinishListener listener = (WizardFinishListener) activity;
            listener.onWizardFinished();
        }
    }

    @Override
    public void onNoEmission() {
        pager.setCurrentItem(0);
        showErrorDialog(getString(2131820807));
    }

    public interface WizardFinishListener {
        void onWizardFinished();
    }

    @Override
    public void onFlowFinished() {
        WizardFinishListener listener = (WizardFinishListener) getActivity();
        listener.onWizardFinished();
    }

    public class WizardPagerAdapter extends FragmentPagerAdapter {
        private List fragments = new ArrayList();

        public WizardPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(new CertificateEmissionFragment());
            fragments.add(new CertificatePinFragment());
            fragments.add(RecoveryOptionsFragment.newInstance(recoveryOptionsListener));
            fragments.add(RecoveryPagerFragment.newInstance(recoveryListener));
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }
    }
}
