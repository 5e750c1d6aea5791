/*
 * Tests the card jobs run by AFApplication.card on the ZT terminal classes, with SimCard cards
 * loaded from /cards test resources and a loopback CardCloudServer. setUp writes the pos, cloud,
 * socket, device, reader and printer preferences. It then removes every simulated card and runs
 * AFApplication.initPos, so each test starts with an empty reader and a fresh cloud. The tests
 * read, sell and issue cards and trace the numbers on the card across jobs. They also check the
 * new password written back to SimCard.passwords, the error texts, and the log and socket messages
 * the cloud receives. The last tests call FragmentUtil, the private needChangePwd and EncryUtil
 * directly.
 */
package com.taldalin.hybrid.pos.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;


import com.szzt.sdk.device.DeviceManager;
import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.pos.device.ZTDevice;
import com.taldalin.hybrid.pos.server.CardCloudServer;
import com.taldalin.hybrid.util.CommUtil;
import com.taldalin.hybrid.util.EncryUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/** The card jobs through AFApplication.initPos and CardAgent, on the ZT terminal, simulated cards and the loopback cloud. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
    private CardCloudServer cloud;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        cloud = new CardCloudServer();
        ctx = RuntimeEnvironment.getApplication();
        config("pos", "true", "cloud_url", cloud.url(), "socket_url", cloud.socketUrl(), "cc_base_url", cloud.baseUrl(),
                "device", "com.taldalin.hybrid.pos.device.ZTDevice", "reader", "com.taldalin.hybrid.pos.reader.ZTNativeReader",
                "printer", "com.taldalin.hybrid.pos.printer.LDPrinter");
        // Simulated cards are static, so without this a card from an earlier test would still be
        // in the reader; hasCard expects none at the start.
        SimCard.removeAll();
        AFApplication.initPos(ctx);
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
    }

    private void config(String... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            CommUtil.setSharedPreference(ctx, kv[i], kv[i + 1]);
        }
    }

    /**
     * Loading a card file is what inserts it: hasCard turns true right after, and loading the same
     * file twice gives two cards.
     */
    private static SimCard insert(String name) throws Exception {
        return SimCard.load(new File(CardJobsTest.class.getResource("/cards/" + name).toURI()));
    }

    /**
     * Fails with the whole answer as message when the code differs, and returns the "msg" object,
     * or null when msg is not an object.
     */
    private static JSONObject msg(String answer, int code) throws Exception {
        JSONObject o = new JSONObject(answer);
        assertEquals(answer, code, o.getInt("code"));
        return o.optJSONObject("msg");
    }

    /**
     * Sale parameters: card number kh, quantity ql, ulen 0 and area A1.
     */
    private static JSONObject sale(String kh, int ql) throws Exception {
        return new JSONObject().put("kh", kh).put("ql", ql).put("ulen", 0).put("AREA", "A1");
    }

    @Test
    public void initPosByConfigOnZtTerminal() {
        // Lets anything initPos posted to the main looper run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AFApplication.device instanceof ZTDevice);
        assertEquals(Build.SERIAL, AFApplication.SN);
        assertFalse(AFApplication.device.getIP().isEmpty());
        assertNotNull(ZTDevice.nativeReader);
        assertNotNull(ZTDevice.careader);
        assertTrue(AFApplication.card.getReader() instanceof ZTNativeReader);
        assertEquals(cloud.url(), AFApplication.card.getCloudUrl());
    }

    @Test
    public void ztTerminalWithoutAScannerKeepsItsOtherDevices() throws Exception {
        // Replaces the static device manager by reflection so device type 24 yields no devices
        // while every other type is answered as before.
        Field manager = ZTDevice.class.getDeclaredField("mDeviceManager");
        manager.setAccessible(true);
        manager.set(null, new DeviceManager() {
            @Override
            public com.szzt.sdk.device.Device[] getDeviceByType(int type) {
                return type == 24 ? new com.szzt.sdk.device.Device[0] : super.getDeviceByType(type);
            }
        });
        // Firing the listener's service event by hand makes ZTDevice query its devices again; only
        // mScan may end up null.
        Field listener = ZTDevice.class.getDeclaredField("deviceManagerListener");
        listener.setAccessible(true);
        ((DeviceManager.DeviceManagerListener) listener.get(AFApplication.device)).serviceEventNotify(0);
        assertNull(ZTDevice.mScan);
        assertNotNull(ZTDevice.nativeReader);
        assertNotNull(ZTDevice.mPrinter);
    }

    @Test
    public void reads102And1608Cards() throws Exception {
        insert("card102.json");
        JSONObject m = msg(AFApplication.card.read("A1"), 200);
        assertEquals("2026000000000102", m.getString("CardID"));
        assertEquals(100, m.getInt("Gas"));
        assertEquals(3, m.getInt("Times"));

        // Two cards in the reader are refused as a double card, so the first is removed before the
        // second goes in.
        SimCard.removeAll();
        insert("card1608.json");
        m = msg(AFApplication.card.read("A1"), 200);
        assertEquals("2026000000001608", m.getString("CardID"));
        assertEquals(200, m.getInt("Gas"));
    }

    @Test
    public void readsInA10ModeWithADeviceCode() throws Exception {
        insert("card102.json");
        JSONObject m = msg(AFApplication.card.read("A1", "MDM01"), 200);
        assertEquals("2026000000000102", m.getString("CardID"));
        assertEquals(100, m.getInt("Gas"));
    }

    @Test
    public void saleIsReadBackAndChangesThePassword() throws Exception {
        SimCard card = insert("card102.json");
        // The sale changes passwords[0] in place, so the old value is kept before it.
        String old = card.passwords[0];
        JSONObject m = msg(AFApplication.card.sell(sale("2026000000000102", 20)), 200);
        assertEquals(card.passwords[0], m.getString("Kmm"));
        assertFalse(old.equals(card.passwords[0]));
        // Worked numbers: 100 gas plus a sale of 20 reads back as 120, and the buy count goes from
        // 3 to 4.
        m = msg(AFApplication.card.read("A1"), 200);
        assertEquals(120, m.getInt("Gas"));
        assertEquals(4, m.getInt("Times"));
        // another card's sale is refused by the cloud
        assertEquals("卡云服务出错！", msg(AFApplication.card.sell(sale("2026000000000999", 20)), 500).getString("Err"));
    }

    @Test
    public void sale1608WritesAreaByAreaWithItsPasswords() throws Exception {
        insert("card1608.json");
        msg(AFApplication.card.sell(sale("2026000000001608", 30)), 200);
        JSONObject m = msg(AFApplication.card.read("A1"), 200);
        // 200 gas from the card file plus 30 sold gives 230.
        assertEquals(230, m.getInt("Gas"));
        assertEquals(6, m.getInt("Times"));
    }

    @Test
    public void sale1608WithEmptyLastAreasWritesTheOthers() throws Exception {
        SimCard card = insert("card1608.json");
        // Arrays.copyOf cuts the data to 128 + 6 * 256 = 1664 bytes, so the last areas have no
        // data; the sale must still give 230.
        card.data = Arrays.copyOf(card.data, 128 + 6 * 256);
        msg(AFApplication.card.sell(sale("2026000000001608", 30)), 200);
        assertEquals(230, msg(AFApplication.card.read("A1"), 200).getInt("Gas"));
    }

    @Test
    public void encryptedSale() throws Exception {
        // The cloud encrypts with AES and key "k3y", and the same type and key go to both sell and
        // read; 100 + 5 gives 105.
        cloud.encryType = "AES";
        cloud.encryKey = "k3y";
        insert("card102.json");
        JSONObject encry = new JSONObject().put("encryType", "AES").put("encryKey", "k3y");
        msg(AFApplication.card.sell(sale("2026000000000102", 5), encry), 200);
        assertEquals(105, msg(AFApplication.card.read("A1", encry), 200).getInt("Gas"));
    }

    @Test
    public void cpuCardSaleGoesToTheCardSocket() throws Exception {
        insert("cpu7.json");
        assertFalse(msg(AFApplication.card.sell(sale("2026000000000007", 8)), 200).getString("Kmm").isEmpty());
        // The socket message can come after the answer, so the test waits up to 100 × 50 ms for
        // the first line.
        for (int i = 0; i < 100 && cloud.socketLines.isEmpty(); i++) {
            Thread.sleep(50);
        }
        JSONObject sent = new JSONObject(cloud.socketLines.get(0));
        assertEquals(cloud.socketUrl(), sent.getString("socket_url"));
        // 36 characters is the length of a UUID in its usual hyphenated form.
        assertEquals(36, sent.getString("GUID").length());
    }

    @Test
    public void issuesABlankCard() throws Exception {
        SimCard card = insert("blank4442.json");
        // Issuing a blank card sets a new password other than "FFFFFF", returns it as Kmm, and
        // writes number, 10 gas and buy count 1.
        JSONObject m = msg(AFApplication.card.issue(sale("2026000000000042", 10)), 200);
        assertEquals(card.passwords[0], m.getString("Kmm"));
        assertFalse("FFFFFF".equals(card.passwords[0]));
        m = msg(AFApplication.card.read("A1"), 200);
        assertEquals("2026000000000042", m.getString("CardID"));
        assertEquals(10, m.getInt("Gas"));
        assertEquals(1, m.getInt("Times"));
    }

    @Test
    public void hasCard() throws Exception {
        assertFalse(AFApplication.card.hasCard());
        insert("card102.json");
        assertTrue(AFApplication.card.hasCard());
    }

    @Test
    public void blankCardAndTwoCardsAreRefused() throws Exception {
        // An array holds the count because the anonymous reader may only capture an effectively
        // final local.
        int[] closed = {0};
        AFApplication.card.setReader(new ZTNativeReader() {
            @Override
            public boolean closeDevice(Chip chip) {
                closed[0]++;
                return true;
            }
        });
        insert("blank4442.json");
        // These refusals put the text straight into "msg", not under msg.Err, so the answer is
        // parsed here without the msg helper.
        assertEquals("空白卡！", new JSONObject(AFApplication.card.read("A1")).getString("msg"));
        SimCard.removeAll();
        insert("card102.json");
        insert("card102.json");
        assertEquals(CardAgent.errorMap.get(CardAgent.ERROR_DOUBLE_CARD), new JSONObject(AFApplication.card.read("A1")).getString("msg"));
        assertEquals(CardAgent.errorMap.get(CardAgent.ERROR_DOUBLE_CARD), msg(AFApplication.card.sell(sale("1", 1)), 500).getString("Err"));
        // Three refused jobs (blank read, double-card read, double-card sale) give three
        // closeDevice calls.
        assertEquals(3, closed[0]);
    }

    @Test
    public void changAnCpuCardWithGasLeftIsRefused() throws Exception {
        AFApplication.card.setReader(new CTChangAnReader());
        insert("cpu9.json");
        // A ChangAn CPU sale takes money, cs, card number, klx, prmt_server and card_params; cpu9
        // still holds gas, so the sale is refused with 500.
        JSONObject params = new JSONObject().put("money", "30").put("cs", "2").put("kh", "2026000000000009")
                .put("klx", "1").put("prmt_server", "").put("card_params", "");
        assertEquals("卡上有剩余气量！", msg(AFApplication.card.sell(params), 500).getString("Err"));
    }

    @Test
    public void logReachesTheCloud() throws Exception {
        insert("card102.json");
        AFApplication.card.read("A1");
        // The log is sent after the read returns; the test waits up to 5 s, then expects exactly
        // one entry naming the serial.
        for (int i = 0; i < 100 && cloud.logs.isEmpty(); i++) {
            Thread.sleep(50);
        }
        List<String> logs = cloud.logs;
        assertEquals(1, logs.size());
        assertTrue(logs.get(0), logs.get(0).contains("SN-" + Build.SERIAL + " Read finish"));
    }

    @Test
    public void findFragmentGivesTheChangedByteRuns() {
        // Byte by byte, 00 11 22 33 44 55 66 77 against 00 AA 22 33 FF 55 66 77 differ at offsets
        // 1 and 4. Each fragment holds the first string's bytes there ("11", "44").
        List<Fragment> f = FragmentUtil.FindFragment("0011223344556677", "00151A4ECB4E3519");
        assertEquals(2, f.size());
        assertEquals(1, f.get(0).offset);
        assertEquals(1, f.get(0).length);
        assertEquals("11", f.get(0).hexString);
        assertEquals(4, f.get(1).offset);
        assertEquals("44", f.get(1).hexString);
        // Comparison ignores case, and the byte at offset 2 that the second string lacks counts as
        // changed, giving "CC".
        f = FragmentUtil.FindFragment("AABBCC", "aabb");
        assertEquals(1, f.size());
        assertEquals("CC", f.get(0).hexString);
    }

    @Test
    public void passwordChangeRules() throws Exception {
        // Each case gives chipName, newSecret, secret and the expected result. Type 1 needs six
        // characters, type 0 four, and "000000", "0000", "nn", an unchanged secret and type 6 are
        // all refused.
        Method need = CardAgent.class.getDeclaredMethod("needChangePwd", Chip.class);
        need.setAccessible(true);
        Object[][] cases = {{1, "A1B2C3", "FFFFFF", true}, {1, "A1B2C", "FFFFFF", false}, {1, "000000", "FFFFFF", false},
                {0, "A1B2", "F0F0", true}, {0, "F0F0", "F0F0", false}, {0, "0000", "F0F0", false}, {0, "nn", "F0F0", false},
                {6, "A1B2C3", "FFFFFF", false}};
        for (Object[] c : cases) {
            Chip chip = new Chip();
            chip.chipName = (Integer) c[0];
            chip.newSecret = (String) c[1];
            chip.secret = (String) c[2];
            assertEquals(c[0] + " " + c[1], c[3], need.invoke(AFApplication.card, chip));
        }
    }

    @Test
    public void encryUtilRoundTrip() {
        // Each of AES, DES and DESede must hide the Chinese character and decrypt back to the same
        // text; an empty type returns the text unchanged.
        for (String type : new String[] {"AES", "DES", "DESede"}) {
            String c = EncryUtil.encry("{\"a\":\"卡\"}", type, "key");
            assertFalse(c.contains("卡"));
            assertEquals("{\"a\":\"卡\"}", EncryUtil.decry(c, type, "key"));
        }
        assertEquals("x", EncryUtil.encry("x", "", "key"));
    }
}
