/*
 * RecyclerView adapter for expandable FAQ cards. Each card shows a title and an HTML description,
 * which is shown or hidden according to the item's isCollapse flag. A tap on the arrow or the row
 * reports onItemClick to the listener, and a tap on the item's action text inside the description
 * reports onShowMapClick. The adapter never changes the Faq items itself, so the listener must
 * change them and rebind for a card to expand or collapse.
 */
package pl.sysazo.Adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.sysazo.Common.TextHelper;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.Faq;
import pl.sysazo.R;

public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Faq> mItemList;

    private OnItemClickListener mOnItemClickListener;

    public FaqAdapter(Context context, List<Faq> itmList) {
        this.context = context;
        mItemList = itmList;

    }

    /**
     * Both callbacks get the adapter position at click time, which can be RecyclerView.NO_POSITION
     * while a change is pending.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onShowMapClick(View view, int position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every card uses the single card_faq layout.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.card_faq, viewGroup, false);

        return new ViewHolderRow(itemView);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        Faq faq = getItem(position);

        ViewHolderRow viewHolderRow = (ViewHolderRow) holder;

        viewHolderRow.txt_title.setText(faq.getTitle());

        viewHolderRow.txt_description.setText(TextHelper.fromHtmllLinkedText(faq.getDescription()));

        if(faq.getActionText() != null && !faq.getActionText().isEmpty())
        {
            // Finds the first occurrence of the action text in the shown text. For example,
            // description "Open the map now" with action text "map" gives start 9 and end 12, and
            // that range becomes clickable. When the text is not found, start is -1 and no span is
            // set.
            int startIndexOfLink = viewHolderRow.txt_description.getText().toString().indexOf(faq.getActionText());

            int endIndexOfLink = faq.getActionText().length() + startIndexOfLink;
            // The cast relies on the LinkMovementMethod set in the holder, under which TextView
            // keeps its text spannable.
            Spannable spannableString = (Spannable) viewHolderRow.txt_description.getText();

            if(startIndexOfLink >= 0)
                spannableString.setSpan(viewHolderRow.myClickableSpan,startIndexOfLink ,endIndexOfLink, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // isCollapse true means expanded: the description is visible, the arrow points up and the
        // tag is true.
        if(!faq.isCollapse()) {
            viewHolderRow.txt_description.setVisibility(View.GONE);
            // The arrow's tag records the shown state as a Boolean.
            viewHolderRow.img_updown.setTag(false);
            viewHolderRow.img_updown.setImageDrawable(context.getDrawable(R.drawable.ic_keyboard_arrow_down_black));
        } else {
            viewHolderRow.txt_description.setVisibility(View.VISIBLE);
            viewHolderRow.img_updown.setTag(true);
            viewHolderRow.img_updown.setImageDrawable(context.getDrawable(R.drawable.ic_keyboard_arrow_up_black));
        }

    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public void setOnItemClickListener(FaqAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public Faq getItem(int position) {
        return mItemList.get(position);
    }

    public class ViewHolderRow extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatTextView txt_title;
        public AppCompatTextView txt_description;
        public ImageView img_updown;
        /**
         * One span per holder, reused across binds; it reads the position when clicked, not when
         * set.
         */
        public ClickableSpan myClickableSpan;

        public ViewHolderRow(View itemView) {
            super(itemView);
            txt_title = (AppCompatTextView) itemView.findViewById(R.id.txt_title);
            txt_description = (AppCompatTextView) itemView.findViewById(R.id.txt_description);
            img_updown = (ImageView) itemView.findViewById(R.id.img_updown);

            txt_title.setTypeface(TypefaceUtil.getTypeface(1,context));
            txt_description.setTypeface(TypefaceUtil.getTypeface(0,context));
            // Needed so that both the HTML links and the action-text span receive taps.
            txt_description.setMovementMethod(LinkMovementMethod.getInstance());
            txt_description.setLinkTextColor(context.getResources().getColor(R.color.sysazo_color_text_navigate));

            // The arrow and the whole row report the same onItemClick.
            img_updown.setOnClickListener((View v) -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });

            myClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mOnItemClickListener != null) {
                    mOnItemClickListener.onShowMapClick(widget, getAdapterPosition());
                    }
                }
            };

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
