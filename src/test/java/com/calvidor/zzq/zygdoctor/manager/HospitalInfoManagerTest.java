/*
 * Checks that initialising the hospital list from the stub server's address stores the returned
 * list in the local LitePal database. The callback's success flag is caught in a one-slot array,
 * so the test can wait for the asynchronous answer before it reads the stored rows.
 */
package com.calvidor.zzq.zygdoctor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvidor.zzq.zygdoctor.ServersTest;
import com.calvidor.zzq.zygdoctor.Stage;
import com.calvidor.zzq.zygdoctor.Waits;
import com.calvidor.zzq.zygdoctor.db.HospitalInfo;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class HospitalInfoManagerTest extends ServersTest {
    @Test
    public void hospitalListFromTheAccessServerReplacesTheStoredOne() {
        // Stays null until the callback runs, which is what the wait below polls for.
        final Boolean[] result = new Boolean[1];
        new HospitalInfoManager(RuntimeEnvironment.getApplication()).OnInitHospitalInfoList(Stage.hospital.address(),
                (isSuccess, object) -> result[0] = isSuccess);
        Waits.until(() -> result[0] != null);

        assertTrue(result[0]);
        List<HospitalInfo> stored = DataSupport.findAll(HospitalInfo.class);
        assertEquals(2, stored.size());
        // Index 1 is the second stored row, so the stub's list is expected to be kept in order.
        assertEquals("中医问诊验证医院", stored.get(1).getHospitalName());
        assertEquals(51, stored.get(1).getHospitalId());
    }
}
