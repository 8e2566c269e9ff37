/*
 * Models winner records for the list screen: a total count plus the beans that LotterylistAdapter
 * shows as rows. Every field is set and read through plain accessors with no checks.
 */
package com.aldemex.ibp.lottery.model;

import java.util.List;

public class LotteryItemModel {
    /**
     * The total is not derived from mbLotteryItems, and nothing here keeps the two in step.
     */
    private int mbLotteryItemCount;
    private List<MbLotteryItemsBean> mbLotteryItems;

    public int getMbLotteryItemCount() {
        return mbLotteryItemCount;
    }

    public void setMbLotteryItemCount(int mbLotteryItemCount) {
        this.mbLotteryItemCount = mbLotteryItemCount;
    }

    public List<MbLotteryItemsBean> getMbLotteryItems() {
        return mbLotteryItems;
    }

    public void setMbLotteryItems(List<MbLotteryItemsBean> mbLotteryItems) {
        this.mbLotteryItems = mbLotteryItems;
    }

    public static class MbLotteryItemsBean {
        private int isDrop;
        private String awardName;
        /**
         * LotterylistAdapter splits this on spaces and turns dashes into dots, so it expects a
         * dash-separated date first, then a space before any time.
         */
        private String createTime;
        /**
         * LotterylistAdapter calls replaceAll on this to mask it, so a row cannot be bound while
         * it is null.
         */
        private String relationPhone;

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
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

        public String getRelationPhone() {
            return relationPhone;
        }

        public void setRelationPhone(String relationPhone) {
            this.relationPhone = relationPhone;
        }
    }
}
