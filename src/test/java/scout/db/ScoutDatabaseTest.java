/*
 * Robolectric tests of ScoutDatabase reading back what registration, the API callbacks, the JS
 * bridge and the home screen store. Each test clears the static open helper first, and db() builds
 * a new wrapper per call. Several wrappers within one test therefore share one database, while
 * tests stay isolated. The checks focus on replace-versus-append behaviour, defaults on an empty
 * database, values kept across partial updates, and writes that return quietly when the database
 * cannot open.
 */
package scout.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.quaroro.scout.bean.TCardCpnBean;
import jp.co.quaroro.scout.bean.UserAttributeBean;
import jp.co.quaroro.scout.bean.UserBaseBean;
import jp.co.quaroro.scout.bean.UserConfirmBean;
import jp.co.quaroro.scout.bean.UserInfoBean;

@RunWith(RobolectricTestRunner.class)
public class ScoutDatabaseTest {

    /** The open helper is static: each test starts on its own application's (empty) database. */
    @Before
    public void newHelper() throws Exception {
        // The field is static, hence the null target; clearing it forces the next wrapper to open
        // the current test application's database.
        Field helper = ScoutDatabase.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /**
     * Data persists between calls because every wrapper reaches the same database, not because a
     * wrapper is kept.
     */
    private ScoutDatabase db() {
        return new ScoutDatabase(RuntimeEnvironment.getApplication());
    }

    /** Registration stores the customer and its profile; the next splash finds them without a key. */
    @Test
    public void userSavedAtRegistrationIsReadAtSplash() throws Exception {
        assertTrue(db().saveUserBase("C001", "uuid-1"));
        assertTrue(db().saveUserInfo("C001", "13", "1990-01-02", "1", "2"));
        // updateCtmData sends no birth date: the stored one stays
        assertTrue(db().saveUserInfo("C001", "27", null, "2", "3"));

        UserBaseBean base = db().getUserBaseNoCst();
        assertEquals("C001", base.getCstNo());
        assertEquals("uuid-1", base.getUuid());
        UserInfoBean info = db().getUserInfo(base.getCstNo());
        assertEquals("27", info.getState());
        // The birth date from the first save survives the second save's null.
        assertEquals("1990-01-02", info.getBirth());
        assertEquals("2", info.getSex());
        // The theme is stored from the string "3" and read back as an int.
        assertEquals(3, info.getTheme());
        assertEquals("C001", info.getCstNo());
        // An unknown customer gives null, not an empty bean.
        assertNull(db().getUserInfo("C999"));

        // the access token of the API calls is one row, replaced on each save
        assertTrue(db().saveUserAuth("C001", "tok-1", "2030-01-01"));
        assertTrue(db().saveUserAuth("C001", "tok-2", "2030-02-01"));
        // The token is read without a customer number; tok-2 and its date replaced tok-1.
        assertEquals("tok-2", db().getAuthInfo().getAccessToken());
        assertEquals("2030-02-01", db().getAuthInfo().getExpirationDate());
    }

    @Test
    public void todaysStampCouponCountAndAttributes() throws Exception {
        ScoutDatabase db = db();
        assertNull(db.getStamp("C001"));
        assertTrue(db.saveStamp("C001"));
        assertNotNull(db.getStamp("C001").getStampDate());

        assertNull(db.getTCardCpnByDate("C001"));
        assertTrue(db.saveTCardCpn(3, "C001"));
        // The count is replaced, not added: 3 then 4 reads "4", not "7", and comes back as a
        // string.
        assertTrue(db.saveTCardCpn(4, "C001"));
        TCardCpnBean cpn = db.getTCardCpn("C001");
        assertEquals("4", cpn.getNewCount());
        // The last time is stored as yyyy-MM-dd HH:mm:ss.
        assertTrue(cpn.getLastTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertNotNull(db.getTCardCpnByDate("C001"));
        // Reset keeps the row and sets the count to "0".
        db.resetTCardCpnNewCount("C001");
        assertEquals("0", db.getTCardCpn("C001").getNewCount());

        // as UserAttributeCallback stores the reply: (age5, sei, kenjnm, brtMmm)
        assertNull(db.getUserAttributeByDate("C001"));
        assertTrue(db.saveUserAttribute("C001", 3, "1", "Tokyo", "05"));
        UserAttributeBean attr = db.getUserAttributeByDate("C001");
        assertEquals(3, attr.getAge5());
        assertEquals("1", attr.getSei());
        assertEquals("05", attr.getBrtMmm());
    }

    @Test
    public void messagesCountUnreadUntilRead() {
        ScoutDatabase db = db();
        // With no messages the latest timestamp is an empty string, not null.
        assertEquals("", db.getMaxStoreTs());
        db.insertMessList("11", "20240101000000", "20240201000000");
        db.insertMessList("12", "20240301000000", "20240401000000");
        // Inserting id "12" twice still leaves two unread rows, so a duplicate adds nothing.
        db.insertMessList("12", "20240301000000", "20240401000000");
        // The maximum is taken over the second argument: "20240301000000" beats "20240101000000".
        assertEquals("20240301000000", db.getMaxStoreTs());
        assertEquals(2, db.getMessReadCount());
        db.markMessRead("11");
        assertEquals(1, db.getMessReadCount());
        assertTrue(db.markAllMessRead());
        assertEquals(0, db.getMessReadCount());
    }

    /** What the page stores through the JS bridge, as the screens read it back. */
    @Test
    public void bridgeSettingsAreReadBack() throws Exception {
        ScoutDatabase db = db();
        // Before any save the stamp animation flag reads 1.
        assertEquals(1, db.getStampAnim2("C001"));
        db.saveStampAnim("C001", 0);
        db.saveStampAnimKind("C001", "3");
        assertEquals(0, db.getStampAnim2("C001"));
        assertEquals("3", db.getStampAnimKind2("C001"));

        db.saveMemberType("1");
        assertEquals(1, db.getMemberType());
        db.saveMemberType("0");
        assertEquals(0, db.getMemberType());

        assertTrue(db.saveQcmToken("jwt-1"));
        assertEquals("jwt-1", db.getQcmToken());
        db.resetQcmInfo();
        // Reset leaves the QCM token as an empty string rather than null.
        assertEquals("", db.getQcmToken());

        assertTrue(db.saveToken("enc-user"));
        assertTrue(db.saveToken("enc-user-2"));
        // A second saveToken replaces the first rather than adding a row.
        assertEquals("enc-user-2", db.getUserToken());

        db.saveEncAppId("enc-app");
        assertEquals("enc-app", db.getEncAppId());

        db.saveMemberPoint("2024-01-01", "100", "2024-12-31", "10", "50", "5", "C001");
        // The fifth argument "50" is the value read back as the T point.
        assertEquals("50", db.getMemberPoint("C001").getTPoint());
        db.saveMemberLogin("2024-01-01 10:00:00", "C001");
        assertNotNull(db.getMemberLogin("C001"));
        db.resetMemberLogin("C001");
        db.resetMemberPoint("C001");
        // Both resets delete their rows, so the getters return null.
        assertNull(db.getMemberLogin("C001"));
        assertNull(db.getMemberPoint("C001"));

        // push consent and privacy agreement are kept apart
        db.updateUserConfirmPush("C001", false);
        db.updateUserConfirmAgree("C001");
        UserConfirmBean confirm = db.getUserConfirm("C001");
        assertEquals(1, confirm.getAgree());
        // Recording agreement leaves the push flag at 0, as set just before.
        assertTrue(confirm.toString().contains("push=0"));
    }

    @Test
    public void sanpouBadgeAndInvitation() throws Exception {
        ScoutDatabase db = db();
        assertEquals(0, db.getSanpouStatus());
        db.updateSanpouStatus(1);
        // Updating status alone creates no sanpou row.
        assertNull(db.getSanpouInfo("C001"));
        // (used, badge) as TopActivity and WebActivity store the server's sanpouBadge
        db.saveSanpouInfo(1, 2);
        // Saving (1, 2) marks it used, and the badge 2 becomes the status.
        assertTrue(db.isSanpouUsed());
        assertEquals(2, db.getSanpouStatus());
        db.updateSanpouModal(1);
        db.saveSanpouInfo(0, 1);
        // The modal flag set in between survives the second save, which also clears the used flag.
        assertEquals(1, db.getSanpouInfo("C001").getIsModalProhibited());
        assertFalse(db.isSanpouUsedCheck());

        db.updateSanpouStaff("S01");
        db.updateSanpouStatus(0);
        // Staff and status are set, but the dated lookup finds nothing until a date is stored.
        assertNull(db.getSanpouInfoByDate("C001"));
        db.updateSanpouDate("today");
        assertEquals("S01", db.getSanpouInfoByDate("C001").getStaffId());
        assertEquals(0, db.getSanpouStatus());
    }

    @Test
    public void sanpouWritesGiveUpWhenTheDatabaseCannotOpen() {
        // A directory is made where the database file would go, so it cannot be opened.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("scout.db").mkdirs());
        ScoutDatabase db = db();
        db.saveSanpouInfo(1, 2);
        db.updateSanpouDate("today");
        db.updateSanpouModal(1);
        db.updateSanpouStaff("S01");
        // All four writes returned without throwing, and the database reports not ready.
        assertFalse(db.isDbReady());
    }
}
