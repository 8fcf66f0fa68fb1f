/*
 * Wraps an inflated item view for RecyclerView, builds a ViewFinderImpl over it on first use, and
 * carries one untyped bound object that setTarget stores and getTarget reads back with an
 * unchecked cast.
 */
package com.obtazo.talent.supports.recycler.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 适用于多类型布局的 {@link RecyclerView.ViewHolder}
 */
public class ViewTypeHolder extends RecyclerView.ViewHolder {
    public Object mTarget;
    public ViewFinder mFinder = null;

    public ViewTypeHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The finder is created on the first call and then reused, so its view cache lasts as long as
     * this holder, across rebinds.
     */
    public ViewFinder getFinder() {
        if (mFinder == null) {
            mFinder = new ViewFinderImpl(itemView);
        }
        return mFinder;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getTarget() {
        // A wrong T fails only where the caller stores the result.
        return mTarget == null ? null : (T) mTarget;
    }

    /**
     * 设置 RecyclerView的 ViewTypeHolder 的 target
     *
     * @param target 要设置的对象
     */
    public void setTarget(Object target) {
        mTarget = target;
    }

    public static ViewTypeHolder inflate(int resource, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds item views itself; parent only supplies
        // the layout params.
        return new ViewTypeHolder(LayoutInflater.from(parent.getContext()).inflate(resource, parent, false));
    }
    public static ViewTypeHolder inflate(LayoutInflater inflater, int resource, ViewGroup parent) {
        return new ViewTypeHolder(inflater.inflate(resource, parent, false));
    }

    public static ViewTypeHolder inflate(Context context, int resource, ViewGroup parent) {
        return new ViewTypeHolder(LayoutInflater.from(context).inflate(resource, parent, false));
    }
}
