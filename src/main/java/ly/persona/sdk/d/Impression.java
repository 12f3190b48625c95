/*
 * Value object describing one ad impression by id, ad type, reward method, ad unit type and reward
 * amount; its fields are set only by the constructor and read through one getter and toString.
 */
package ly.persona.sdk.d;

public final class Impression {

    private String impressionId;
    /**
     * 广告类型
     */
    private String type;

    /**
     * 奖励方式
     */
    private String rewardMethod;

    /**
     * 广告单元类型
     */
    private String adUnitType;

    /**
     * 奖励数量
     */
    private int rewardAmount;

    /**
     * Leaves every string field null and rewardAmount at 0.
     */
    public Impression() {
    }

    public Impression(String impressionId, String type, String rewardMethod, String adUnitType, int rewardAmount) {
        this.impressionId = impressionId;
        this.type = type;
        this.rewardMethod = rewardMethod;
        this.adUnitType = adUnitType;
        this.rewardAmount = rewardAmount;
    }

    /**
     * The only field with a getter; the others are visible only through toString.
     */
    public int getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public String toString() {
        return "Impression{" +
                "impressionId='" + impressionId + '\'' +
                ", type='" + type + '\'' +
                ", rewardMethod='" + rewardMethod + '\'' +
                ", adUnitType='" + adUnitType + '\'' +
                ", rewardAmount=" + rewardAmount +
                '}';
    }
}
