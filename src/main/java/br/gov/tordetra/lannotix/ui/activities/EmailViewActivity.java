/*
 * Runs a two-page email flow in a ViewPager: page 0 is a RecoveryEmailFragment and page 1 a
 * RecoveryPagerFragment, and this activity is the listener for both. Choosing to change the email
 * slides to page 1, while keeping the email, verifying it or finishing the flow closes the screen.
 * The certificate id comes from the intent extras and is handed to the fragments through
 * getCertificateId. The selected page and the id are saved with the instance state and read back
 * in onCreate after the adapter is attached.
 */
package br.gov.tordetra.lannotix.ui.activities;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.gov.tordetra.lannotix.R;

import util.StringLookup;

import app.recovery.ui.RecoveryEmailFragment;
import app.recovery.ui.RecoveryPagerFragment;

import java.util.ArrayList;
import java.util.List;

import animation.PageTransformer;

public class EmailViewActivity extends AppCompatActivity
        implements RecoveryEmailFragment.RecoveryEmailListener, RecoveryPagerFragment.RecoveryPagerListener {

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private RecoveryEmailFragment.RecoveryEmailListener firstTabListener;
    private RecoveryPagerFragment.RecoveryPagerListener secondTabListener;
    private int currentPage = 0;

    /**
     * Holds the two fragments in a fixed order, built once when the adapter is created, so page
     * indexes map directly to list positions.
     */
    private class EmailPagerAdapter extends FragmentPagerAdapter {

        private List fragments = new ArrayList();

        public EmailPagerAdapter(FragmentManager fm) {
            super(fm);
            // Reads firstTabListener and secondTabListener at construction, so both fields must
            // already be set when the adapter is built.
            fragments.add(RecoveryEmailFragment.newInstance(firstTabListener));
            fragments.add(RecoveryPagerFragment.newInstance(secondTabListener));
        }

        @Override
        public Fragment getItem(int position) {
            // The raw list needs a cast; position 0 gives the email fragment and position 1 the
            // pager fragment.
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private Long certificateId;

    @Override
    public long getCertificateId() {
        return certificateId;
    }

    @Override
    public void onChangeEmail() {
        // Index 1 is the RecoveryPagerFragment page; true animates the slide through the
        // PageTransformer.
        viewPager.setCurrentItem(1, true);
    }

    @Override
    public void onKeepEmail() {
        finish();
    }

    @Override
    public void onFlowFinished() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the adapter is created below, because the adapter constructor passes
        // these fields into the fragments.
        firstTabListener = this;
        secondTabListener = this;

        setContentView(R.layout.activity_pager);
        EdgeToEdge.enable(this);
        viewPager = findViewById(R.id.pager);
        certificateId = getIntent().getExtras().getLong(StringLookup.get("", ""));
        viewPager.setPageTransformer(true, new PageTransformer());

        pagerAdapter = new EmailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // On recreation the saved id overrides the one just read from the intent, and the saved
        // page replaces the default 0.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(StringLookup.get("", ""));
            certificateId = (Long) savedInstanceState.getSerializable(StringLookup.get("", ""));
        } else {
            currentPage = 0;
        }

        // Runs after setAdapter, since the pager can only select a page once it has items.
        viewPager.setCurrentItem(currentPage);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        int selectedPage = viewPager.getCurrentItem();
        outState.putInt(StringLookup.get("", ""), selectedPage);
        outState.putLong(StringLookup.get("", ""), certificateId);
    }

    @Override
    public void onEmailVerified() {
        finish();
    }

}
