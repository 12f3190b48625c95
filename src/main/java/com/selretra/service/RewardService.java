package com.selretra.service;

public class RewardService {

    public interface RewardListener {
        void onRewardEarned(float amount, String type);
    }
}
