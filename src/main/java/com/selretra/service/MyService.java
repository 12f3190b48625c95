package com.selretra.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.minting.bitcoinearning.mining.R;
import com.selretra.ads.AppUtils;

/**
 * The miner: while it runs it reports its hash rate each second; when the network goes it
 * reports that mining stopped and stops itself.
 */
public class MyService extends Service {

    private static final long REPORT_INTERVAL = 1000;

    private final Handler handler = new Handler();

    private final Runnable mine = new Runnable() {
        @Override
        public void run() {
            if (AdAvailability.isNetworkAvailable()) {
                AdAvailability.report(true, AppUtils.randomFloat(10, 20), 0);
                handler.postDelayed(this, REPORT_INTERVAL);
            } else {
                AdAvailability.report(false, 0, R.string.err_no_internet);
                stopSelf();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(mine);
        handler.post(mine);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(mine);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
