/*
 * Shows News items in a row layout chosen by the caller, setting the title, and a description and
 * a date when the layout has views for them. Items of type 1 show a logo image loaded through the
 * app-wide Volley ImageLoader, and others hide it. The holder sets no click listener, and getItem
 * lets callers read an item by position.
 */
package pl.sysazo.Adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import pl.sysazo.AppController;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.News;
import pl.sysazo.R;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ListItemViewHolder> {

    /**
     * Resource id inflated for every row; any layout passed must contain txt_pakiet_name and
     * iv_pakiet_logo, since those are used without null checks.
     */
    public int layout;
    public String level;
    public List<News> dataList;
    private SparseBooleanArray selectedItems;
    public Context ctx;
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    // Provide a suitable constructor (depends on the kind of dataset)
    public NewsAdapter(List<News> news, Context context, int rowLayout, String levelNews) {
        dataList = news;
        ctx = context;
        layout = rowLayout;
        level = levelNews;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The same layout serves all rows, because getItemViewType is not overridden and viewType
        // is ignored.
        View v = LayoutInflater.from(ctx).inflate(layout, viewGroup, false);
        return new ListItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder viewHolder, int position) {

        News item = dataList.get(position);


        viewHolder.txtName.setTypeface(TypefaceUtil.getTypeface(1, ctx));
        viewHolder.txtName.setText(item.getTitle());

        // Null when the chosen layout lacks the view, so one adapter serves layouts with and
        // without a description or date.
        if (viewHolder.txtDescription != null) {
            viewHolder.txtDescription.setTypeface(TypefaceUtil.getTypeface(0, ctx));
            viewHolder.txtDescription.setText(item.getHeading());
        }

        if (viewHolder.txtDateNews != null) {
            viewHolder.txtDateNews.setTypeface(TypefaceUtil.getTypeface(0, ctx));
            viewHolder.txtDateNews.setText(item.getDate_news());
        }

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        // Only type 1 shows a logo; any other type value, including 0, hides it.
        if (item.getType()== 1){
            // a recycled row may have had the logo hidden
            viewHolder.ivLogo.setVisibility(View.VISIBLE);
            // A null link clears the image a recycled row shows from another item.
            if (item.getImages_link() != null) {
                viewHolder.ivLogo.setImageUrl(item.getImages_link(), imageLoader);
            } else {
                viewHolder.ivLogo.setImageUrl(null, imageLoader);
            }
        }
        else{
            viewHolder.ivLogo.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    public News getItem(int position) {
        return dataList.get(position);
    }

    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView txtName;
        AppCompatTextView txtDescription;
        AppCompatTextView txtDateNews;
        NetworkImageView ivLogo;

        public ListItemViewHolder(View v) {
            super(v);

            txtName = (AppCompatTextView) v.findViewById(R.id.txt_pakiet_name);

            // Looks each optional view up once to test for it and again to store it; the field
            // stays null when the layout has no such view.
            if (v.findViewById(R.id.txt_pakiet_description) != null)
                txtDescription = (AppCompatTextView) v.findViewById(R.id.txt_pakiet_description);

            if (v.findViewById(R.id.txt_date_news) != null)
                txtDateNews = (AppCompatTextView) v.findViewById(R.id.txt_date_news);


            ivLogo = (NetworkImageView) v.findViewById(R.id.iv_pakiet_logo);
        }

    }

}
