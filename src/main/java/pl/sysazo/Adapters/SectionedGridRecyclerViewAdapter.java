/*
 * Merges a base adapter's items with header rows, keeping only the section list and mapping every
 * position on the fly. setSections sorts the sections and stores where each header lands.
 * getItemViewType, onBindViewHolder and the span lookup all ask getSection whether a position is a
 * header, and base positions are recovered by subtracting the headers at or before them. Any
 * change in the base adapter refreshes the whole list, because one inserted item shifts every
 * later header.
 */
package pl.sysazo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Comparator;

import pl.sysazo.Common.TypefaceUtil;

/**
 * Puts header rows into a grid before given positions of a base adapter. Headers span the whole
 * row. Several sections may start at the same base position; they are shown in the order given.
 * A section of type 2 is a note (e.g. "no services") and is set in italics.
 */
public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SECTION_TYPE = 0;

    private final Context mContext;
    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final RecyclerView.Adapter mBaseAdapter;
    /**
     * Empty until setSections is called, so until then the base items pass through unchanged.
     */
    private Section[] mSections = new Section[0];

    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        mContext = context;
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;

        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });

        // The RecyclerView must already have a GridLayoutManager; any other layout manager fails
        // this cast, and none at all fails on the next call.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take every span of a row, so each starts on its own line; base items
                // take one span.
                return isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;
        int type;

        public Section(int firstPosition, CharSequence title) {
            this(firstPosition, title, 1);
        }

        /**
         * Only type 2 is treated specially when binding; the other constructor passes 1.
         */
        public Section(int firstPosition, CharSequence title, int type) {
            this.firstPosition = firstPosition;
            this.title = title;
            this.type = type;
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = view.findViewById(textResourceId);
        }
    }

    /**
     * Sorts the sections by base position (stable, so equal positions keep their order) and gives
     * each its position in this adapter.
     */
    public void setSections(Section[] sections) {
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o1, Section o2) {
                return Integer.compare(o1.firstPosition, o2.firstPosition);
            }
        });
        for (int i = 0; i < sections.length; i++) {
            // Each section is pushed down by the headers sorted before it: base positions 0, 0 and
            // 3 give sectioned positions 0, 1 and 5.
            sections[i].sectionedPosition = sections[i].firstPosition + i;
        }
        // The argument array, sorted in place, is kept itself, so later changes to it by the
        // caller affect this adapter.
        mSections = sections;
        notifyDataSetChanged();
    }

    public boolean isSectionHeaderPosition(int position) {
        return getSection(position) != null;
    }

    /**
     * Maps a position of this adapter to the base adapter's position, or NO_POSITION for a header.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }
        // Counts the headers at or before the position. With headers at 0, 1 and 5, position 6
        // subtracts three and maps to base item 3, while position 4 stops at the header at 5 and
        // maps to base item 2.
        int offset = 0;
        for (Section section : mSections) {
            if (section.sectionedPosition > sectionedPosition) {
                break;
            }
            offset--;
        }
        return sectionedPosition + offset;
    }

    /**
     * Linear scan over all sections; it runs several times for each bound row.
     */
    private Section getSection(int position) {
        for (Section section : mSections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        }
        // Undoes the +1 shift made in getItemViewType.
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = getSection(position);
        if (section != null) {
            ((SectionViewHolder) holder).title.setText(section.title);
            ((SectionViewHolder) holder).title.setTypeface(TypefaceUtil.getTypeface(section.type == 2 ? 2 : 1, mContext));
        } else {
            // Typeface 2 for notes, 1 for ordinary headers.
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Base view types are shifted by one, so they never clash with SECTION_TYPE.
        return isSectionHeaderPosition(position) ? SECTION_TYPE : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        // One extra row per section.
        return mBaseAdapter.getItemCount() + mSections.length;
    }
}
