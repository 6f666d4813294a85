/*
 * Lets the user pick or delete saved common phrases. onCreate builds the title bar, finds the
 * ListView, loads every CommunLangage row into the adapter and wires row clicks; initView must run
 * before initData, because initData uses the ListView. Tapping a row returns its text in the
 * intentInfo extra with RESULT_OK and closes the screen. The right title button toggles delete
 * mode: checkboxes record adapter positions in selectPositon, and a second tap removes those rows
 * from the database and the list. The delete flag and selectPositon are shared between the
 * adapter's bind code and the title button.
 */
package com.easemob.chatuidemo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.BaseFragmentActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.adapter.CommonAdapter;
import com.calvidor.zzq.zygdoctor.adapter.ViewHolder;
import com.calvidor.zzq.zygdoctor.db.CommunLangage;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ChoiceCommunLangageActivity extends BaseFragmentActivity {
    //常用语adapter
    private CommonAdapter<CommunLangage> MsgAdapter;
    //日志标签
    private final String TAG = "ChoiceCommunLangageActivity";
    //头布局
    private TextView id_main_title;
    private ImageView id_title_left;
    private TextView id_title_right;
    //常用语list集合
    private ListView list_communlangage;

    private final int mrequestCode = 1000;
    private List<CommunLangage> mdatas = null;

    //这个集合是第一步选中的，然后通过downList排序，倒叙排列
    private List<Integer> selectPositon;

    /**
     * False while picking phrases; true while checkboxes are shown for deletion.
     */
    private boolean delete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chocie_communlangage);
        initTitle();
        initView();
        initData();
        initListViewClick();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        selectPositon = new ArrayList<>();
        mdatas = new ArrayList<>();
        mdatas.clear();
        mdatas.addAll(DataSupport.findAll(CommunLangage.class));
        MsgAdapter = new CommonAdapter<CommunLangage>(this, mdatas, R.layout.langageitem) {
            @Override
            public void setView(ViewHolder holder, final CommunLangage item, final int position) {
                // Shows a 1-based number, so position 0 displays as "1".
                holder.setText(R.id.tv_index, ""+(position+1));
                holder.setText(R.id.tv_langage,item.getLangageMsg());
                final ImageView iv_right = holder.getView(R.id.iv_right);
                iv_right.setVisibility(View.GONE);
                final CheckBox chk_select = holder.getView(R.id.chk_selects);
                // Rows are recycled, so each bind sets the checkbox from selectPositon instead of
                // trusting the recycled view's state.
                if (delete){
                    if (selectPositon.contains(position)){
                        chk_select.setChecked(true);
                    }else {
                        chk_select.setChecked(false);
                    }
                    chk_select.setVisibility(View.VISIBLE);
                }else {
                    chk_select.setVisibility(View.GONE);
                }
                //记录选择的内容
                chk_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chk_select.isChecked()){
                            selectPositon.add(position);
                        }else {
                            // Integer.valueOf makes this remove the value, not an index. With [5,
                            // 2], unchecking row 2 leaves [5], whereas remove(2) would look for
                            // index 2 and throw.
                            selectPositon.remove(Integer.valueOf(position));
                        }
                    }
                });
            }
        };
        list_communlangage.setAdapter(MsgAdapter);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        list_communlangage = (ListView) findViewById(R.id.lv_choice_communlangage);
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        View view = findViewById(R.id.in_choice_communlangage_title);
        id_main_title = (TextView) view.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.setting_choice_cyy));
        id_title_left = (ImageView) view.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                finish();
            }
        });
        id_title_right = (TextView) view.findViewById(R.id.id_title_right);
        id_title_right.setVisibility(View.VISIBLE);
        id_title_right.setBackgroundResource(R.drawable.shanc);
        id_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper runs before the flag flips. The rows are rebound on a later layout
                // pass, by which time delete already holds its new value.
                if (! delete){
                    selectItemDelete();
                }else {
                    //点击对勾
                    deleteItem();
                }
                delete = ! delete;

            }
        });
    }

    /**
     * ListView的Item点击事件
     */
    private void initListViewClick() {
        list_communlangage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //常用语
                Intent intent = new Intent();
                intent.putExtra("intentInfo",MsgAdapter.getmDatas().get(position).getLangageMsg());
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    /**
     * 删除选中的项目
     */
    private void deleteItem() {
        id_title_right.setText("");
        id_title_right.setBackgroundResource(R.drawable.shanc);
        // Indexes must be removed from highest to lowest. With selections [1, 3], removing 1 first
        // would shift the old item 3 down to index 2.
        downList();
        for (int i = 0;i<selectPositon.size();i++){
            // The row is deleted from the database while get can still reach it, and only then
            // dropped from the list; intValue selects remove(int) by index.
            MsgAdapter.getmDatas().get(selectPositon.get(i)).delete();
            MsgAdapter.getmDatas().remove(selectPositon.get(i).intValue());
        }
        // Emptied so the next delete session starts with nothing selected.
        selectPositon.clear();
        MsgAdapter.notifyDataSetChanged();
    }

    /**
     * 将选中的集合倒序排列
     */
    private void downList() {
        // An in-place exchange sort into descending order. Tracing [0, 4, 2] gives [4, 0, 2] after
        // the first pass and [4, 2, 0] after the second.
        for (int i = 0;i<selectPositon.size();i++){
            for (int j = i+1;j<selectPositon.size();j++){
                if (selectPositon.get(i)<selectPositon.get(j)){
                    Integer temp = selectPositon.get(i);
                    selectPositon.set(i,selectPositon.get(j));
                    selectPositon.set(j,temp);
                }
            }
        }
    }

    /**
     * 选择删除项
     */
    private void selectItemDelete() {
        // Replaces the delete icon with a text label and rebinds the rows so their checkboxes
        // appear.
        id_title_right.setText(getResources().getString(R.string.choice_language_delete_language));
        id_title_right.setBackgroundResource(R.drawable.none_bg);
        MsgAdapter.notifyDataSetChanged();
    }
}
