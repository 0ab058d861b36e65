/*
 * Feeds a ListView with one row per map in list. Rows are inflated once and then reused through
 * the ViewHolder stored as their tag. Each row's check box is set from the static isSelected map,
 * which every new adapter rebuilds from the 0/1 list it is given.
 */
package cn.dalrivik.nuclear.decayapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of the library choice list: a name and a check box, held in a ViewHolder kept as the row's
 * tag. isSelected maps each row position to its check state; activity_lib_choice reads and
 * writes it.
 */
public class MyAdapter extends BaseAdapter {
    /**
     * Static and shared: the last adapter constructed decides which map every reader of
     * MyAdapter.isSelected sees.
     */
    public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    private List<HashMap<String, Object>> list;
    private LayoutInflater inflater;
    private int resource;
    private String[] from;
    private int[] to;

    // selected holds 1 for a checked row and 0 for an unchecked one, in row order.
    public MyAdapter(Context context, List<HashMap<String, Object>> list, int resource,
                     String[] from, int[] to, ArrayList<Integer> selected) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.from = from;
        this.to = to;
        // A new map replaces the old one, so checks made under an earlier adapter do not carry
        // over.
        isSelected = new HashMap<Integer, Boolean>();
        // selected needs at least list.size() entries; for example [1, 0, 0, 0] gives {0=true,
        // 1=false, 2=false, 3=false}.
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i, selected.get(i) == 1);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, the same key isSelected uses.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is offered, so one is inflated and its child
        // views are looked up once and cached in the holder.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            // to[0] must name a TextView and to[1] a CheckBox in the row layout; only from[0] is
            // read from each map, as the row's text.
            holder.tv = convertView.findViewById(to[0]);
            holder.cb = convertView.findViewById(to[1]);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv.setText((String) list.get(position).get(from[0]));
        // The check state comes from isSelected on every bind, so a recycled row never keeps the
        // previous row's check.
        holder.cb.setChecked(isSelected.get(position));
        return convertView;
    }
}
