package app.recovery.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import animation.PageTransformer;
import app.certificate.LannoTixFragment;

import java.util.ArrayList;
import java.util.List;

public class RecoveryPagerFragment extends LannoTixFragment
        implements PinVerificationFragment.PinVerificationListener,
                EmailChangeFragment.EmailChangeListener {

    public interface RecoveryPagerListener {
        /**
         * Called when the recovery flow ends.
         */
        void onFlowFinished();

        /**
         * Returns the id of the certificate.
         */
        long getCertificateId();

        /**
         * Called when the message that the e-mail is verified is closed.
         */
        void onEmailVerified();
    }

    public class RecoveryPagerAdapter extends FragmentPagerAdapter {

        private List pages = new ArrayList<>();

        public RecoveryPagerAdapter(FragmentManager fm) {
            super(fm);

            pages.add(EmailChangeFragment.newInstance(emailListener));
            pages.add(PinVerificationFragment.newInstance(pinListener));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) pages.get(position);
        }
    }

    private RecoveryPagerAdapter adapter;

    private ViewPager pager;

    public RecoveryPagerListener flowListener;

    private PinVerificationFragment.PinVerificationListener pinListener;
    private EmailChangeFragment.EmailChangeListener emailListener;


    public static RecoveryPagerFragment newInstance(RecoveryPagerListener listener) {
        RecoveryPagerFragment fragment = new RecoveryPagerFragment();
        fragment.flowListener = listener;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(2131427418, viewGroup, false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.emailListener = this;
        this.pinListener = this;
    }

    /**
     * Sets up the pager.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        pager = requireView().findViewById(2131231513);
        pager.setPageTransformer(true, new PageTransformer());

        adapter = new RecoveryPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
    }

    /**
     * Controls the pager for changing from the email fragment to the PIN fragment.
     * @param email The e-mail used.
     * @param requestId The request identifier.
     */
    @Override
    public void onEmailChanged(String email, String requestId) {
        forwardEmailInfo(email, requestId);
        pager.setCurrentItem(1);
    }

    /**
     * Returns the certificate id to the inner fragments.
     */
    @Override
    public long getCertificateId() {
        return flowListener.getCertificateId();
    }

    /**
     * Call the flow listener for PinVerificationFragment.
     */
    @Override
    public void onPinFlowDone() {
        flowListener.onFlowFinished();
    }

    /**
     * Ends the flow through the flow listener instead of going back in the pager.
     */
    @Override
    public void onEmailFlowBack() {
        flowListener.onFlowFinished();
    }

    @Override
    public void onEmailVerified() {
        flowListener.onEmailVerified();
    }

    /**
     * Passes the e-mail and the request id to the PIN screen.
     *
     * @param email The user's e-mail.
     * @param requestId The request identifier.
     */
    private void forwardEmailInfo(String email, String requestId) {
        Fragment fragment;

        for (int i=0; i < adapter.getCount(); i++) {
            fragment = adapter.getItem(i);

            if (fragment instanceof PinVerificationFragment) {
                ((PinVerificationFragment) fragment).setEmailAndRequestId(email, requestId);
                break;
            }
        }
    }
}
