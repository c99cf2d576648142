/*
 * Shows an array of strings in a grid where each cell's left icon reflects a checked flag kept per
 * position. setData must be called first: it resets every flag to false and installs a fresh
 * adapter. A tap on a cell's text only forwards the position to the registered ItemClick; no flag
 * changes until the caller invokes the adapter's notifyPos, which flips the flag and redraws.
 * getCheckedData and the adapter's isChecked both read the same shared map.
 */
package com.prinonia.mintbike.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.prinonia.mintbike.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单项选择器gridview
 *
 */
public class SingleChoiceGridView extends GridView {
    private Context ctx;

    private ItemClick mItemClick;
    private String[] type;
    /**
     * Holds one entry per position, filled with false by setData; getView unboxes these values, so
     * a position with no entry throws when read.
     */
    public HashMap<Integer, Boolean> checkedData = new HashMap<>();
    private AdapterSingleChoice adapter;

    public SingleChoiceGridView(Context context) {
        super(context);
        init(context);
    }

    public SingleChoiceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SingleChoiceGridView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        ctx = context;
    }

    /**
     * Calling this again replaces the strings and drops all earlier checks, since the map is
     * emptied before refilling; a null array throws at type.length.
     */
    public void setData(String[] type) {
        checkedData.clear();
        for (int i = 0; i < type.length; i++) {
            checkedData.put(i, false);
        }
        this.type = type;
        adapter = new AdapterSingleChoice();
        setAdapter(adapter);
    }

    @Override
    public AdapterSingleChoice getAdapter() {
        return adapter;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST height makes the grid measure every row instead of scrolling; the
        // shift by two keeps the size within the bits MeasureSpec leaves beside the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public class AdapterSingleChoice extends BaseAdapter {


        private LayoutInflater inflater;

        public AdapterSingleChoice() {
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Toggles only this position: a first call on position 2 sets it true, and a second call
         * sets it back to false; other positions keep their flags.
         */
        public void notifyPos(int position) {

            boolean checked = checkedData.get(position);
            checkedData.put(position, !checked);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns zero before setData, so the grid draws empty instead of failing.
            return type == null ? 0 : type.length;
        }

        @Override
        public String getItem(int position) {
            return type[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells keep their TextView in the tag, so findViewById runs only once per
            // inflated view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_singlechoice, parent, false);
                holder.tv = convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TextView tv = holder.tv;
            holder.tv.setText(type[position]);
            // The icon is chosen on every bind because a recycled cell may still show the previous
            // position's icon.
            boolean checked = checkedData.get(position);
            if (checked) {
                Drawable leftDrawable = getResources().getDrawable(R.drawable.failure_report_select_box);
                // / 这一步必须要做,否则不会显示.
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                tv.setCompoundDrawables(leftDrawable, null, null, null);
            } else {
                Drawable leftDrawable = getResources().getDrawable(R.drawable.failure_report_noselect_box);
                // / 这一步必须要做,否则不会显示.
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                tv.setCompoundDrawables(leftDrawable, null, null, null);
            }
            // A new listener is set on each bind so that the captured position matches the item
            // now shown in a recycled cell.
            holder.tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mItemClick != null) {
                        mItemClick.click(position);
                    }
                }
            });
            return convertView;
        }

        private final class ViewHolder {
            TextView tv;
        }

        public boolean isChecked() {
            boolean checked = false;
            // Walks keys 0 to size-1 and stops at the first true flag; returns false when nothing
            // is checked or the map is empty.
            for (int i = 0; i < checkedData.size(); i++) {
                checked = checkedData.get(i);
                if (checked) {
                    checked = true;
                    break;
                }
            }
            return checked;
        }

    }

    public interface ItemClick {
        public void click(int pos);
    }

    public void setItemClick(ItemClick l) {
        this.mItemClick = l;
    }

    public List<Integer> getCheckedData() {
        List<Integer> positions = new ArrayList<Integer>();
        // Collects every position whose flag is true, in the map's key iteration order; the result
        // is empty when nothing is checked.
        for (Integer pos : checkedData.keySet()) {
            if (checkedData.get(pos)) {
                positions.add(pos);
            }
        }
        return positions;
    }
}
