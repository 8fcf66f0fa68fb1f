/*
 * Base class carrying a group id and an original name, shared by PicInfo.
 */
package com.soldedor.similar;

public class SimilarItem implements Comparable<SimilarItem> {
    public long mGroupId;
    public String mOriginName;

    public long getGroupId() {
        return this.mGroupId;
    }

    public String getOriginName() {
        return this.mOriginName;
    }

    public void setGroupId(long groupId) {
        this.mGroupId = groupId;
    }

    public void setOriginName(String originName) {
        this.mOriginName = originName;
    }

    /**
     * Every pair compares equal, so a stable sort leaves the order unchanged.
     */
    @Override  // java.lang.Comparable
    public int compareTo(SimilarItem other) {
        return 0;
    }
}
