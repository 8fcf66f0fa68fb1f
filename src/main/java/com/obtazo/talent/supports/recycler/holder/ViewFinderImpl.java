/*
 * Implements ViewFinder over one item view: each setter looks up a child by id through find, which
 * checks mCachedViews before searching the view tree, then casts the result to the widget type it
 * needs and returns this so calls can chain. Most setters pass the lookup through requireNonNull,
 * so a missing id fails at once with NullPointerException, and a view of the wrong type fails with
 * ClassCastException where the result is assigned. Setters that need newer platform APIs check
 * SDK_INT first and do nothing on older devices.
 */
package com.obtazo.talent.supports.recycler.holder;

import static android.os.Build.VERSION.SDK_INT;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 视图查找器实现类
 */
@SuppressWarnings("unused")
public class ViewFinderImpl implements ViewFinder {
    /**
     * Root that every lookup searches and that getRoot and the root click overload use; it is not
     * checked for null, so a null view only fails on the first lookup through findViewById.
     */
    public final View mItemView;
    /**
     * Maps a view id to the child found for it; only successful lookups are stored, and nothing in
     * this class removes or refreshes an entry.
     */
    public final SparseArray<View> mCachedViews = new SparseArray<>();

    public ViewFinderImpl(View view) {
        mItemView = view;
    }

    @Nullable
    private View findViewById(int id) {
        // A cache hit returns at once without walking the view tree.
        View v = mCachedViews.get(id);
        if (v == null) {
            v = mItemView.findViewById(id);
            // A missing id is not stored, so each later request for it searches the tree again and
            // returns null again.
            if (v == null) {
                return null;
            }
            mCachedViews.put(id, v);
        }
        return v;
    }

    @NonNull
    public static <T> T requireNonNull(@Nullable T obj) {
        // Throws a NullPointerException with no message, so only the stack trace shows which
        // setter and id failed.
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    @Override
    public ViewFinder adapt(@IdRes int res, Adapter adapter) {
        AdapterView<Adapter> v = requireNonNull(find(res));
        // setAdapter replaces any adapter the view already had.
        v.setAdapter(adapter);
        return this;
    }

    @Override
    public ViewFinder add(@IdRes int res, View child) {
        ViewGroup v = requireNonNull(find(res));
        // addView appends after the existing children, and ViewGroup throws if the child already
        // has a parent.
        v.addView(child);
        return this;
    }

    @Override
    public ViewFinder add(@IdRes int res, View child, int index) {
        ViewGroup v = requireNonNull(find(res));
        // index is a position among the current children; -1 appends, the same as the two-argument
        // form.
        v.addView(child, index);
        return this;
    }

    @Override
    public ViewFinder alpha(@IdRes int res, float value) {
        View v = requireNonNull(find(res));
        // Alpha runs from 0 (fully transparent) to 1 (opaque), so 0.5f draws the view half
        // see-through.
        v.setAlpha(value);
        return this;
    }

    @Override
    public ViewFinder background(int res, int colorRgb) {
        View v = requireNonNull(find(res));
        // colorRgb is a packed ARGB int, not a color resource id: 0xFF00FF00 is opaque green,
        // while 0x0000FF00 has zero alpha and draws nothing.
        v.setBackgroundColor(colorRgb);
        return this;
    }

    @Override
    public ViewFinder background(int res, @NonNull Drawable drawable) {
        View v = requireNonNull(find(res));
        v.setBackgroundDrawable(drawable);
        return this;
    }

    @Override
    public ViewFinder backgroundRes(int res, int resId) {
        View v = requireNonNull(find(res));
        v.setBackgroundResource(resId);
        return this;
    }

    @Override
    public ViewFinder checkChange(int res, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton cb = requireNonNull(find(res));
        cb.setOnCheckedChangeListener(listener);
        return this;
    }

    @Override
    public ViewFinder checked(int res, boolean checked) {
        // Casts to the Checkable interface rather than a widget class, so any view that implements
        // it, such as a CheckBox or a custom layout, is accepted.
        Checkable v = requireNonNull(find(res));
        v.setChecked(checked);
        return this;
    }

    @Override
    public ViewFinder clearColorFilter(int res) {
        ImageView v = requireNonNull(find(res));
        v.clearColorFilter();
        return this;
    }

    @Override
    public ViewFinder click(int res, View.OnClickListener listener) {
        View v = requireNonNull(find(res));
        v.setOnClickListener(listener);
        return this;
    }

    @Override
    public ViewFinder click(View.OnClickListener listener) {
        // Acts on the root itself, with no id lookup and no cache entry.
        getRoot().setOnClickListener(listener);
        return this;
    }

    @Override
    public ViewFinder clickable(int res, boolean clickable) {
        View v = requireNonNull(find(res));
        v.setClickable(clickable);
        return this;
    }

    @Override
    public ViewFinder colorFilter(int res, ColorFilter filter) {
        ImageView v = requireNonNull(find(res));
        v.setColorFilter(filter);
        return this;
    }

    @Override
    public ViewFinder colorFilter(int res, int color, PorterDuff.Mode mode) {
        ImageView v = requireNonNull(find(res));
        v.setColorFilter(color, mode);
        return this;
    }

    @Override
    public ViewFinder disabled(int res) {
        View v = requireNonNull(find(res));
        v.setEnabled(false);
        return this;
    }

    @Override
    public ViewFinder enabled(int res) {
        View v = requireNonNull(find(res));
        v.setEnabled(true);
        return this;
    }

    @Override
    public ViewFinder error(int res, CharSequence text) {
        TextView v = requireNonNull(find(res));
        v.setError(text);
        return this;
    }

    @Override
    public ViewFinder error(int res, CharSequence text, @Nullable Drawable drawable) {
        TextView v = requireNonNull(find(res));
        v.setError(text, drawable);
        return this;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    @Override
    public <V extends View> V find(@IdRes int res) {
        // Unlike the setters, this returns null for a missing id instead of throwing. The cast is
        // unchecked, so a wrong V only fails where the caller stores the result.
        View v = findViewById(res);
        return v == null ? null : (V) v;
    }

    @Override
    public ViewFinder foreground(int res, Drawable drawable) {
        // Below API 23 the whole call is skipped, so a missing id is not detected there either.
        if (SDK_INT >= Build.VERSION_CODES.M) {
            View v = requireNonNull(find(res));
            v.setForeground(drawable);
        }
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V extends View> V getRoot() {
        // Unchecked cast of the root view; a wrong V fails where the caller stores the result.
        return (V) mItemView;
    }

    @Override
    public ViewFinder gone(int res) {
        View v = requireNonNull(find(res));
        // GONE also frees the layout space the view took, whereas INVISIBLE keeps it.
        v.setVisibility(View.GONE);
        return this;
    }

    @Override
    public ViewFinder image(int res, Drawable drawable) {
        ImageView v = requireNonNull(find(res));
        v.setImageDrawable(drawable);
        return this;
    }

    @Override
    public ViewFinder image(int res, int drawableId) {
        ImageView v = requireNonNull(find(res));
        v.setImageResource(drawableId);
        return this;
    }

    @Override
    public ViewFinder invisible(int res) {
        View v = requireNonNull(find(res));
        v.setVisibility(View.INVISIBLE);
        return this;
    }

    @Override
    public ViewFinder itemClick(int res, AdapterView.OnItemClickListener listener) {
        AdapterView v = requireNonNull(find(res));
        v.setOnItemClickListener(listener);
        return this;
    }

    @Override
    public ViewFinder itemLongClick(int res, AdapterView.OnItemLongClickListener listener) {
        AdapterView v = requireNonNull(find(res));
        v.setOnItemLongClickListener(listener);
        return this;
    }

    @Override
    public ViewFinder itemSelect(int res, AdapterView.OnItemSelectedListener listener) {
        AdapterView v = requireNonNull(find(res));
        v.setOnItemSelectedListener(listener);
        return this;
    }

    @Override
    public ViewFinder label(int res, int resId) {
        TextView v = requireNonNull(find(res));
        v.setText(resId);
        return this;
    }

    @Override
    public ViewFinder label(int res, CharSequence text) {
        TextView v = requireNonNull(find(res));
        v.setText(text);
        return this;
    }

    @Override
    public ViewFinder label(int res, CharSequence text, TextView.BufferType type) {
        TextView v = requireNonNull(find(res));
        v.setText(text, type);
        return this;
    }

    @Override
    public ViewFinder labelSize(int res, float textSize) {
        TextView v = requireNonNull(find(res));
        // The single-argument setTextSize reads the value as scaled pixels, so 14 gives 14sp,
        // which grows with the user's font size setting.
        v.setTextSize(textSize);
        return this;
    }

    @Override
    public ViewFinder image(int res, Bitmap bitmap) {
        ImageView v = requireNonNull(find(res));
        v.setImageBitmap(bitmap);
        return this;
    }

    @Override
    public ViewFinder image(int res, Uri uri) {
        ImageView v = requireNonNull(find(res));
        v.setImageURI(uri);
        return this;
    }

    @Override
    public ViewFinder longClick(int res, View.OnLongClickListener listener) {
        View v = requireNonNull(find(res));
        v.setOnLongClickListener(listener);
        return this;
    }

    @Override
    public ViewFinder longClickable(int res, boolean longClickable) {
        View v = requireNonNull(find(res));
        v.setLongClickable(longClickable);
        return this;
    }

    @Override
    public ViewFinder maxProgress(int res, int maxProgress) {
        ProgressBar v = requireNonNull(find(res));
        // ProgressBar lowers the current progress to the new maximum if it is now above it.
        v.setMax(maxProgress);
        return this;
    }

    @Override
    public ViewFinder maxRating(int res, int maxStar) {
        RatingBar v = requireNonNull(find(res));
        v.setMax(maxStar);
        return this;
    }

    @Override
    public ViewFinder minProgress(int res, int minProgress) {
        // ProgressBar has no setMin below API 26, so the call is skipped and the lower bound stays
        // as it was.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            ProgressBar v = requireNonNull(find(res));
            v.setMin(minProgress);
        }
        return this;
    }

    @Override
    public ViewFinder minRating(int res, int minStar) {
        // Same API 26 guard as minProgress, so older devices keep the existing minimum.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            RatingBar v = requireNonNull(find(res));
            v.setMin(minStar);
        }
        return this;
    }

    @Override
    public ImageView picture(int res) {
        // Returns null for a missing id rather than throwing, unlike the setters.
        return find(res);
    }

    @Override
    public ViewFinder pressed(int res, boolean pressed) {
        View v = requireNonNull(find(res));
        v.setPressed(pressed);
        return this;
    }

    @Override
    public ViewFinder progress(int res, int progress) {
        ProgressBar v = requireNonNull(find(res));
        v.setProgress(progress);
        return this;
    }

    @Override
    public ViewFinder progress(int res, int progress, boolean animating) {
        // Below API 24 nothing is changed, not even the progress without animation, and the id is
        // not looked up.
        if (SDK_INT >= Build.VERSION_CODES.N) {
            ProgressBar v = requireNonNull(find(res));
            v.setProgress(progress, animating);
        }
        return this;
    }

    @Override
    public ViewFinder progress(int res, int progress, int maxProgress) {
        // No requireNonNull here, so a missing id surfaces as a NullPointerException from setMax.
        ProgressBar v = find(res);
        // Max is set before progress because setProgress clamps to the current range: with an old
        // max of 100, setting max 200 and then progress 150 keeps 150, while the reverse order
        // would store 100.
        v.setMax(maxProgress);
        v.setProgress(progress);
        return this;
    }

    @Override
    public ViewFinder progress(int res, int progress, int minProgress, int maxProgress) {
        ProgressBar v = find(res);
        // The returned value is discarded; the call only makes a missing id fail before any setter
        // runs.
        requireNonNull(v);
        // Min, then max, then progress, so the value is clamped against the final range: min 10,
        // max 50 and progress 5 stores 10. Below API 26 the minimum is skipped and only max and
        // progress apply.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            v.setMin(minProgress);
        }
        v.setMax(maxProgress);
        v.setProgress(progress);
        return this;
    }

    @Override
    public ViewFinder rating(int res, float rating) {
        RatingBar v = requireNonNull(find(res));
        v.setRating(rating);
        return this;
    }

    @Override
    public ViewFinder rating(int res, float rating, int maxStar) {
        // A missing id fails at setMax, and max is applied before the rating so the rating is read
        // against the new maximum, as in the progress overload.
        RatingBar v = find(res);
        v.setMax(maxStar);
        v.setRating(rating);
        return this;
    }

    @Override
    public ViewFinder rating(int res, float rating, int minStar, int maxStar) {
        RatingBar v = find(res);
        // Below API 26 the minimum is skipped and only the maximum and the rating are set.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            v.setMin(minStar);
        }
        v.setMax(maxStar);
        v.setRating(rating);
        return this;
    }

    @Override
    public ViewFinder remove(@IdRes int res, View child) {
        ViewGroup v = requireNonNull(find(res));
        // removeView does nothing if child is not a child of this group.
        v.removeView(child);
        return this;
    }

    @Override
    public ViewFinder removeAll(int res) {
        ViewGroup v = requireNonNull(find(res));
        v.removeAllViews();
        return this;
    }

    @Override
    public ViewFinder removeAt(@IdRes int res, int index) {
        ViewGroup v = requireNonNull(find(res));
        v.removeViewAt(index);
        return this;
    }

    @Override
    public ViewFinder selected(int res, boolean selected) {
        View v = requireNonNull(find(res));
        v.setSelected(selected);
        return this;
    }

    @Override
    public ViewFinder setTag(@IdRes int res, int key, @Nullable Object tag) {
        View v = requireNonNull(find(res));
        // View.setTag with a key requires the key to be a resource id and throws
        // IllegalArgumentException otherwise.
        v.setTag(key, tag);
        return this;
    }

    @Override
    public ViewFinder setTag(@IdRes int res, @Nullable Object tag) {
        View v = requireNonNull(find(res));
        // This untagged slot is separate from the keyed tags set through the overload above.
        v.setTag(tag);
        return this;
    }

    @Override
    public ViewFinder textColor(int res, int colorRgb) {
        TextView v = requireNonNull(find(res));
        // colorRgb is read directly as an ARGB value, so passing a color resource id here would be
        // drawn as whatever color its bits encode.
        v.setTextColor(colorRgb);
        return this;
    }

    @Override
    public ViewFinder textColor(int res, ColorStateList color) {
        TextView v = requireNonNull(find(res));
        v.setTextColor(color);
        return this;
    }


    @Override
    public ViewFinder touch(int res, View.OnTouchListener listener) {
        View v = requireNonNull(find(res));
        v.setOnTouchListener(listener);
        return this;
    }

    @Override
    public ViewFinder typeface(int res, Typeface typeface) {
        TextView v = requireNonNull(find(res));
        v.setTypeface(typeface);
        return this;
    }

    @Override
    public ViewFinder typeface(int res, Typeface typeface, int style) {
        TextView v = requireNonNull(find(res));
        // style is a Typeface style flag such as Typeface.BOLD; TextView draws fake bold or skew
        // when the typeface lacks that style.
        v.setTypeface(typeface, style);
        return this;
    }

    @Override
    public ViewFinder visibility(int res, int visibility) {
        View v = requireNonNull(find(res));
        // visibility is expected to be View.VISIBLE, INVISIBLE or GONE, which visible, invisible
        // and gone set directly.
        v.setVisibility(visibility);
        return this;
    }

    @Override
    public ViewFinder visible(int res) {
        View v = requireNonNull(find(res));
        v.setVisibility(View.VISIBLE);
        return this;
    }

}
