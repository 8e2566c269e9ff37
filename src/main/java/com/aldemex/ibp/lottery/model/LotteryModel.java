/*
 * Describes a lottery activity and the prizes it offers: the activity model plus one bean per
 * prize with an id, name, drop flag and source. Nothing here checks that the fields are filled or
 * consistent.
 */
package com.aldemex.ibp.lottery.model;

import java.util.List;

public class LotteryModel {

    private LotteryActiveModel mbLotteryActive;
    private List<MbLotteryActiveAwardsBean> mbLotteryActiveAwards;

    public LotteryActiveModel getMbLotteryActive() {
        return mbLotteryActive;
    }

    public void setMbLotteryActive(LotteryActiveModel mbLotteryActive) {
        this.mbLotteryActive = mbLotteryActive;
    }

    public List<MbLotteryActiveAwardsBean> getMbLotteryActiveAwards() {
        return mbLotteryActiveAwards;
    }

    public void setMbLotteryActiveAwards(List<MbLotteryActiveAwardsBean> mbLotteryActiveAwards) {
        this.mbLotteryActiveAwards = mbLotteryActiveAwards;
    }

    public static class MbLotteryActiveAwardsBean {
        private String id;
        /**
         * An int flag rather than a boolean. This class gives no meaning to its values.
         */
        private int isDrop;
        private String awardName;
        /**
         * Stored as a plain string with no check against any fixed set of categories.
         */
        private String awardSource;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getIsDrop() {
            return isDrop;
        }

        public void setIsDrop(int isDrop) {
            this.isDrop = isDrop;
        }

        public String getAwardName() {
            return awardName;
        }

        public void setAwardName(String awardName) {
            this.awardName = awardName;
        }

        public String getAwardSource() {
            return awardSource;
        }

        public void setAwardSource(String awardSource) {
            this.awardSource = awardSource;
        }
    }
}
