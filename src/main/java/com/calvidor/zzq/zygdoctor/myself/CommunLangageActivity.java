/*
 * Shows the saved common phrases from the LitePal database in a list. From there the user can open
 * a phrase for editing, add a new one, or enter a delete mode to tick several and remove them.
 * onCreate builds the title bar, the bottom button and the list, then initData loads the stored
 * phrases into the adapter. The mode is held jointly by isDelete and by the texts on the right
 * title label and the bottom button, which the handlers compare against string resources to pick
 * an action. Ticked rows are kept as list positions in selectDatas, and the adapter reads them
 * when redrawing checkboxes. Adding and editing go through EditCommunLangage via
 * startActivityForResult, and an OK result reloads the list.
 */
package com.calvidor.zzq.zygdoctor.myself;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.adapter.CommonAdapter;
import com.calvidor.zzq.zygdoctor.adapter.ViewHolder;
import com.calvidor.zzq.zygdoctor.db.CommunLangage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 常用语界面
 */
public class CommunLangageActivity extends BaseFragmentNormalActivity {
    private final String TAG = "CommunLangageActivity";
    private ListView list_communlangage;
    private Button btn_add_or_delete_langage;
    /**
     * Request code shared by the add and edit launches; onActivityResult reloads only when this
     * code comes back with RESULT_OK.
     */
    private final int REQUEST_CODE_TO_EDIT = 1000;//跳转到编辑界面

    private List<CommunLangage> mdatas = null;
    private CommonAdapter<CommunLangage> MsgAdapter;

    /**
     * Holds adapter positions, not database ids, of ticked rows; they match rows only until the
     * list changes, so deleteCyy and resetUi clear it.
     */
    private List<Integer> selectDatas = null;//被选中的标志位

    /**
     * Only setDeleteUi and resetUi flip this flag, and their callers run them in alternation, so
     * it is true exactly while delete mode is shown.
     */
    private boolean isDelete = false;//判断是否是删除状态
    private TextView id_main_title;
    private ImageView id_title_left;
    private TextView id_title_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communlangage);
        UMengTag = "CommunLangageActivity";
        initTitle();
        initView();
        initData();
    }

    private void initData() {

        //保存被选中的对象的下标，便于删除操作
        selectDatas = new ArrayList<>();
        mdatas = new ArrayList<>();
        mdatas.clear();
        // Loads every stored phrase; a reload from onActivityResult builds fresh lists and a new
        // adapter, dropping any previous selection.
        mdatas.addAll(DataSupport.findAll(CommunLangage.class));
        MsgAdapter = new CommonAdapter<CommunLangage>(CommunLangageActivity.this, mdatas, R.layout.langageitem) {

            @Override
            public void setView(ViewHolder holder, CommunLangage item, final int position) {
                //序号
                holder.setText(R.id.tv_index, (position + 1) + ".");
                //常用语内容
                holder.setText(R.id.tv_langage, item.getLangageMsg());
                final CheckBox chk_select = (CheckBox) holder.getView(R.id.chk_selects);
                ImageView iv_right = (ImageView) holder.getView(R.id.iv_right);
                // Rows are recycled, so checkbox visibility and checked state are set on every
                // bind from isDelete and selectDatas; otherwise a stale tick could show on another
                // row.
                if (isDelete) {
                    chk_select.setVisibility(View.VISIBLE);
                    iv_right.setVisibility(View.GONE);
                    if (selectDatas.contains(position)) {
                        chk_select.setChecked(true);
                    } else {
                        chk_select.setChecked(false);
                    }
                } else {
                    chk_select.setVisibility(View.GONE);
                    iv_right.setVisibility(View.VISIBLE);
                }

                // A click listener rather than a checked-change listener, so the setChecked calls
                // above do not add or remove positions.
                chk_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chk_select.isChecked()) {
                            //已选中的项不重复添加
                            if (!selectDatas.contains(position)) {
                                //保存选中项的下标
                                selectDatas.add(position);
                                // Ticking the last unticked row by hand switches the label to
                                // remove-all, e.g. with 3 rows, once 3 positions are stored.
                                if (selectDatas.size() == MsgAdapter.getmDatas().size()) {
                                    id_title_right.setText(getResources().getText(R.string.str_removeAll));
                                }
                            }
                        } else {
                            if (!selectDatas.isEmpty()) {
                                //移除已被取消选中的项的下标
                                selectDatas.remove(Integer.valueOf(position));

                                // Any untick breaks a full selection, so the label falls back to
                                // select-all.
                                if (TextUtils.equals(id_title_right.getText().toString(), getResources().getString(R.string.str_removeAll))) {
                                    id_title_right.setText(getResources().getText(R.string.str_selectAll));
                                }
                            }
                        }
                    }
                });
            }
        };
        list_communlangage.setAdapter(MsgAdapter);
        initListViewClick();
    }

    //初始化视图
    private void initView() {
        btn_add_or_delete_langage = (Button) findViewById(R.id.btn_add_or_delete_langage);
        btn_add_or_delete_langage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text marks the mode: add_langage in normal mode and str_delte in
                // delete mode, as set by resetUi and setDeleteUi.
                String btnMsg = btn_add_or_delete_langage.getText().toString().trim();

                if (TextUtils.equals(getResources().getString(R.string.add_langage), btnMsg)) {
                    Intent intent = new Intent(CommunLangageActivity.this, EditCommunLangage.class);
                    startActivityForResult(intent, REQUEST_CODE_TO_EDIT);
                } else if (TextUtils.equals(getResources().getString(R.string.str_delte), btnMsg)) {
                    //执行删除操作
                    deleteCyy();
                    // Refreshes the adapter so deleted rows disappear, and leaves delete mode.
                    resetUi();
                }
            }
        });

        list_communlangage = (ListView) findViewById(R.id.list_communlangage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //编辑成功后重新加载常用语
        if (requestCode == REQUEST_CODE_TO_EDIT && resultCode == RESULT_OK) {
            // Rebuilds from the database so the added or changed phrase shows.
            initData();
        }
    }

    //初始化标题栏
    private void initTitle() {
        View view = findViewById(R.id.in_communlangage_title);
        id_main_title = (TextView) view.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.setting_cyy));

        //标题栏的后退键
        id_title_left = (ImageView) view.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDelete) {
                    //重置界面
                    resetUi();
                } else {
                    //退出界面
                    finish();
                }
            }
        });

        id_title_right = (TextView) view.findViewById(R.id.id_title_right);
        id_title_right.setVisibility(View.VISIBLE);
        id_title_right.setBackgroundResource(R.drawable.shanc);
        id_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In normal mode the right label acts as the delete entry icon; in delete mode it
                // toggles between select-all and remove-all by its current text.
                if (!isDelete) {
                    //设置删除状态下的UI
                    setDeleteUi();
                } else {
                    if (TextUtils.equals(id_title_right.getText().toString(), getResources().getString(R.string.str_selectAll))) {
                        setSelectAll();
                    } else if (TextUtils.equals(id_title_right.getText().toString(), getResources().getString(R.string.str_removeAll))) {
                        setRemoveAll();
                    }
                }
            }
        });
    }

    private void initListViewClick() {
        list_communlangage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CommunLangageActivity.this, EditCommunLangage.class);
                // The phrase goes under the key intentInfo, which EditCommunLangage reads to
                // switch into update mode.
                intent.putExtra("intentInfo", (Serializable) MsgAdapter.getmDatas().get(position));
                startActivityForResult(intent, REQUEST_CODE_TO_EDIT);
            }
        });
    }

    //重置界面
    private void resetUi() {
        //还原标题
        id_main_title.setText(getResources().getText(R.string.setting_cyy));
        id_title_right.setBackgroundResource(R.drawable.shanc);
        id_title_right.setText("");
        //还原操作按钮
        btn_add_or_delete_langage.setText(getResources().getText(R.string.add_langage));
        if (!selectDatas.isEmpty()) {
            selectDatas.clear();
        }
        // Every caller reaches this while isDelete is true, so the flip returns to normal mode.
        isDelete = !isDelete;
        MsgAdapter.notifyDataSetChanged();
    }

    //设置删除的UI
    private void setDeleteUi() {
        // Called only while isDelete is false, so this enters delete mode; notifying the adapter
        // shows the checkboxes on every row.
        isDelete = !isDelete;
        MsgAdapter.notifyDataSetChanged();
        id_main_title.setText(getResources().getText(R.string.setting_cyy_delete));
        id_title_right.setText(getResources().getText(R.string.str_selectAll));
        id_title_right.setBackgroundResource(R.drawable.none_bg);
        btn_add_or_delete_langage.setText(getResources().getText(R.string.str_delte));
    }

    //全选操作
    private void setSelectAll() {
        // Does nothing when all rows are already ticked; otherwise it refills with 0 to n-1, e.g.
        // 4 rows give [0,1,2,3].
        if (selectDatas.size() != MsgAdapter.getmDatas().size()) {
            selectDatas.clear();
            for (int i = 0; i < MsgAdapter.getmDatas().size(); i++) {
                selectDatas.add(i);
            }
            //刷新列表
            MsgAdapter.notifyDataSetChanged();
            //修改右上角文字
            id_title_right.setText(getResources().getText(R.string.str_removeAll));
        }
    }

    //取消选中
    public void setRemoveAll() {
        //重置数据
        selectDatas.clear();
        //刷新列表
        MsgAdapter.notifyDataSetChanged();
        //修改右上角文字
        id_title_right.setText(getResources().getText(R.string.str_selectAll));
    }

    /**
     * 删除选中项
     */
    private void deleteCyy() {
        // Sorting positions from high to low keeps the rest valid: deleting index 4 before 1
        // leaves 1 on the same row, while the reverse order would shift row 4 to index 3.
        downList();
        //遍历要删除的Item
        for (int i = 0; i < selectDatas.size(); i++) {
            //删除数据库中对应的item
            MsgAdapter.getmDatas().get(selectDatas.get(i)).delete();
            //删除List集合中对应的item
            MsgAdapter.getmDatas().remove(selectDatas.get(i).intValue());
        }
        //清空标志位
        selectDatas.clear();
    }

    /**
     * 将选中的下标按降序排列，便于从后往前删除
     */
    private void downList() {

        Integer temp = null;
        // Exchange sort that swaps whenever a later value is larger, e.g. [1,4,2] becomes [4,2,1].
        for (int i = 0; i < selectDatas.size(); i++) {
            for (int j = i + 1; j < selectDatas.size(); j++) {
                if (selectDatas.get(i) < selectDatas.get(j)) {
                    temp = selectDatas.get(i);
                    selectDatas.set(i, selectDatas.get(j));
                    selectDatas.set(j, temp);
                }
            }
        }
    }

}
