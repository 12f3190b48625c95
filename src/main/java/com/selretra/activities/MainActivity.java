package com.selretra.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.minting.bitcoinearning.mining.R;
import com.selretra.MintApplication;
import com.selretra.ads.AdManager;
import com.selretra.ads.AppUtils;
import com.selretra.ads.OfferCatalog;
import com.selretra.fragments.MiningFragment;
import com.selretra.fragments.VideoListFragment;
import com.selretra.service.AdAvailability;

/**
 * The launcher: shows the balance and holds the mining screen, the video list and the offer list.
 */
public class MainActivity extends Activity implements AdAvailability.NetworkCallback {

    TextView satoshiCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        satoshiCountText = (TextView) findViewById(R.id.satoshiCount);

        findViewById(R.id.miningTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new MiningFragment());
            }
        });
        findViewById(R.id.videosTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(listFragment(OfferCatalog.OfferType.VIDEO));
            }
        });
        findViewById(R.id.offersTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(listFragment(OfferCatalog.OfferType.OFFER));
            }
        });

        if (savedInstanceState == null) {
            showFragment(new MiningFragment());
        }

        MintApplication.getInstance().setServiceListener(this);

        AdManager.getInstance().loadAdmobAds(this);
        AdManager.getInstance().loadStartAppAds(this);
        AdManager.getInstance().loadIronSourceAds(this);
        AdManager.getInstance().loadPersonaVideos(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSatoshiCount();
    }

    @Override
    protected void onDestroy() {
        if (AdAvailability.listener == this) {
            MintApplication.getInstance().setServiceListener(null);
        }
        super.onDestroy();
    }

    private static Fragment listFragment(OfferCatalog.OfferType type) {
        Bundle args = new Bundle();
        args.putInt("extra_list_type", type.ordinal());
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }

    public Fragment getCurrentFragment() {
        return (Fragment) getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    public void updateSatoshiCount() {
        float total = AppUtils.getPrefs(this).getFloat("pref_total_earned_satoshi_count");
        satoshiCountText.setText(total + " " + getString(R.string.currency_name));
    }

    // Mining service reports reach the mining screen while it is shown.
    @Override
    public void onMiningStateChanged(boolean isMining, float currentHashRate, int reason) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MiningFragment) {
            ((MiningFragment) fragment).updateMiningState(isMining, currentHashRate, reason);
        }
    }
}
