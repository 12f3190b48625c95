/*
 * Model of one transfer record: a wallet address, a satoshi amount and a transfer time. Jackson
 * annotations on the getters map these to wallet_address, satoshi_count and transfer_time, and
 * unknown JSON fields are ignored.
 */
package com.selretra.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WalletTransaction {

    String walletAddress;
    /**
     * A float, like the stored earned total, so values keep only about seven significant digits.
     */
    float satoshiCount;
    long transferTime;



    @JsonProperty("wallet_address")
    public String getWalletAddress() {
        return walletAddress;
    }

    public void setWalletAddress(String walletAddress) {
        this.walletAddress = walletAddress;
    }

    @JsonProperty("satoshi_count")
    public float getSatoshiCount() {
        return satoshiCount;
    }

    public void setSatoshiCount(float satoshi) {
        this.satoshiCount = satoshi;
    }

    @JsonProperty("transfer_time")
    public long getTransferTime() {
        return transferTime;
    }

    public void setTransferTime(long time) {
        this.transferTime = time;
    }
}
