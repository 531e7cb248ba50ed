/*
 * Tests how DPTool parses a server-list JSON reply and how it formats times and traffic amounts.
 * The shared app and its preferences come from AppTestBase.
 */
package de.lantario.greenvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lantario.greenvpn.shuhang.DPServerEntity;
import de.lantario.greenvpn.shuhang.DPTool;

import org.junit.Test;

public class DPToolTest extends AppTestBase {
    @Test
    public void serverListPutsTheRandomRegionFirstAndMarksEachCountrysFirstServer() throws Exception {
        // This is set beforehand, so the last assertion shows that parsing the list clears it.
        DPTool.HasSetPingTime = true;
        DPTool.dealServerString("{\"error_code\":0,\"password\":\"pw\",\"method\":\"m\",\"need_phone\":1,\"servers\":["
                + "{\"id\":7,\"ip\":\"a\",\"country\":\"X\",\"city\":\"x1\",\"icon\":\"us\"},"
                + "{\"id\":8,\"ip\":\"b\",\"country\":\"X\",\"city\":\"x2\",\"icon\":\"us\"},"
                + "{\"id\":9,\"ip\":\"c\",\"country\":\"Y\",\"city\":\"y1\",\"icon\":\"gb\"}]}", app);
        // The reply lists three servers but yields four entries, because an extra random entry
        // comes first at index 0.
        assertEquals(4, DPTool.Servers.size());
        DPServerEntity random = DPTool.Servers.get(0);
        boolean copiesOne = false;
        for (int i = 1; i < 4; i++) {
            DPServerEntity s = DPTool.Servers.get(i);
            // The random entry must match one listed server by id, ip and city.
            copiesOne |= s.getId() == random.getId() && s.getIp().equals(random.getIp()) && s.getCity().equals(random.getCity());
        }
        assertTrue(copiesOne);
        // Servers 7 and 8 share country X, so only 7 (index 1) is marked first, and 9 (index 3)
        // opens country Y.
        assertTrue(DPTool.Servers.get(1).isFirst());
        assertFalse(DPTool.Servers.get(2).isFirst());
        assertTrue(DPTool.Servers.get(3).isFirst());
        assertEquals("pw", prefs().getString("password", ""));
        assertEquals(1, prefs().getInt("need_phone", 0));
        // The reply carries no free_connect field, so nothing is expected to be stored for it.
        assertFalse(prefs().contains("free_connect"));
        assertFalse(DPTool.HasSetPingTime);
    }

    @Test
    public void reportFormats() {
        assertEquals("01:02:05", DPTool.getFormatTimeString(3725));
        // The input counts KB, as 1023 stays in KB: 1536 / 1024 gives 1.50MB, and 2*1024*1024 KB
        // gives 2.00GB.
        assertEquals("1023KB", DPTool.getFormatFlowString(1023));
        assertEquals("1.50MB", DPTool.getFormatFlowString(1536));
        assertEquals("2.00GB", DPTool.getFormatFlowString(2L * 1024 * 1024));
    }
}
