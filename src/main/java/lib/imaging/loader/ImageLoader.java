package lib.imaging.loader;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Starts Glide image loads; lifecycle(activity) ties the load to that activity, so it stops when
 * the activity does.
 */
public class ImageLoader {
    private RequestManager mRequestManager;

    private ImageLoader(RequestManager requestManager) {
        mRequestManager = requestManager;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    public ImageLoader lifecycle(FragmentActivity activity) {
        mRequestManager = Glide.with(activity);
        return this;
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return mRequestManager.asBitmap();
    }
}
