/*
 * Binds a list of Favorites models to card_favorites rows in a RecyclerView, showing name, street,
 * postal code with city, and whether the place is open now with its hours. Each bound row wires
 * four click targets: the heart icon and the row itself call into the FavoriteFragment held in
 * ctxFrm, while the route and call buttons call into the MainBNActivity passed as ctx. The adapter
 * keeps the caller's list by reference, and setItems and removeAt change it and notify the view in
 * the same step.
 */
package pl.sysazo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.sysazo.Activitis.MainBNActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Fragments.FavoriteFragment;
import pl.sysazo.Models.Favorites;
import pl.sysazo.R;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ListItemViewHolder> {


    public Context ctx;
    /**
     * Neither constructor assigns this; it must be set to a FavoriteFragment before the heart or
     * row of any card is tapped, since those listeners cast it and call into it.
     */
    public Fragment ctxFrm;

    private List<Favorites> mItemList;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * Leaves mItemList null, so setItems must run before the RecyclerView calls getItemCount.
     */
    public FavoritesAdapter(Context context) {ctx = context;}

    public FavoritesAdapter(List<Favorites> itemList, Context context) {
        ctx = context;
        mItemList = itemList;
    }

    public void setItems(List<Favorites> items) {
        mItemList = items;
        notifyDataSetChanged();
    }

    /**
     * Rows below the removed one are rebound because their click listeners hold the position
     * captured at bind time; e.g. removing index 1 from five items leaves four and requests a
     * change range starting at 1 with count 4.
     */
    public void removeAt(int position) {
        mItemList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mItemList.size());
    }

    @Override
    public FavoritesAdapter.ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(ctx).inflate(R.layout.card_favorites, parent, false);

        return new FavoritesAdapter.ListItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FavoritesAdapter.ListItemViewHolder holder, final int position) {

        final Favorites item = mItemList.get(position);

        holder.mObjectname.setTypeface(TypefaceUtil.getTypeface(0, ctx));
        holder.mStreet.setTypeface(TypefaceUtil.getTypeface(0, ctx));
        holder.mCity.setTypeface(TypefaceUtil.getTypeface(0, ctx));
        holder.mStatus.setTypeface(TypefaceUtil.getTypeface(0, ctx));
        holder.mHours.setTypeface(TypefaceUtil.getTypeface(0, ctx));

        holder.mObjectname.setText(item.getName());
        holder.mStreet.setText(item.getStreet());
        holder.mCity.setText(item.getPostalcode_city());

        // The closed branch blanks the hours because holders are recycled and would otherwise keep
        // the hours of an earlier open item.
        if(item.getIs_open_now()) {
            holder.mStatus.setText(ctx.getString(R.string.btn_favorites_OpenTooday));
            holder.mHours.setText(item.getOpening_hours());
        }else{
            holder.mStatus.setText(ctx.getString(R.string.btn_favorites_CloseTooday));
            holder.mHours.setText("");
        }

        holder.mShowWay.setTypeface(TypefaceUtil.getTypeface(0, ctx));
        holder.mCall.setTypeface(TypefaceUtil.getTypeface(0, ctx));

        // item and position are captured when the row is bound, which is why removeAt rebinds the
        // rows after a removal.
        holder.mFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((FavoriteFragment)ctxFrm).ChangeFavourite(item.getId(), position);
            }
        });

        holder.llFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((FavoriteFragment)ctxFrm).openMerchant(item.getId());
            }
        });

        // ctx must be a MainBNActivity for the route and call buttons; any other Context makes the
        // cast throw ClassCastException on tap.
        holder.mShowWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((MainBNActivity) ctx).ShowWay(item);
            }});

        holder.mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((MainBNActivity) ctx).RegisterEntry(item);
            }});

    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }



    /**
     * Looks up the nine child views of card_favorites once per inflated row, so binding only sets
     * text, typefaces and listeners.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView mObjectname;
        public AppCompatTextView mStreet;
        public AppCompatTextView mCity;
        public AppCompatTextView mStatus;
        public AppCompatTextView mHours;
        public LinearLayout llFavorite;
        public Button mShowWay;
        public Button mCall;
        public ImageView mFavourite;


        public ListItemViewHolder(View itemView) {
            super(itemView);

            mObjectname = (AppCompatTextView) itemView.findViewById(R.id.txt_favorites_objectname);
            mStreet = (AppCompatTextView) itemView.findViewById(R.id.txt_favorites_street);
            mCity = (AppCompatTextView) itemView.findViewById(R.id.txt_favorites_city);
            mStatus = (AppCompatTextView) itemView.findViewById(R.id.txt_favorites_status);
            mHours = (AppCompatTextView) itemView.findViewById(R.id.txt_favorites_hours);

            llFavorite = (LinearLayout) itemView.findViewById(R.id.llFavorite);

            mShowWay = (Button) itemView.findViewById(R.id.btnShowWay);
            mCall = (Button) itemView.findViewById(R.id.btnCall);
            mFavourite = (ImageView) itemView.findViewById(R.id.btnFavourite);
        }
    }

}
