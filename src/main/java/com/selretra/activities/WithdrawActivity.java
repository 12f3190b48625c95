package com.selretra.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import com.minting.bitcoinearning.mining.R;
import com.selretra.ads.AppUtils;
import com.selretra.ads.PrefsHelper;
import com.selretra.model.WalletTransaction;

import java.util.ArrayList;

/**
 * Sends the whole balance to a wallet address and keeps the transfer in the app's history.
 */
public class WithdrawActivity extends Activity {

    TextView balanceText;
    EditText walletAddressInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        balanceText = (TextView) findViewById(R.id.balanceText);
        walletAddressInput = (EditText) findViewById(R.id.walletAddress);
        showBalance();

        findViewById(R.id.withdrawButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdraw();
            }
        });
    }

    private void showBalance() {
        float total = AppUtils.getPrefs(this).getFloat("pref_total_earned_satoshi_count");
        balanceText.setText(total + " " + getString(R.string.currency_name));
    }

    private void withdraw() {
        String address = walletAddressInput.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            Toasty.error(this, getString(R.string.err_no_wallet_address), Toast.LENGTH_SHORT, true).show();
            return;
        }
        PrefsHelper prefs = AppUtils.getPrefs(this);

        WalletTransaction transaction = new WalletTransaction();
        transaction.setWalletAddress(address);
        transaction.setSatoshiCount(prefs.getFloat("pref_total_earned_satoshi_count"));
        transaction.setTransferTime(System.currentTimeMillis());

        ArrayList<String> history = prefs.getStringList("pref_wallet_transactions");
        history.add(AppUtils.getGson().toJson(transaction));
        prefs.putStringList("pref_wallet_transactions", history);
        prefs.putFloat("pref_total_earned_satoshi_count", 0);

        Toasty.success(this, getString(R.string.withdraw_sent), Toast.LENGTH_SHORT, true).show();
        showBalance();
    }
}
