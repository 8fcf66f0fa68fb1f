/*
 * Holds a named group's children, an expand bit and an enabled switch, the state that the
 * expandable list reads to count rows and that the adapter flips on a toggle.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.view;

import java.util.ArrayList;
import java.util.List;

public class Group<Ch extends Child> implements Parent {
    /**
     * Expand/Collapse flag bit
     */
    public static final int FLAG_EXPAND = 1;
    public final String name;
    public final List<Ch> children = new ArrayList<>();

    public int flag;
    /**
     * Starts false, and the adapter ignores clicks on a group that is not enabled.
     */
    public boolean isEnable = false;
    
    public Group(String name) {
        this.name = name;
    }

    public void addChild(Ch child) {
        // Sets the child's parent before storing it, so each child added here points back to this
        // group.
        child.attachParent(this);
        children.add(child);
    }

    public Ch getChild(int index) {
        return children.get(index);
    }

    @Override
    public boolean isExpand() {
        return (flag & FLAG_EXPAND) != 0;
    }

    public void addFlag(int f) {
        flag = flag | f;
    }

    public void removeFlag(int f) {
        flag = flag & ~f;
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public List getChildren() {
        return children;
    }

    @Override
    public boolean enable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }
}
