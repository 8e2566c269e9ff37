/*
 * Holds the activity list for the discover page along with the operations that build and order it.
 * clearActiveList and addActiveList keep a non-null list that pages can be appended to. sortActive
 * leaves a non-empty list with exactly one entry marked top, placed at index 0.
 */
package com.aldemex.ibp.business.discover.model;

import java.util.ArrayList;
import java.util.List;

public class DiscoverModel {

    private List<ActiveModel> activeList;

    public List<ActiveModel> getActiveList() {
        return activeList;
    }

    public void setActiveList(List<ActiveModel> activeList) {
        this.activeList = activeList;
    }

    public void clearActiveList(){
        if (activeList == null) {
            activeList = new ArrayList<>();
        } else {
            activeList.clear();
        }
    }

    public void addActiveList(List<ActiveModel> list){
        if (activeList == null) {
            activeList = new ArrayList<>();
        }
        if (list != null) {
            activeList.addAll(list);
        }
    }

    public void sortActive() {
        int length = activeList == null ? 0 : activeList.size();
        if (length == 0) {
            return;
        }
        // 取出置顶的优先展示在前列表
        int currentPosition = -1;
        // For example, with four entries and tops at indexes 1 and 3, index 1 is kept and index 3
        // has its flag cleared. Index 1 is then moved to the front while the others keep their
        // order. If no entry is top, the first one is marked and nothing moves.
        for (int i = 0; i < length; i++) {
            ActiveModel activeModel = activeList.get(i);
            if (!activeModel.isTop()) {
                continue;
            }

            if (currentPosition == -1) {
                currentPosition = i;
            } else {
                activeModel.setIsTop(0);
            }
        }
        // 如果没有找到需要置顶的列表，则设置第一条为置顶item
        if (currentPosition == -1) {
            ActiveModel firstActiveModel = activeList.get(0);
            firstActiveModel.setIsTop(1);
        } else {
            // 需要置顶的对象在当前列表中的位置
            ActiveModel currentTopModel = activeList.remove(currentPosition);
            activeList.add(0, currentTopModel);
        }
    }
}
