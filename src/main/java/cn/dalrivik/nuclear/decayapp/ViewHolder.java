/*
 * Holds one list row's TextView and CheckBox, read back from the row's tag.
 */
package cn.dalrivik.nuclear.decayapp;

import android.widget.CheckBox;
import android.widget.TextView;

// 新建保存listview的item上的内容的viewholder类
public class ViewHolder {
    public TextView tv = null;
    public CheckBox cb = null;
}
