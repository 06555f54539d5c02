package pl.sysazo.PagerView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import pl.sysazo.AppController;
import pl.sysazo.Models.MerchantImage;

/**
 * Looping gallery of the merchant's images: the pager holds LOOPS rounds of the list, and
 * position p shows image p % getRealCount(). It is also the pager's page transformer.
 */
public class StartPagePagerAdapter<T extends MerchantImage> extends PagerAdapter implements ViewPager.PageTransformer {

    private static final int LOOPS = 1000;

    private Context mContext;
    private List<T> mItems;

    /**
     * The pages are plain views, so the FragmentManager is not used.
     */
    public StartPagePagerAdapter(Context context, FragmentManager fm, List<T> items) {
        mContext = context;
        mItems = items;
    }

    public int getRealCount() {
        return mItems.size();
    }

    @Override
    public int getCount() {
        return mItems.size() * LOOPS;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        NetworkImageView image = new NetworkImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageUrl(mItems.get(position % getRealCount()).getUrl(), AppController.getInstance().getImageLoader());
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Pages fade out as they move away from the centre.
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
