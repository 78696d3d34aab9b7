/*
 * Supplies the two rows of the tag detail screen: rename, with the current label as its subtitle,
 * and unpair, with a cannot-unpair subtitle. populateList rebuilds the rows from mLabel at
 * construction and after each updateLabel. getView binds them into reused two-line item views. Row
 * ids equal positions, and ManagerDetailViewActivity relies on this to tell rename from unpair.
 */
package com.motorola.nfcauthenticator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ManagerDetailViewAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> mItemList;
    private Context mContext;
    private LayoutInflater mInflater;
    private String mLabel = null;
    private int mId = -1;

    private static final String LINE_1 = "line1";
    private static final String LINE_2 = "line2";

    private static final int RENAME_POSITION = 0;
    private static final int UNPAIR_POSITION = 1;


    public ManagerDetailViewAdapter(Context context, int id, String label) {
        mItemList  = new ArrayList<HashMap<String,String>>();
        mContext = context;
        mId = id;
        mLabel = label;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        populateList();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            // A new view is inflated only when the list offers none to reuse. A reused view keeps
            // its old subtitle visibility, which is why both branches below set it.
            v = mInflater.inflate(R.layout.two_line_list_item, null);
        }
        HashMap<String, String> listItem = mItemList.get(position);
        String line1 = listItem.get(LINE_1);
        String line2 = listItem.get(LINE_2);

        TextView tvLine1 = (TextView) v.findViewById(R.id.text1);
        TextView tvLine2 = (TextView) v.findViewById(R.id.text2);
        tvLine1.setText(line1);
        tvLine2.setText(line2);

        // The unpair row shows its cannot-unpair subtitle for the master tag (index 0) only.
        if (position == 1 && mId != 0) {
            tvLine2.setVisibility(View.GONE);
        }
        else {
            // A reused view may still hold GONE from the unpair row, so every other case resets it
            // to VISIBLE.
            tvLine2.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id that the activity's click listener compares against.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    public void updateLabel(String newLabel) {
        mLabel = newLabel;
        // Rebuilding the rows puts the new label into the rename subtitle, and
        // notifyDataSetChanged then redraws the list.
        populateList();
        notifyDataSetChanged();
    }

    private void populateList() {
        // Clearing first keeps the list at exactly two rows however often this is called.
        mItemList.clear();
        HashMap<String, String> managerItem = new HashMap<String, String>();
        managerItem.put(LINE_1, mContext.getString(R.string.rename));
        managerItem.put(LINE_2, mLabel);
        mItemList.add(managerItem);
        HashMap<String, String> addNewItem = new HashMap<String, String>();
        addNewItem.put(LINE_1, mContext.getString(R.string.unpair));
        addNewItem.put(LINE_2, mContext.getString(R.string.cannot_unpair));
        mItemList.add(addNewItem);
    }
}
