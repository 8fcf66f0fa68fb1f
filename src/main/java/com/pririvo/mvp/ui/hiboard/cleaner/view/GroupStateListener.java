/*
 * Callbacks for a group whose toggle inserted or removed child rows.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.view;

public interface GroupStateListener {

    void onGroupExpanded(Group group);

    void onGroupCollapsed(Group group);
}
