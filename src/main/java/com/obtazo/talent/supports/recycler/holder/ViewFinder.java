package com.obtazo.talent.supports.recycler.holder;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * 视图查找器
 */
public interface ViewFinder {
    /**
     * 绑定适配器
     *
     * @param res     要绑定适配器的选择控件
     * @param adapter 适配器
     * @return 当前 ViewFinder
     */
    ViewFinder adapt(@IdRes int res, Adapter adapter);

    /**
     * 添加指定的子类
     *
     * @param res   指定的父类ID
     * @param child 子类
     * @return 当前 ViewFinder
     */
    ViewFinder add(@IdRes int res, View child);

    /**
     * 在指定的位置添加一个子类
     *
     * @param res   指定的父类ID
     * @param child 子类
     * @param index 指定的位置
     * @return 当前 ViewFinder
     */
    ViewFinder add(@IdRes int res, View child, int index);

    /**
     * 设置透明度
     *
     * @param res   指定的视图ID
     * @param value 透明度值 [0.0f, 1.0f]
     * @return 当前 ViewFinder
     */
    ViewFinder alpha(@IdRes int res, float value);

    /**
     * 设置背景色
     *
     * @param res       指定的视图ID
     * @param colorRgb  颜色，12345678（ARGB）
     * @return  当前 ViewFinder
     */
    ViewFinder background(@IdRes int res, @ColorInt int colorRgb);

    /**
     * 设置背景
     *
     * @param res       指定的视图ID
     * @param drawable  背景
     * @return  当前 ViewFinder
     */
    ViewFinder background(@IdRes int res, @NonNull Drawable drawable);

    /**
     * 设置背景资源
     *
     * @param res       指定的视图ID
     * @param resId     背景资源ID
     * @return  当前 ViewFinder
     */
    ViewFinder backgroundRes(@IdRes int res, int resId);


    /**
     * 设置点击切换监听器
     *
     * @param res       指定的视图ID
     * @param listener  监听器
     * @return  当前 ViewFinder
     */
    ViewFinder checkChange(@IdRes int res, CompoundButton.OnCheckedChangeListener listener);

    /**
     * 设置是否已勾选
     *
     * @param res       指定的视图ID
     * @param checked   是否已勾选
     * @return  当前 ViewFinder
     */
    ViewFinder checked(@IdRes int res, boolean checked);

    /**
     * 移除颜色过滤器
     *
     * @param res       指定的视图ID
     * @return  当前 ViewFinder
     */
    ViewFinder clearColorFilter(@IdRes int res);

    /**
     * 设置点击事件监听器
     *
     * @param res       指定的视图ID
     * @param listener  监听器
     * @return  当前 ViewFinder
     */
    ViewFinder click(@IdRes int res, View.OnClickListener listener);

    /**
     * 设置点击事件监听器，一般用于根布局
     *
     * @param listener 监听器
     * @return 当前ViewFinder
     */
    ViewFinder click(View.OnClickListener listener);

    /**
     * 设置是否可点击
     *
     * @param res       指定的视图ID
     * @param clickable 是否可点击
     * @return  当前 ViewFinder
     */
    ViewFinder clickable(@IdRes int res, boolean clickable);

    /**
     * 设置颜色过滤器
     *
     * @param res    指定的视图ID
     * @param filter 颜色过滤器
     * @return  当前 ViewFinder
     */
    ViewFinder colorFilter(@IdRes int res, ColorFilter filter);

    /**
     * 设置颜色过滤器
     *
     * @param res   指定的视图ID
     * @param color 颜色
     * @param mode 颜色过滤模式
     * @return  当前 ViewFinder
     */
    ViewFinder colorFilter(@IdRes int res, int color, PorterDuff.Mode mode);
//----------------------------------------------------------------------------------//

    /**
     * 设置禁用状态
     *
     * @param res 指定的视图ID
     * @return 当前ViewFinder
     */
    ViewFinder disabled(@IdRes int res);

    /**
     * 设置启用状态
     *
     * @param res 指定的视图ID
     * @return 当前ViewFinder
     */
    ViewFinder enabled(@IdRes int res);

    /**
     * 设置错误图标
     *
     * @param res  指定的视图ID
     * @param text 错误文本
     * @return 当前ViewFinder
     */
    ViewFinder error(@IdRes int res, CharSequence text);

    /**
     * 设置错误图标
     *
     * @param res   指定的视图ID
     * @param text  错误文本
     * @param drawable 错误图标
     * @return  当前 ViewFinder
     */
    ViewFinder error(@IdRes int res, CharSequence text, @Nullable Drawable drawable);


    /**
     * 根据ID查找 {@link View}
     *
     * @param res    待查找视图的ID
     * @param <V>    视图的类型
     * @return 查找到的视图，null：找不到时返回
     */
    <V extends View> V find(@IdRes int res);


    /**
     * Sets the foreground to the specified drawable (only on API>=23).
     *
     * @param res          待查找视图的ID
     * @param drawable the drawable to be drawn on top of the children
     * @return 链式对象本身
     */
    ViewFinder foreground(@IdRes int res, Drawable drawable);

    /**
     * 查找出根视图
     *
     * @param <V> 根视图的类型
     * @return 打开的根视图
     */
    <V extends View> V getRoot();

    /**
     * 设置为不可见
     *
     * @param res 指定的视图ID
     * @return 当前ViewFinder
     */
    ViewFinder gone(@IdRes int res);

//----------------------------------------------------------------------------------//

    /**
     * 设置图标
     *
     * @param res   指定的视图ID
     * @param drawable 图标
     * @return  当前 ViewFinder
     */
    ViewFinder image(@IdRes int res, Drawable drawable);


    /**
     * 设置图标
     *
     * @param res   指定的视图ID
     * @param drawableId 图标资源ID
     * @return  当前 ViewFinder
     */
    ViewFinder image(@IdRes int res, @DrawableRes int drawableId);

    /**
     * 设置为不可见（仍占有布局空间）
     *
     * @param res 指定的视图ID
     * @return 当前ViewFinder
     */
    ViewFinder invisible(@IdRes int res);

    /**
     * 设置列表项目点击事件监听器
     *
     * @param res      指定的视图ID
     * @param listener 监听器
     * @return 当前ViewFinder
     */
    ViewFinder itemClick(@IdRes int res, AdapterView.OnItemClickListener listener);

    /**
     * 设置列表项目长按事件监听器
     *
     * @param res      指定的视图ID
     * @param listener 监听器
     * @return 当前ViewFinder
     */
    ViewFinder itemLongClick(@IdRes int res, AdapterView.OnItemLongClickListener listener);

    /**
     * 设置列表项目选择事件监听器
     *
     * @param res      指定的视图ID
     * @param listener 监听器
     * @return 当前ViewFinder
     */
    ViewFinder itemSelect(@IdRes int res, AdapterView.OnItemSelectedListener listener);

//----------------------------------------------------------------------------------//

    /**
     * 设置文本资源
     *
     * @param res   指定的视图ID
     * @param resId 文本资源
     * @return  当前 ViewFinder
     */
    ViewFinder label(@IdRes int res, @StringRes int resId);


    /**
     * 设置文本
     *
     * @param res   指定的视图ID
     * @param text 文本
     * @return  当前 ViewFinder
     */
    ViewFinder label(@IdRes int res, CharSequence text);

    /**
     * 设置文本，绑定缓冲类型。详见 {@link TextView.BufferType}
     *
     * @param res    指定的视图ID
     * @param text   文本
     * @param type   绑定缓冲类型
     * @return 当前 ViewFinder
     */
    ViewFinder label(@IdRes int res, CharSequence text, TextView.BufferType type);

    /**
     * 设置文字大小
     *
     * @param res   指定的视图ID
     * @param textSize  文字大小
     * @return  当前 ViewFinder
     */
    ViewFinder labelSize(@IdRes int res, float textSize);

    /**
     * 设置图片
     *
     * @param res    指定的视图ID
     * @param bitmap 位图
     * @return 当前 ViewFinder
     */
    ViewFinder image(@IdRes int res, Bitmap bitmap);

    /**
     * 设置图片
     *
     * @param res 指定的视图ID
     * @param uri 图片路径
     * @return 当前 ViewFinder
     */
    ViewFinder image(@IdRes int res, Uri uri);

    /**
     * 设置长按点击监听器
     *
     * @param res      指定的视图ID
     * @param listener 监听器
     * @return 当前 ViewFinder
     */
    ViewFinder longClick(@IdRes int res, View.OnLongClickListener listener);

    /**
     * 设置是否长按可点击
     *
     * @param res       指定的视图ID
     * @param longClickable 是否可长按点击
     * @return 当前 ViewFinder
     */
    ViewFinder longClickable(@IdRes int res, boolean longClickable);
//----------------------------------------------------------------------------------//

    /**
     * 设置进度最大上限 {@link android.widget.ProgressBar#getMax()}
     *
     * @param res    指定的视图ID
     * @param maxProgress 进度最大上限
     * @return 当前 ViewFinder
     */
    ViewFinder maxProgress(@IdRes int res, int maxProgress);

    /**
     * 设置评分条目的最大值 {@link android.widget.RatingBar#getMax()}
     *
     * @param res    指定的视图ID
     * @param maxStar 评分条的最大值
     * @return 当前 ViewFinder
     */
    ViewFinder maxRating(@IdRes int res, int maxStar);

    /**
     * 设置进度最小下限 {@link android.widget.ProgressBar#getMin()}，可兼容API<26
     *
     * @param res       指定的视图ID
     * @param minProgress 进度最小下限
     * @return 当前 ViewFinder
     */
    ViewFinder minProgress(@IdRes int res, int minProgress);

    /**
     * 设置评分条目的最小值 {@link android.widget.RatingBar#getMin()}，可兼容API<26
     *
     * @param res       指定的视图ID
     * @param minStar   评分条的最小值
     * @return 当前 ViewFinder
     */
    ViewFinder minRating(@IdRes int res, int minStar);

    /**
     * 查找图标视图
     *
     * @param res 指定的视图ID
     * @return 查找到的 ImageView，找不到时为 null
     */
    ImageView picture(@IdRes int res);
//----------------------------------------------------------------------------------//

    /**
     * 设置是否已按下
     *
     * @param res       指定的视图ID
     * @param pressed   是否已按下
     * @return 当前ViewFinder
     */
    ViewFinder pressed(@IdRes int res, boolean pressed);

    /**
     * 设置当前进度 {@link android.widget.ProgressBar#getProgress()}
     *
     * @param res      指定的视图ID
     * @param progress 当前进度
     * @return 当前 ViewFinder
     */
    ViewFinder progress(@IdRes int res, int progress);

    /**
     * 设置当前进度，API>=24，实现动画过渡
     * {@link android.widget.ProgressBar#getProgress()}
     *
     * @param res        指定的视图ID
     * @param progress   当前进度
     * @param animating  是否播放过度动画
     * @return 当前 ViewFinder
     */
    ViewFinder progress(@IdRes int res, int progress, boolean animating);

    /**
     * 设置当前进度和最大上限
     * {@link android.widget.ProgressBar#getProgress()}
     * {@link android.widget.ProgressBar#getMax()}
     *
     * @param res        指定的视图ID
     * @param progress   当前进度
     * @param maxProgress   最大上限
     * @return 当前 ViewFinder
     */
    ViewFinder progress(@IdRes int res, int progress, int maxProgress);

    /**
     * 设置当前进度、最小下限、最大上限
     * {@link android.widget.ProgressBar#getProgress()}
     * {@link android.widget.ProgressBar#getMin()}
     * {@link android.widget.ProgressBar#getMax()}
     *
     * @param res        指定的视图ID
     * @param progress   当前进度
     * @param minProgress   最小下限
     * @param maxProgress   最大上限
     * @return 当前 ViewFinder
     */
    ViewFinder progress(@IdRes int res, int progress, int minProgress, int maxProgress);

    /**
     * 设置当前分值 {@link android.widget.RatingBar#getRating()}
     *
     * @param res      指定的视图ID
     * @param rating 当前分值
     * @return 当前 ViewFinder
     */
    ViewFinder rating(@IdRes int res, float rating);

    /**
     * 设置当前分值、评分条目的最大值 {@link android.widget.RatingBar#getRating()}
     * {@link android.widget.RatingBar#getMax()}
     *
     * @param res    指定的视图ID
     * @param rating 当前分值
     * @param maxStar 评分条的最大值
     * @return 当前 ViewFinder
     */
    ViewFinder rating(@IdRes int res, float rating, int maxStar);

    /**
     * 设置当前分值、评分条目的最小值、最大值 {@link android.widget.RatingBar#getRating()}
     * {@link android.widget.RatingBar#getMin()}
     * {@link android.widget.RatingBar#getMax()}
     *
     * @param res    指定的视图ID
     * @param rating 当前分值
     * @param minStar 评分条目的最小值
     * @param maxStar 评分条的最大值
     * @return 当前 ViewFinder
     */
    ViewFinder rating(@IdRes int res, float rating, int minStar, int maxStar);

    /**
     * 移除指定的子视图
     *
     * @param res   指定的父类ID
     * @param child 子类
     * @return 当前ViewFinder
     */
    ViewFinder remove(@IdRes int res, View child);

    /**
     * 移除全部的子视图
     *
     * @param res 指定的父类ID
     * @return 当前ViewFinder
     */
    ViewFinder removeAll(@IdRes int res);

    /**
     * 移除指定位置的子视图
     *
     * @param res   指定的父类ID
     * @param index 指定的位置
     * @return 当前ViewFinder
     */
    ViewFinder removeAt(@IdRes int res, int index);

    /**
     * 设置是否已选中
     *
     * @param res       指定的视图ID
     * @param selected  是否已被选中
     * @return 当前ViewFinder
     */
    ViewFinder selected(@IdRes int res, boolean selected);

    /**
     * 设置标签
     * @param res       指定的视图ID
     * @param key       标签键
     * @param tag       标签值
     * @return  当前 ViewFinder
     */
    ViewFinder setTag(@IdRes int res, int key, @Nullable Object tag);

    /**
     * 设置标签
     * @param res   指定的视图ID
     * @param tag   标签
     * @return  当前 ViewFinder
     */
    ViewFinder setTag(@IdRes int res, @Nullable Object tag);

    /**
     * 设置文本颜色
     * @param res       指定的视图ID
     * @param colorRgb  颜色，12345678(ARGB)
     * @return  当前 ViewFinder
     */
    ViewFinder textColor(@IdRes int res, @ColorInt int colorRgb);


    /**
     * 设置文本颜色
     * @param res   指定的视图ID
     * @param color 文本颜色
     * @return  当前 ViewFinder
     */
    ViewFinder textColor(@IdRes int res, ColorStateList color);


    /**
     * 设置触摸监听器
     *
     * @param res      指定的视图ID
     * @param listener 监听器
     * @return 当前ViewFinder
     */
    ViewFinder touch(@IdRes int res, View.OnTouchListener listener);

    /**
     * 设置字体
     *
     * @param res      指定的视图ID
     * @param typeface 字体
     * @return 当前ViewFinder
     */
    ViewFinder typeface(@IdRes int res, Typeface typeface);

    /**
     * 设置字体和样式
     *
     * @param res      指定的视图ID
     * @param typeface 字体
     * @param style    样式，Typeface.BOLD
     * @return  当前ViewFinder：
     */
    ViewFinder typeface(@IdRes int res, Typeface typeface, int style);

    /**
     * 设置可见性
     *
     * @param res        指定的视图ID
     * @param visibility 可见性
     * @return 当前ViewFinder
     */
    ViewFinder visibility(@IdRes int res, int visibility);

//----------------------------------------------------------------------------------//

    /**
     * 设置为可见
     *
     * @param res 指定的视图ID
     * @return 当前ViewFinder
     */
    ViewFinder visible(@IdRes int res);

}
