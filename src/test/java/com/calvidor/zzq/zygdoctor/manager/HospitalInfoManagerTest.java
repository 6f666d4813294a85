package com.calvidor.zzq.zygdoctor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvidor.zzq.zygdoctor.Waits;
import com.calvidor.zzq.zygdoctor.db.HospitalInfo;
import com.calvidor.zzq.zygdoctor.stub.HospitalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HospitalInfoManagerTest {
    private static HospitalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new HospitalServer().start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void hospitalListFromTheAccessServerReplacesTheStoredOne() {
        final Boolean[] result = new Boolean[1];
        new HospitalInfoManager(RuntimeEnvironment.getApplication()).OnInitHospitalInfoList(server.address(),
                (isSuccess, object) -> result[0] = isSuccess);
        Waits.until(() -> result[0] != null);

        assertTrue(result[0]);
        List<HospitalInfo> stored = DataSupport.findAll(HospitalInfo.class);
        assertEquals(2, stored.size());
        assertEquals("中医问诊验证医院", stored.get(1).getHospitalName());
        assertEquals(51, stored.get(1).getHospitalId());
    }
}
