/*
 * Lists language codes in card_language rows, each showing its locale name with the first letter
 * upper-cased, a flag for known codes and a check mark on the code that LocaleManager reports as
 * the current preference. Row taps go through ViewHolderRow to the OnItemClickListener set with
 * setOnItemClickListener, carrying the adapter position, and the listener can read the code back
 * with getItem.
 */
package pl.sysazo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.sysazo.Common.LocaleManager;
import pl.sysazo.R;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private Context context;
    private List<String> mItemList;
    private OnItemClickListener mOnItemClickListener;

    public LanguageAdapter(Context context, List<String> dataItemList) {
        this.context = context;
        this.mItemList = dataItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(context).inflate(R.layout.card_language, parent, false);

        return new ViewHolderRow(v);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        String item = getItem(position);
        Boolean isLanguageSelected = false;

        // The check mark follows the stored preference rather than the tapped row, so after the
        // preference changes the adapter has to be notified for rows to update.
        if (LocaleManager.getLanguagePref(context).equals(item))
            isLanguageSelected = true;

        String language = LocaleManager.getLocaleName(item);
        // Upper-cases only the first character, so a name such as "abc" becomes "Abc"; an empty
        // name would make substring(0, 1) throw.
        language = language.substring(0, 1).toUpperCase() + language.substring(1);

        ((ViewHolderRow) holder).txt_name.setText(language);
        ((ViewHolderRow) holder).img_selected.setVisibility(isLanguageSelected ? View.VISIBLE : View.GONE);

        // Only pl, en and uk set a flag; for any other code the recycled ImageView keeps whatever
        // drawable it showed before.
        if (item.equals("pl"))
            ((ViewHolderRow) holder).img_flags.setImageDrawable(context.getDrawable(R.drawable.ic_pl));
        else if (item.equals("en"))
            ((ViewHolderRow) holder).img_flags.setImageDrawable(context.getDrawable(R.drawable.ic_en));
        else if (item.equals("uk"))
            ((ViewHolderRow) holder).img_flags.setImageDrawable(context.getDrawable(R.drawable.ic_ua));
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public class ViewHolderRow extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatTextView txt_name;
        public ImageView img_flags;
        public ImageView img_selected;

        public ViewHolderRow(View itemView) {
            super(itemView);

            txt_name = (AppCompatTextView) itemView.findViewById(R.id.txt_name);
            img_flags = (ImageView) itemView.findViewById(R.id.img_flags);
            img_selected = (ImageView) itemView.findViewById(R.id.img_selected);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
                // updating, so a listener should check it before calling getItem.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public String getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

}
