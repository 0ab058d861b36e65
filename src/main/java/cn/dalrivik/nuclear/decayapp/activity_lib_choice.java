/*
 * Shows the libraries received from MainActivity as a checkbox list and returns the user's choice.
 * onCreate reads the libsName and isSelectedofLib extras, builds the rows through
 * showCheckBoxListView and wires the accept button. Row clicks toggle that row's box and record
 * its state in MyAdapter.isSelected, which the accept handler turns into a 0/1 list under
 * "isSelected" before finishing. The toolbar's back arrow finishes with no result, so the caller
 * keeps its old selection.
 */
package cn.dalrivik.nuclear.decayapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class activity_lib_choice extends AppCompatActivity {
    private Toolbar toolbar;
    TextView tv = null;
    ListView lv = null;
    Button btn_selectAll = null;
    Button btn_inverseSelect = null;
    Button btn_calcel = null;
    Button btn_accept = null;
    ArrayList<String> listStr = null;
    private List<HashMap<String, Object>> list = null;
    private MyAdapter adapter;
    ArrayList<String> name;
    /**
     * Initial flags from MainActivity, one 0 or 1 per name, handed to MyAdapter along with the
     * rows.
     */
    public ArrayList<Integer> isSelected;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lib_choice);
        toolbar = findViewById(R.id.head_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Both extras must come from the caller; the two lists are read by the same index, one
        // entry per library.
        Bundle bd=getIntent().getExtras();
        name=bd.getStringArrayList("libsName");
        isSelected=bd.getIntegerArrayList("isSelectedofLib");
        tv = findViewById(R.id.tv);
        lv = findViewById(R.id.lv);
        btn_accept=findViewById(R.id.accept);

        // 显示带复选框的数据库列表
        showCheckBoxListView();
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bd=new Bundle();
                ArrayList<Integer> list=new ArrayList<Integer>();
                // Walks positions 0 to size-1 so the result keeps library order; for example true,
                // false, true gives [1,0,1], which MainActivity stores as isSelectedofLib.
                for(int i=0;i<MyAdapter.isSelected.size();i++)
                  {  if (MyAdapter.isSelected.get(i)){list.add(1);}
                  else {list.add(0);}
                  }

                bd.putIntegerArrayList("isSelected",list);
                intent.putExtras(bd);
                // The caller reads only the data.
                setResult(RESULT_OK,intent);
                finish();


            }
        });
    }

    // 用数据库名称构建带复选框的列表
    public void showCheckBoxListView() {
        list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < name.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("item_tv", name.get(i));
            // Each row map's keys match the from array below, pairing the library name and the
            // boolean stored under item_cb with the row's two view ids.
            map.put("item_cb", false);
            list.add(map);
            adapter = new MyAdapter(activity_lib_choice.this, list,
                    R.layout.listviewitem, new String[] { "item_tv","item_cb" },
                    new int[] { R.id.item_tv, R.id.item_cb },isSelected);
            lv.setAdapter(adapter);

            listStr = new ArrayList<String>();// 声明一个ArrayList来存储选中checkbox所对应的item上的内容。

            // 每条item上的checkbox的监听事件，点击事件
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // 实现单击item上checkbox时，选中和不选中的功能
                    ViewHolder vHollder = (ViewHolder) view.getTag();
                    // The holder comes from the clicked row's tag; toggling flips the visible box,
                    // and the put below records the new state at that position for the accept
                    // handler.
                    vHollder.cb.toggle();
                    // 将CheckBox的选中状况记录下来
                    MyAdapter.isSelected.put(position, vHollder.cb.isChecked());
                    // 调整选定条目
                    if (vHollder.cb.isChecked() == true) {
                        listStr.add(name.get(position));
                    } else if (vHollder.cb.isChecked() == false) {
                        listStr.remove(name.get(position));
                    }
                }
            });
        }
    }
}
