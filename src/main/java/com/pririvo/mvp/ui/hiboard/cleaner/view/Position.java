package com.pririvo.mvp.ui.hiboard.cleaner.view;

import java.util.ArrayList;

/**
 * Where a flat list row lies: type 1 a group row, 2 a child row; the group and child index (child
 * -1 on a group row) under both names the adapters read. Instances are pooled: obtain, read, then
 * recycle.
 */
public class Position {
    private static final int MAX_POOL_SIZE = 5;
    private static final ArrayList<Position> sPool = new ArrayList<>(MAX_POOL_SIZE);

    public int type;
    public int gp;
    public int cp;
    public int groupPosition;
    public int childPosition;
    public int flatPos;

    public static Position obtain(int type, int gp, int cp, int flatPos) {
        Position position;
        synchronized (sPool) {
            position = sPool.isEmpty() ? new Position() : sPool.remove(sPool.size() - 1);
        }
        position.type = type;
        position.gp = gp;
        position.groupPosition = gp;
        position.cp = cp;
        position.childPosition = cp;
        position.flatPos = flatPos;
        return position;
    }

    public void recycle() {
        synchronized (sPool) {
            if (sPool.size() < MAX_POOL_SIZE) {
                sPool.add(this);
            }
        }
    }
}
