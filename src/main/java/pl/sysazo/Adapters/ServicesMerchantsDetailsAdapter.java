/*
 * Binds ServiceDetails entries to cards showing the service name, optional additional information
 * and a table of access hours built in code. Each holder adds one header row to its TableLayout
 * when it is created. Every bind removes the rows after that header and adds one row per Hours
 * entry through setHoursFields, so the header is built once per holder while the data rows follow
 * the current item. Sizes are written in dp and turned into pixels by DptoPxConvertion. Clicks go
 * from the holder to the adapter and on to an optional AdapterView.OnItemClickListener with a null
 * parent.
 */
package pl.sysazo.Adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.Hours;
import pl.sysazo.Models.ServiceDetails;
import pl.sysazo.R;

public abstract class ServicesMerchantsDetailsAdapter extends RecyclerView.Adapter<ServicesMerchantsDetailsAdapter.GridItemViewHolder> {

    private Context context;
    private List<ServiceDetails> mItemList;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public ServicesMerchantsDetailsAdapter(Context context, List<ServiceDetails> itemList) {
        this.context = context;
        this.mItemList = itemList;
    }

    @NonNull
    @Override
    public ServicesMerchantsDetailsAdapter.GridItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.card_services_details,
                parent, false);
        return new GridItemViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(@NonNull ServicesMerchantsDetailsAdapter.GridItemViewHolder holder, int position) {
        ServiceDetails item = this.mItemList.get(position);
        holder.mTitle.setText(item.getName());
        holder.mInformacjeDodatkoweValue.setText(item.getAdditional_information());

        // The heading shows only when the text has at least one character; the value view is
        // filled either way, so empty text leaves nothing under a hidden heading.
        if (!item.getAdditional_information().isEmpty() && item.getAdditional_information().length() != 0) {
            holder.mInformacjeDodatkoweTitle.setVisibility(View.VISIBLE);
        } else {
            holder.mInformacjeDodatkoweTitle.setVisibility(View.GONE);
        }

        // Replaces the rows after the header, which a recycled holder keeps from its last service,
        // with one row per Hours entry; a null list adds none.
        holder.tableHours.removeViews(1, holder.tableHours.getChildCount() - 1);
        setHoursFields(holder.tableHours, item.getOpening_hours());
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Passes null as the AdapterView and the position from getAdapterPosition, which is -1 if the
     * item was removed before the click is handled.
     */
    private void onItemHolderClick(GridItemViewHolder itemHolder) {
        if (mOnItemClickListener != null) {

            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getAdapterPosition(), itemHolder.getItemId());
        }
    }

    public class GridItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatTextView mTitle;
        public AppCompatTextView mInformacjeDodatkoweTitle;
        public AppCompatTextView mInformacjeDodatkoweValue;

        public TableLayout tableHours;

        public ServicesMerchantsDetailsAdapter mAdapter;

        /**
         * The name uses typeface style 1 and the additional text style 0. The header row is added
         * here, once per holder, so rebinding never duplicates it.
         */
        public GridItemViewHolder(View itemView, ServicesMerchantsDetailsAdapter adapter) {
            super(itemView);
            mAdapter = adapter;

            mTitle = itemView.findViewById(R.id.txt_service_name);
            mTitle.setTypeface(TypefaceUtil.getTypeface(1, mAdapter.context));
            mInformacjeDodatkoweTitle = itemView.findViewById(R.id.txt_informacje_dodatkowe);
            mInformacjeDodatkoweValue = itemView.findViewById(R.id.txt_informacje_dodatkowe_value);
            mInformacjeDodatkoweValue.setTypeface(TypefaceUtil.getTypeface(0, mAdapter.context));

            tableHours = itemView.findViewById(R.id.tlHours);
            setHoursHeader(tableHours, itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates the result: at density 2.0, 35
     * dp gives 70 px, and at 1.5, 3 dp gives 4.5, truncated to 4 px.
     */
    private int DptoPxConvertion(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Adds a three-column header row whose headings line up with the three cells setHoursFields
     * puts in each data row: days and hours, surcharge, access. Each heading gets its own params
     * with a 3 dp top, 35 dp right and 10 dp bottom margin, grey text, left gravity and typeface
     * style 0.
     */
    private void setHoursHeader(TableLayout layout, View view) {
        TableRow row = new TableRow(view.getContext());
        TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, DptoPxConvertion(3), DptoPxConvertion(35), DptoPxConvertion(10));
        TextView tvheaderHours = new TextView(view.getContext());
        tvheaderHours.setTextColor(view.getContext().getResources().getColor(R.color.sysazo_graymiddle));
        tvheaderHours.setGravity(Gravity.LEFT);
        tvheaderHours.setTypeface(TypefaceUtil.getTypeface(0, view.getContext()));

        tvheaderHours.setText("Godz. dostępu");

        TableRow.LayoutParams param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        param2.setMargins(0, DptoPxConvertion(3), DptoPxConvertion(35), DptoPxConvertion(10));
        TextView tvheaderSurcharge = new TextView(view.getContext());
        tvheaderSurcharge.setTextColor(view.getContext().getResources().getColor(R.color.sysazo_graymiddle));
        tvheaderSurcharge.setGravity(Gravity.LEFT);
        tvheaderSurcharge.setTypeface(TypefaceUtil.getTypeface(0, view.getContext()));

        tvheaderSurcharge.setText("Dopłata");

        TableRow.LayoutParams param3 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        param3.setMargins(0, DptoPxConvertion(3), DptoPxConvertion(35), DptoPxConvertion(10));
        TextView tvheaderAccess = new TextView(view.getContext());
        tvheaderAccess.setTextColor(view.getContext().getResources().getColor(R.color.sysazo_graymiddle));
        tvheaderAccess.setGravity(Gravity.LEFT);
        tvheaderAccess.setTypeface(TypefaceUtil.getTypeface(0, view.getContext()));

        tvheaderAccess.setText("Dostęp");

        // The indexes 0 to 2 place the headings in column order. onBindViewHolder keeps child 0 of
        // the table and removes the rest, so this row must be the table's first child.
        row.addView(tvheaderHours, 0, param);
        row.addView(tvheaderSurcharge, 1, param2);
        row.addView(tvheaderAccess, 2, param3);
        layout.addView(row);
    }

    /**
     * Builds a full-width view 1 dp tall with the divider drawable as its background; the height
     * is set in the params constructor and again on the height field.
     */
    private TextView getDivider() {
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, DptoPxConvertion(1));
        lineParams.height = DptoPxConvertion(1);
        TextView view = new TextView(context);
        view.setLayoutParams(lineParams);
        view.setBackground(context.getResources().getDrawable(R.drawable.divider));
        return view;
    }

    /**
     * Appends one row per Hours entry in list order; a null or empty list adds no rows and leaves
     * only the header.
     */
    private void setHoursFields(TableLayout layout, List<Hours> hours) {
        if (hours != null) {
            for (int i = 0; i < hours.size(); i++) {
                // Data rows use a 0 top margin instead of the header's 3 dp, and keep the 35 dp
                // right and 10 dp bottom margins.
                TableRow row = new TableRow(context);
                TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                param.setMargins(0, 0, DptoPxConvertion(35), DptoPxConvertion(10));

                // Column 0 stacks the days text over the hours text in a vertical LinearLayout,
                // with days in typeface style 0 and hours in style 1.
                LinearLayout layoutDayHours = new LinearLayout(context);
                layoutDayHours.setOrientation(LinearLayout.VERTICAL);
                layoutDayHours.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                TextView tvDay = new TextView(context);
                tvDay.setTextColor(context.getResources().getColor(R.color.sysazo_color_text_primary_light));
                tvDay.setGravity(Gravity.LEFT);
                tvDay.setTypeface(TypefaceUtil.getTypeface(0, context));

                tvDay.setText(hours.get(i).getDays());

                TextView tvHours = new TextView(context);
                tvHours.setTextColor(context.getResources().getColor(R.color.sysazo_color_text_primary_light));
                tvHours.setGravity(Gravity.LEFT);
                tvHours.setTypeface(TypefaceUtil.getTypeface(1, context));

                tvHours.setText(hours.get(i).getHours());

                layoutDayHours.addView(tvDay);
                layoutDayHours.addView(tvHours);

                LinearLayout.LayoutParams paramSurcharge = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                TableRow.LayoutParams param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                param2.setMargins(0, 0, DptoPxConvertion(35), DptoPxConvertion(10));
                // The LinearLayout params set on this view are replaced when addView below
                // attaches it with param2; the access view's are likewise replaced by param3.
                TextView textViewSurcharge = new TextView(context);
                textViewSurcharge.setLayoutParams(paramSurcharge);
                textViewSurcharge.setTextColor(context.getResources().getColor(R.color.sysazo_color_text_primary_light));
                // Surcharge text sits at the left and is centred vertically against the two-line
                // first cell; access text is centred both ways.
                textViewSurcharge.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                textViewSurcharge.setTypeface(TypefaceUtil.getTypeface(1, context));

                textViewSurcharge.setText(hours.get(i).getSurcharge());

                TableRow.LayoutParams param3 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                param3.setMargins(0, 0, DptoPxConvertion(35), DptoPxConvertion(10));
                TextView textViewAccess = new TextView(context);
                textViewAccess.setLayoutParams(paramSurcharge);
                textViewAccess.setTextColor(context.getResources().getColor(R.color.sysazo_color_text_primary_light));
                textViewAccess.setGravity(Gravity.CENTER);
                textViewAccess.setTypeface(TypefaceUtil.getTypeface(1, context));

                textViewAccess.setText(hours.get(i).getAcces());

                // Indexes 0, 1 and 2 match the header's columns, and each call gives the child the
                // TableRow params passed with it.
                row.addView(layoutDayHours, 0, param);
                row.addView(textViewSurcharge, 1, param2);
                row.addView(textViewAccess, 2, param3);

                layout.addView(row);
            }
        }
    }
}
