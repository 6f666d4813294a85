/*
 * Lists hospitals from the local LitePal table and lets the tester pick one. The screen first
 * shows the rows already stored, then asks HospitalInfoManager to refresh them from the current
 * access server, and reloads the table when the callback arrives. Picking a row writes its id to
 * the settings and closes the screen.
 */
package com.calvidor.zzq.zygdoctor.testchangemod;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.adapter.CommonAdapter;
import com.calvidor.zzq.zygdoctor.adapter.ViewHolder;
import com.calvidor.zzq.zygdoctor.db.HospitalInfo;
import com.calvidor.zzq.zygdoctor.manager.HospitalInfoManager;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试环境的医院选择：从接入服务器取医院列表，选中的医院Id保存为"hospitalid"，下次启动使用
 */
public class HospitalListActivity extends BaseFragmentNormalActivity {
    /**
     * Kept as one list for the life of the activity: showHospitals refills it in place and then
     * notifies the adapter built on it.
     */
    private final List<HospitalInfo> hospitals = new ArrayList<HospitalInfo>();
    private CommonAdapter<HospitalInfo> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mod);
        UMengTag = "HospitalListActivity";
        View titleLayout = findViewById(R.id.in_change_mod_title);
        ((TextView) titleLayout.findViewById(R.id.id_main_title)).setText(R.string.change_mod_title);
        titleLayout.findViewById(R.id.id_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.list_change_mod);
        // Must be created before the first showHospitals call, because that call uses
        // notifyDataSetChanged on it.
        adapter = new CommonAdapter<HospitalInfo>(this, hospitals, R.layout.item_hospital) {
            @Override
            public void setView(ViewHolder holder, HospitalInfo item, int position) {
                holder.setText(R.id.tv_hospital_id, String.valueOf(item.getHospitalId()));
                holder.setText(R.id.tv_hospital_name, item.getHospitalName());
                holder.setText(R.id.tv_hospital_eng_name, item.getEnglishHospitalName());
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same list the adapter shows, so it matches the tapped row
                // as long as the list is changed only through showHospitals.
                HospitalInfo hospital = hospitals.get(position);
                SharedPreferencesUtils.put(getApplicationContext(), "hospitalid", hospital.getHospitalId());
                CommonTools.DisplayToast(HospitalListActivity.this, getString(R.string.login_change_restart), true);
                finish();
            }
        });
        // Shows the stored rows at once, so the list is not empty while the request runs.
        showHospitals();
        new HospitalInfoManager(this).OnInitHospitalInfoList(AccessServerConfig.getInstance(this).getAccessServerAddress(),
                new ImpWebServiceCallBack() {
                    @Override
                    public void callBack(boolean isSuccess, String msg) {
                        // Reloads whatever isSuccess is, and ignores msg.
                        showHospitals();
                    }
                });
    }

    private void showHospitals() {
        hospitals.clear();
        // Reads every HospitalInfo row in the order LitePal returns, with no filtering or sorting.
        hospitals.addAll(DataSupport.findAll(HospitalInfo.class));
        adapter.notifyDataSetChanged();
    }
}
