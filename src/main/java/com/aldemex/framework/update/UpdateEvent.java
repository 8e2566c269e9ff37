/*
 * Carries one UpdateInfo as an event payload; the constructor sets it and the setter can replace
 * it.
 */
package com.aldemex.framework.update;

public class UpdateEvent {
    private UpdateInfo mUpdateInfo;

    public UpdateEvent(UpdateInfo updateInfo) {
        mUpdateInfo = updateInfo;
    }

    public UpdateInfo getUpdateInfo() {
        return mUpdateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        mUpdateInfo = updateInfo;
    }
}
