/*
 * Lists the saved common phrases loaded through LitePal, returns the tapped phrase to the calling
 * activity, and lets the user delete several phrases at once. onCreate runs initSetting,
 * initTitle, initView and initData in that order; initData must follow initView because it sets
 * the adapter on the ListView found there. The right title button toggles the shared delete flag:
 * the first tap shows checkboxes, and the second removes the checked rows from both the database
 * and the list. selectPositon links the checkboxes to the deletion and holds row positions, not
 * objects.
 */
package com.hyphenate.chatuidemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.adapter.CommonAdapter;
import com.calvidor.zzq.zygdoctor.adapter.ViewHolder;
import com.calvidor.zzq.zygdoctor.db.CommunLangage;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ChoiceCommunLangageActivity extends BaseFragmentNormalActivity {
    private final String TAG="ChoiceCommunLangageActivity";
    private ListView list_communlangage;
    private List<CommunLangage> mdatas=null;
    /**
     * Positions of checked rows. Checkbox clicks fill it, and deleteItem sorts it into descending
     * order and then empties it.
     */
    private List<Integer> selectPositon;//待删除的position
    private CommonAdapter<CommunLangage> MsgAdapter;
    /**
     * When true, the list is in selection mode and each row shows its checkbox. Each tap on the
     * right title button flips it.
     */
    private boolean delete=false;
    private ImageView id_title_left;
    private TextView id_title_right;
    private TextView id_main_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chocie_communlangage);
        initSetting();
        initTitle();
        initView();
        initData();
    }

    private void initSetting(){
        // Tags this screen with TAG through the base class's UMengTag field.
        UMengTag=TAG;
    }

    private void initData() {
        selectPositon = new ArrayList<>();
        mdatas = new ArrayList<>();
        mdatas.clear();
        // Loads every stored CommunLangage row; an empty table simply gives an empty list.
        mdatas.addAll(DataSupport.findAll(CommunLangage.class));
        MsgAdapter = new CommonAdapter<CommunLangage>(this, mdatas, R.layout.langageitem) {
            @Override
            public void setView(ViewHolder holder, CommunLangage item, final int position) {
                // Rows are numbered from 1, so position 0 shows "1".
                holder.setText(R.id.tv_index,""+(position+1));
                holder.setText(R.id.tv_langage,item.getLangageMsg());
                final ImageView iv_right=(ImageView)holder.getView(R.id.iv_right);
                iv_right.setVisibility(View.GONE);
                final CheckBox chk_select=(CheckBox)holder.getView(R.id.chk_selects);
                // Views are recycled, so the check state is restored from selectPositon on every
                // bind instead of keeping the state of the row the view showed before.
                if (delete){
                    if (selectPositon.contains(position)){
                        chk_select.setChecked(true);
                    }else{
                        chk_select.setChecked(false);
                    }
                    chk_select.setVisibility(View.VISIBLE);
                }else{
                    chk_select.setVisibility(View.GONE);
                }
                chk_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chk_select.isChecked()){
                            selectPositon.add(position);
                        }else{
                            // The Integer cast makes this remove the matching value, not the
                            // element at index position.
                            selectPositon.remove((Integer) position);
                        }
                    }
                });

            }
        };

        list_communlangage.setAdapter(MsgAdapter);
        initListViewClick();
    }

    private void initView() {
        list_communlangage=(ListView)findViewById(R.id.lv_choice_communlangage);

    }

    private void initTitle() {
        View view=findViewById(R.id.in_choice_communlangage_title);

        id_main_title=(TextView)view.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.setting_choice_cyy));
        id_title_left=(ImageView)view.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        id_title_right=(TextView)view.findViewById(R.id.id_title_right);
        id_title_right.setVisibility(View.VISIBLE);
        id_title_right.setBackgroundResource(R.drawable.shanc);

        id_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read before it is flipped: false enters selection mode, and true
                // deletes the checked rows and leaves selection mode.
                if (delete){
                    deleteItem();
                }else{
                    selectItemDelete();
                }
                delete=!delete;
            }

        });
    }

    private void initListViewClick() {
        list_communlangage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 返回所选常用语
                Intent intent = new Intent();
                // Sends the tapped row's phrase text back under the "intentInfo" key with
                // RESULT_OK, then closes the screen.
                intent.putExtra("intentInfo", MsgAdapter.getmDatas().get(position).getLangageMsg());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void deleteItem(){
        // Restores the icon-only look the button has outside selection mode.
        id_title_right.setText("");
        id_title_right.setBackgroundResource(R.drawable.shanc);
        //从大到小排列
        downList();
        //从后向前，从大到小删除
        for (int i=0;i<selectPositon.size();i++){
            // Each selected record is deleted from the database before its entry is removed from
            // the adapter's list, and intValue picks the remove-by-index overload. Descending
            // order keeps the remaining positions valid. With selections [3, 1] in a list of five,
            // removing index 3 first leaves index 1 on the same item; removing 1 first would shift
            // the old item 3 to index 2.
            MsgAdapter.getmDatas().get(selectPositon.get(i)).delete();
            MsgAdapter.getmDatas().remove(selectPositon.get(i).intValue());
        }
        // Clearing keeps stale positions from being applied to the shortened list on the next
        // deletion.
        selectPositon.clear();
        MsgAdapter.notifyDataSetChanged();
    }

    /**
     * 选择位置从大到小排列正式删除前使用
     */
    private void downList(){
        // Exchange sort into descending order. [1, 4, 2] becomes [4, 1, 2] when index 0 is
        // compared with 1, then [4, 2, 1] when index 1 is compared with 2.
        for (int i=0;i<selectPositon.size();i++){
            for (int j=i+1;j<selectPositon.size();j++){
                if (selectPositon.get(i)<selectPositon.get(j)){
                    Integer temp=selectPositon.get(i);
                    selectPositon.set(i,selectPositon.get(j));
                    selectPositon.set(j,temp);
                }
            }
        }
    }

    private void selectItemDelete(){
        // Swaps the icon for a text label and requests a redraw. The rows are rebound after the
        // click handler has set delete to true, so they show their checkboxes.
        id_title_right.setText(getResources().getString(R.string.choice_language_delete_language));
        id_title_right.setBackgroundResource(R.drawable.none_bg);
        MsgAdapter.notifyDataSetChanged();
    }
}
