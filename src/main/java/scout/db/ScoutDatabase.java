/*
 * Reads and writes a device-local database of per-user records: card coupon counts, points, user
 * attributes, auth and push tokens, confirmation flags, the sanpou_info row, messages, stamps and
 * member point and login data. One static helper is shared by all instances and guarded by one
 * static lock; the constructor creates or replaces the helper when the configured schema version
 * changes. Apart from the constructor and isDbReady, each public method takes that lock and checks
 * the helper with ensureOpen or isReady, releasing it when the check fails. It then runs SQL
 * looked up by resource id and closes its cursor and calls release in a finally block. Most save
 * methods select first and then update or insert, keyed by adid or memberId. Readers fall back to
 * null, an empty string, 0 or 1 when the database is unavailable or no row matches.
 */
package scout.db;

import app.support.EnumCodes;

import dbcore.BaseDatabase;
import dbcore.DatabaseOpenHelper;

import util.CursorMapper;
import util.Logger;
import util.StringUtils;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import java.lang.reflect.InvocationTargetException;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.AuthInfoBean;
import jp.co.quaroro.scout.bean.MemberLoginBean;
import jp.co.quaroro.scout.bean.MemberPointBean;
import jp.co.quaroro.scout.bean.SanpouInfoBean;
import jp.co.quaroro.scout.bean.StampAnimBean;
import jp.co.quaroro.scout.bean.StampAnimKindBean;
import jp.co.quaroro.scout.bean.StampBean;
import jp.co.quaroro.scout.bean.TCardCpnBean;
import jp.co.quaroro.scout.bean.TPointBean;
import jp.co.quaroro.scout.bean.UserAttributeBean;
import jp.co.quaroro.scout.bean.UserBaseBean;
import jp.co.quaroro.scout.bean.UserConfirmBean;
import jp.co.quaroro.scout.bean.UserInfoBean;

/**
 * Database for SCOUT.
 */
public final class ScoutDatabase extends BaseDatabase {

    /**
     * Static, so every ScoutDatabase instance works through the same helper. Only the constructor
     * assigns a new helper and only releaseDbHelper sets it back to null, and both do so while
     * holding LOCK_SCOUT. isDbReady is the one reader that does not take the lock.
     */
    private static DatabaseOpenHelper dbHelper;
    /**
     * A single class-wide monitor that serializes every database method across all instances and
     * threads. Holding it across the select and the following update or insert stops two savers of
     * the same key from both seeing "no row" and both inserting.
     */
    private static final Object LOCK_SCOUT = new Object();

    /**
     * CONSTRUCTOR.
     * @param context
     */
    public ScoutDatabase(Context context) {
        // The superclass constructor has to run first by language rule; the helper setup below
        // depends only on the context.
        super(context);
        // Locking here stops two constructors on different threads from both seeing a missing or
        // outdated helper and replacing it twice. It also keeps the swap from happening while
        // another method is using the helper.
        synchronized(LOCK_SCOUT) {
            // The expected schema version comes from an integer resource and is read again on
            // every construction, so a changed resource value takes effect the next time an
            // instance is created.
            int dbVer = context.getResources().getInteger(R.integer.scout_db_version);
            // A helper is reused only when it exists and reports the same version. For example, if
            // the current helper was built for version 3 and the resource now says 4,
            // matchesVersion returns false and a new helper built for 4 takes its place. A null
            // helper, such as one cleared by releaseDbHelper, is always recreated here.
            if(dbHelper == null || !dbHelper.matchesVersion(dbVer)) {
                dbHelper = new DatabaseOpenHelper(context, dbVer);
            }
        }
    }

    /**
     * Release the database helper if the database is not open.
     */
    private void releaseDbHelper() {
        // Callers must already hold LOCK_SCOUT; every call site in this class is inside such a
        // block. The helper is released and dropped only when it reports not open. Once it is
        // null, isDbReady returns false until the next ScoutDatabase is constructed, because only
        // the constructor sets a new helper.
        if(dbHelper != null && !dbHelper.isOpen()) {
            release(dbHelper);
            dbHelper = null;
        }
    }

    /**
     * Returns true if database is open.
     * @return
     */
    public boolean isDbReady() {
        // The static field is read once into a local, so the null check and the isOpen call see
        // the same helper even if another thread clears the field between them without taking the
        // lock.
        DatabaseOpenHelper helper = dbHelper;
        if(helper == null) return false;
        return helper.isOpen();
    }

    /**
     * Save t_card_cpn entity.
     *
     * @param newCnt
     * @param adid
     * @return true if succeeded
     */
    public boolean saveTCardCpn(int newCnt, String adid) {
        // An empty adid is rejected before the lock is taken, so the call fails fast and leaves
        // the database untouched.
        if(StringUtils.isEmpty(adid)) return false;
        synchronized(LOCK_SCOUT) {
            // If the database cannot be opened, the helper may be dropped and the save reports
            // failure without running any SQL.
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }

            Cursor cursor = null;
            boolean res = false;
            try {
                // The select only decides between update and insert; only whether a first row
                // exists is used, not its contents.
                cursor = query(getSql(R.string.sql_t_card_cpn_select), adid);
                if(cursor.moveToFirst()) {
                    // The update path counts as success once execute returns, with no check of how
                    // many rows changed.
                    execute(getSql(R.string.sql_t_card_cpn_update), newCnt, adid);
                    res = true;
                }
                else {
                    // The insert counts as success only when insert returns a value greater than
                    // zero; zero or a negative result gives false.
                    res = insert(getSql(R.string.sql_t_card_cpn_insert), adid, newCnt) > 0;
                }
            }
            finally {
                // This cleanup runs on every path out of the try, including thrown exceptions. The
                // cursor is closed first and then the helper is released.
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return res;
        }
    }

    /**
     * Reset new_cnt to 0 of t_card_cpn table.
     * @param adid
     * @return
     */
    public boolean resetTCardCpnNewCount(String adid) {
        // As in the save methods, an empty adid returns false before the lock is taken.
        if(StringUtils.isEmpty(adid)) return false;
        synchronized (LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            Cursor cursor = null;
            try {
                // The reset statement runs only when a row for adid already exists. With no row
                // there is nothing to reset, and the method still returns true.
                cursor = query(getSql(R.string.sql_t_card_cpn_select), adid);
                if(cursor.moveToFirst()) {
                    execute(getSql(R.string.sql_t_card_cpn_new_count_reset), adid);
                }
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            // True here means the database opened and no exception escaped. It does not mean that
            // a row was changed.
            return true;
        }
    }

    /**
     * Returns t_card_cpn entity.
     * @param adid
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public TCardCpnBean getTCardCpn(String adid) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Null comes back in three cases: an empty adid, a database that fails the isReady check,
        // or no matching row. Callers cannot tell these cases apart from the result.
        if(StringUtils.isEmpty(adid)) return null;
        synchronized(LOCK_SCOUT) {
            if(!isReady(dbHelper)) {
                releaseDbHelper();
                return null;
            }
            TCardCpnBean result = null;
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_t_card_cpn_select), adid);
                if(cursor.moveToFirst()) {
                    // CursorMapper fills a new TCardCpnBean from the cursor's current row. Only
                    // the first row is mapped, even if the query returns more.
                    result = CursorMapper.map(cursor, TCardCpnBean.class);
                }
            }
            catch (Exception ex) {
                // Any failure from the query or the mapping is logged and then rethrown unchanged,
                // so callers still see the original exception. The finally block below still
                // closes the cursor and releases the helper.
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Returns t_card_cpn entity of spcfd date.
     * @param date
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public TCardCpnBean getTCardCpnByDate(String date) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Only an empty date short-circuits to null; a date that is not empty is bound to the
        // query as given.
        if(StringUtils.isEmpty(date)) return null;
        synchronized(LOCK_SCOUT) {
            if(!isReady(dbHelper)) {
                releaseDbHelper();
                return null;
            }
            TCardCpnBean result = null;
            Cursor cursor = null;
            try {
                // Today's date is built from StringUtils.now() with the pattern yyyy-MM-dd: a
                // four-digit year, then a two-digit month and a two-digit day, separated by
                // dashes.
                String inputDate = DateFormat.format("yyyy-MM-dd", StringUtils.now()).toString();
                // Two values are bound in this order: the caller's date first, then today's
                // formatted date. The placeholders in the SQL resource must follow the same order.
                cursor = query(getSql(R.string.sql_t_card_select_where_date), date, inputDate);
                if(cursor.moveToFirst()) {
                    result = CursorMapper.map(cursor, TCardCpnBean.class);
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Save t_point entity.
     *
     * @param lastUpdDate
     * @param totalPoint
     * @param lastPoint
     * @param adid
     * @return true if succeeded
     */
    public boolean saveTPoint(String lastUpdDate, String totalPoint, String lastPoint, String adid) {
        // An empty adid is rejected before the lock is taken; the three value strings are bound as
        // given, including null or empty values.
        if(StringUtils.isEmpty(adid)) return false;
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }

            Cursor cursor = null;
            boolean res = false;
            try {
                // The existing-row check uses the same select as getTPoint, so a row that one
                // method finds is the row the other reads.
                cursor = query(getSql(R.string.sql_t_point_select), adid);
                if(cursor.moveToFirst()) {
                    // The update binds adid last, as the key after the three values. The insert
                    // below binds it first, so the two SQL resources expect different argument
                    // orders.
                    execute(getSql(R.string.sql_t_point_update), lastUpdDate, totalPoint, lastPoint, adid);
                    res = true;
                }
                else {
                    // The insert counts as success only when insert returns a positive value.
                    res = insert(getSql(R.string.sql_t_point_insert), adid, lastUpdDate, totalPoint, lastPoint) > 0;
                }
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return res;
        }
    }

    /**
     * Returns t_point entity.
     * @param adid
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public TPointBean getTPoint(String adid) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        if(StringUtils.isEmpty(adid)) return null;
        synchronized(LOCK_SCOUT) {
            if(!isReady(dbHelper)) {
                releaseDbHelper();
                return null;
            }
            TPointBean result = null;
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_t_point_select), adid);
                if(cursor.moveToFirst()) {
                    result = CursorMapper.map(cursor, TPointBean.class);
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Save user_attribute entity.
     * @param adid
     * @param ageRange5
     * @param birthYear
     * @param kenName
     * @param sex
     * @return
     */
    public boolean saveUserAttribute(String adid, int ageRange5, String birthYear, String kenName, String sex) {
        // ageRange5 is an int and is bound as a number, while the other attributes are bound as
        // strings.
        if(StringUtils.isEmpty(adid)) return false;
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }

            Cursor cursor = null;
            boolean res = false;
            try {
                cursor = query(getSql(R.string.sql_user_attribute_select), adid);
                if(cursor.moveToFirst()) {
                    // The update binds the four attribute values first and adid last, matching the
                    // select above, which is keyed by adid.
                    execute(getSql(R.string.sql_user_attribute_update), ageRange5, birthYear, kenName, sex, adid);
                    res = true;
                }
                else if(insert(getSql(R.string.sql_user_attribute_insert),
                        adid, ageRange5, birthYear, kenName, sex) >= 0) {
                    res = true;
                }
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return res;
        }
    }

    /**
     * Returns user_attibute entity.
     * @param adid
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public UserAttributeBean getUserAttribute(String adid) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // This reader has no empty-adid check before the lock, so a null or empty adid is passed
        // straight to the select. It also checks the database with ensureOpen rather than isReady.
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return null;
            }
            UserAttributeBean result = null;
            Cursor cursor = null;
            try {
                // The same select drives saveUserAttribute's update-or-insert choice, so a saved
                // row is the one returned here.
                cursor = query(getSql(R.string.sql_user_attribute_select), adid);
                if(cursor.moveToFirst()) {
                    result = CursorMapper.map(cursor, UserAttributeBean.class);
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Returns user_attibute entity by today's date.
     * @param date
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public UserAttributeBean getUserAttributeByDate(String date) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Only an empty date short-circuits to null; any other value is bound as the first query
        // argument.
        if(StringUtils.isEmpty(date)) return null;
        synchronized(LOCK_SCOUT) {
            if(!isReady(dbHelper)) {
                releaseDbHelper();
                return null;
            }
            UserAttributeBean result = null;
            Cursor cursor = null;
            try {
                // The second bound value is today's date in yyyy-MM-dd form, taken from
                // StringUtils.now(), the same way the other date-based readers build it.
                String inputDate = DateFormat.format("yyyy-MM-dd", StringUtils.now()).toString();
                cursor = query(getSql(R.string.sql_user_attribute_select_where_date), date, inputDate);
                if(cursor.moveToFirst()) {
                    result = CursorMapper.map(cursor, UserAttributeBean.class);
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Returns user token.
     * @return
     */
    public String getUserToken() {
        // Starts as an empty string, so the method returns "" rather than null when no token row
        // exists.
        String token = "";
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return "";
            }
            Cursor cursor = null;
            try {
                // The token select takes no arguments, and only its first row is used.
                cursor = query(getSql(R.string.sql_token_select));
                if(cursor.moveToFirst()) {
                    // A NULL user_token column also maps to "". The return inside the try still
                    // runs the finally block, so the cursor is closed and the helper released.
                    if (cursor.isNull(cursor.getColumnIndexOrThrow("user_token"))) {
                        return "";
                    }
                    token = cursor.getString(cursor.getColumnIndexOrThrow("user_token"));
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                // The rethrow compiles without a throws clause because nothing in the try can
                // throw a checked exception. Only unchecked exceptions, such as the column-lookup
                // failure from getColumnIndexOrThrow, reach the caller.
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
        }
        return token;
    }

    /**
     * Register user token.
     * @param token
     * @return
     */
    public boolean saveToken(String token) {
        // The token is not checked for empty or null before being bound.
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            long res = 0;
            try {
                // The token-update SQL resource is run through insert, and its return value
                // decides the result: only a positive value counts as saved.
                res = insert(getSql(R.string.sql_token_update), token);
            }
            finally {
                release(dbHelper);
            }
            return res > 0;
        }
    }

    /**
     * Delete user token.
     * @return
     */
    public boolean deleteToken() {
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            try {
                // The delete statement takes no arguments. Once execute returns, the method
                // reports true whatever the number of rows removed.
                execute(getSql(R.string.sql_token_delete));
            }
            finally {
                release(dbHelper);
            }
            return true;
        }
    }

    /**
     * Reset qcminfo table
     * @return
     */
    public boolean resetQcmInfo() {
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            try {
                // Reports true once the reset statement runs; an exception from execute propagates
                // to the caller after the helper is released.
                execute(getSql(R.string.sql_qcminfo_reset));
            }
            finally {
                release(dbHelper);
            }
            return true;
        }
    }

    /**
     * Register qcm token.
     * @param token
     * @return
     */
    public boolean saveQcmToken(String token) {
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            long res = 0;
            try {
                // The reset statement runs before the insert, within the same lock and try, so no
                // other method of this class can read or write the QCM table between the two
                // steps. If the reset throws, the insert is skipped and the exception propagates.
                execute(getSql(R.string.sql_qcminfo_reset));
                res = insert(getSql(R.string.sql_qcminfo_insert), token);
            }
            finally {
                release(dbHelper);
            }
            // The result depends only on the insert; a successful reset followed by an insert that
            // returns zero or less gives false.
            return res > 0;
        }
    }

    /**
     * Returns qcm token.
     * @return
     */
    public String getQcmToken() {
        String token = "";
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return "";
            }
            Cursor cursor = null;
            try {
                // No arguments are bound; only the first row of the QCM select is read.
                cursor = query(getSql(R.string.sql_qcminfo_select));
                if(cursor.moveToFirst()) {
                    // A NULL qcm_token column returns "" from inside the try, so the debug line is
                    // skipped and the finally block still cleans up.
                    if (cursor.isNull(cursor.getColumnIndexOrThrow("qcm_token"))) {
                        return "";
                    }
                    token = cursor.getString(cursor.getColumnIndexOrThrow("qcm_token"));
                    // The retrieved token is written to the debug log on each successful read.
                    Logger.debug("getQCMToken:" + token, null);
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
        }
        return token;
    }

    /**
     * Returns user_base entity of the no_cst query.
     * @return
     */
    public UserBaseBean getUserBaseNoCst() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Unlike getUserBase, this variant takes no key and binds no arguments; it maps the first
        // row of its select, or returns null when there is none.
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return null;
            }
            UserBaseBean result = null;
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_user_base_select_no_cst));
                if(cursor.moveToFirst()) {
                    result = CursorMapper.map(cursor, UserBaseBean.class);
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Returns user_base entity.
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public UserBaseBean getUserBase(String adid) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // There is no empty check on adid, so null or empty values are bound as given.
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return null;
            }
            UserBaseBean result = null;
            Cursor cursor = null;
            try {
                // This select is the same one saveUserBase uses to decide between update and
                // insert, so both agree on which row belongs to an adid.
                cursor = query(getSql(R.string.sql_user_base_select), adid);
                if(cursor.moveToFirst()) {
                    result = CursorMapper.map(cursor, UserBaseBean.class);
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Save user_base entity.
     * @param adid
     * @param cardNum
     * @return
     */
    public boolean saveUserBase(String adid, String cardNum) {
        if(StringUtils.isEmpty(adid)) return false;
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }

            Cursor cursor = null;
            boolean res = false;
            // Both locals are filled only on the update path; the insert path below binds cardNum
            // and a null dev_tkn directly.
            String insertCardNum = null;
            String insertDevTkn = null;
            try {
                cursor = query(getSql(R.string.sql_user_base_select), adid);
                if(cursor.moveToFirst()) {
                    // An empty cardNum keeps the stored uuid column. For example, if the row holds
                    // uuid X and cardNum is empty, the update writes X back, while a non-empty
                    // cardNum such as Y replaces it.
                    if(StringUtils.isEmpty(cardNum)) {
                        insertCardNum = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
                    } else {
                        insertCardNum = cardNum;
                    }
                    // no new dev_tkn is passed, so the stored one is kept
                    insertDevTkn = cursor.getString(cursor.getColumnIndexOrThrow("dev_tkn"));

                    // The update binds the card number, the dev token and then adid as the key, in
                    // that order.
                    execute(getSql(R.string.sql_user_base_update), insertCardNum, insertDevTkn, adid);
                    res = true;
                }
                else if(insert(getSql(R.string.sql_user_base_insert),
                        adid, cardNum, null) >= 0) {
                    res = true;
                }
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return res;
        }
    }

    /**
     * Save user info to DB.
     * @param adid
     * @param prefettre
     * @param birthday
     * @param sex
     * @param theme
     * @return
     */
    public boolean saveUserInfo(String adid, String prefettre, String birthday, String sex, String theme) {
        // An empty adid is rejected before the lock; the four value parameters may each be empty.
        if(StringUtils.isEmpty(adid)) return false;
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }

            Cursor cursor = null;
            boolean res = false;
            String insertPrefectureId = null;
            String insertBirthDate = null;
            String insertSexId = null;
            String insertThemaId = null;
            try {
                cursor = query(getSql(R.string.sql_user_info_select), adid);
                if(cursor.moveToFirst()) {
                    // Each of the four values falls back to its stored column when the argument is
                    // empty, so callers can change one field without resending the others. For
                    // example, prefettre "13" with the other three empty updates only state and
                    // rewrites birth, sex and theme with their current values.
                    insertPrefectureId = StringUtils.isEmpty(prefettre) ? cursor.getString(cursor.getColumnIndexOrThrow("state")) : prefettre;
                    insertBirthDate = StringUtils.isEmpty(birthday) ? cursor.getString(cursor.getColumnIndexOrThrow("birth")) : birthday;
                    insertSexId = StringUtils.isEmpty(sex) ? cursor.getString(cursor.getColumnIndexOrThrow("sex")) : sex;
                    insertThemaId = StringUtils.isEmpty(theme) ? cursor.getString(cursor.getColumnIndexOrThrow("theme")) : theme;

                    // The update binds state, birth, sex and theme in that order, with adid last
                    // as the key.
                    execute(getSql(R.string.sql_user_info_update), insertPrefectureId, insertBirthDate, insertSexId, insertThemaId, adid);
                    res = true;
                }
                else if(insert(getSql(R.string.sql_user_info_insert),
                        adid, prefettre, birthday, sex, theme) >= 0) {
                    res = true;
                }
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return res;
        }
    }

    /**
     * Returns user_info entity.
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public UserInfoBean getUserInfo(String adid) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // An empty adid returns null before the lock; this reader checks the database with
        // ensureOpen.
        if(StringUtils.isEmpty(adid)) return null;
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return null;
            }

            UserInfoBean result = null;
            Cursor cursor = null;
            try {
                // This is the same select saveUserInfo uses for its merge, so a saved row is
                // visible here.
                cursor = query(getSql(R.string.sql_user_info_select), adid);
                if(cursor.moveToFirst()) {
                    result = CursorMapper.map(cursor, UserInfoBean.class);
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Returns auth_info entity.
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public AuthInfoBean getAuthInfo() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // auth_info is read without a key: the first row of the select is mapped, and null is
        // returned when the table has no row.
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return null;
            }
            AuthInfoBean result = null;
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_user_auth_select));
                if(cursor.moveToFirst()) {
                    result = CursorMapper.map(cursor, AuthInfoBean.class);
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Register authentication token.
     * @param token
     * @param expDate
     * @param refToken
     * @return
     */
    public boolean saveUserAuth(String token, String expDate, String refToken) {
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            boolean res = false;
            Cursor cursor = null;
            try {
                // The select takes no key, so any existing row leads to the update below; at most
                // the first row matters.
                cursor  = query(getSql(R.string.sql_user_auth_select));
                if(cursor.moveToFirst()) {
                    // The update binds expDate and refToken first and token last. The insert below
                    // binds token first, so the two SQL resources expect different argument
                    // orders.
                    execute(getSql(R.string.sql_user_auth_update), expDate, refToken, token);
                    res = true;
                }
                else if(insert(getSql(R.string.sql_user_auth_insert), token, expDate, refToken) >= 0) {
                    res = true;
                }
                // Returning from inside the try still runs the finally block, so the cursor is
                // closed and the helper released before the caller sees the result.
                return res;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
        }
    }

    /**
     * Returns user_confirm entity.
     * @return
     */
    public UserConfirmBean getUserConfirm(String adid) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // An empty adid returns null before the lock is taken.
        if(StringUtils.isEmpty(adid)) return null;
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return null;
            }
            UserConfirmBean result = null;
            Cursor cursor = null;
            try {
                // The same select feeds updateUserConfirmPush and updateUserConfirmAgree, which
                // read the current agree and push columns from its first row.
                cursor  = query(getSql(R.string.sql_user_confirm_select), adid);
                if(cursor.moveToFirst()) {
                    result = CursorMapper.map(cursor, UserConfirmBean.class);
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Register push notification confirmation.
     * @param adid
     * @param isPush
     * @return
     */
    public boolean updateUserConfirmPush(String adid, boolean isPush) {
        if(StringUtils.isEmpty(adid)) return false;
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }

            Cursor cursor = null;
            // Defaults for the case with no row: agree is bound as -1 and operateKind 2 selects
            // the insert branch of upsertUserConfirm.
            int agree = -1;
            int operateKind = 2;
            try {
                cursor  = query(getSql(R.string.sql_user_confirm_select), adid);
                if(cursor.moveToFirst()) {
                    // When a row exists, its stored agree value is kept and operateKind switches
                    // to 3, the update branch, so only the push column changes.
                    agree = cursor.getInt(cursor.getColumnIndexOrThrow("agree"));
                    operateKind = 3;
                }
                // Push is stored as 1 for true and 0 for false. For example, with no row and
                // isPush true, the call is upsertUserConfirm(2, adid, 1, -1), which inserts push 1
                // and agree -1. With a row holding agree 1 and isPush false, it is
                // upsertUserConfirm(3, adid, 0, 1), which updates push to 0.
                return upsertUserConfirm(operateKind, adid, isPush ? 1 : 0, agree);
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
        }
    }

    /**
     * Upsert user_confirm table
     * @param operateKind
     * @param adId
     * @param push
     * @param agree
     * @return
     */
    private boolean upsertUserConfirm(int operateKind, String adId, int push, int agree) {
        // Has no lock or open check of its own: it relies on the caller already holding LOCK_SCOUT
        // with the database open, and on the caller's finally block to release the helper. Kind 2
        // inserts and kind 3 updates.
        switch(operateKind) {
            case 2: {
                // insert
                long res = insert(getSql(R.string.sql_user_confirm_insert), adId, push, agree);
                // An insert result of zero or more counts as success.
                return res >= 0;
            }
            case 3: {
                // update
                execute(getSql(R.string.sql_user_confirm_update), push, agree, adId);
                return true;
            }
            default:
                // Any operateKind other than 2 or 3 writes nothing and reports false. Both callers
                // in this class pass only 2 or 3.
                return false;
        }
    }

    /**
     * Register privacy policy of scout confirmation.
     * @param adid
     * @return
     */
    public boolean updateUserConfirmAgree(String adid) {
        if(StringUtils.isEmpty(adid)) return false;
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }

            Cursor cursor = null;
            // Defaults for the case with no row: push is bound as -1 and operateKind 2 selects the
            // insert branch.
            int push = -1;
            int operateKind = 2;
            try {
                cursor  = query(getSql(R.string.sql_user_confirm_select), adid);
                if(cursor.moveToFirst()) {
                    // When a row exists, its stored push value is kept so that only agree changes.
                    push = cursor.getInt(cursor.getColumnIndexOrThrow("push"));
                    operateKind = 3;
                }
                // Agree is always written as 1. For example, with no row the call is
                // upsertUserConfirm(2, adid, -1, 1), and with a row holding push 0 it is
                // upsertUserConfirm(3, adid, 0, 1).
                return upsertUserConfirm(operateKind, adid, push, 1);
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
        }
    }

    /**
     * Returns sanpou_info table.
     * @param adid
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public SanpouInfoBean getSanpouInfo(String adid) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // An empty adid returns null before the lock. This reader checks the database with
        // isReady.
        if(StringUtils.isEmpty(adid)) return null;
        synchronized(LOCK_SCOUT) {
            if(!isReady(dbHelper)) {
                releaseDbHelper();
                return null;
            }
            SanpouInfoBean result = null;
            Cursor cursor = null;
            try {
                // The sanpou select binds no arguments and the first row is mapped, the same row
                // that getSanpouStatus, isSanpouUsed and the sanpou update methods read.
                cursor = query(getSql(R.string.sql_sanpou_select));
                if(cursor.moveToFirst()) {
                    result = CursorMapper.map(cursor, SanpouInfoBean.class);
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Returns sanpou_info entity of today's date.
     * @param date
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public SanpouInfoBean getSanpouInfoByDate(String date) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // An empty date returns null before the lock is taken.
        if(StringUtils.isEmpty(date)) return null;
        synchronized(LOCK_SCOUT) {
            if(!isReady(dbHelper)) {
                releaseDbHelper();
                return null;
            }
            SanpouInfoBean result = null;
            Cursor cursor = null;
            try {
                // Only today's date, formatted as yyyy-MM-dd, is bound to this query; it is the
                // single argument.
                String inputDate = DateFormat.format("yyyy-MM-dd", StringUtils.now()).toString();
                cursor = query(getSql(R.string.sql_sanpou_select_where_date), inputDate);
                if(cursor.moveToFirst()) {
                    result = CursorMapper.map(cursor, SanpouInfoBean.class);
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Returns sanpou status.
     * @return
     */
    public int getSanpouStatus() {
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return 0;
            }
            // Zero is returned both when the database fails to open and when sanpou_info has no
            // row, so callers cannot tell these apart from a stored status of 0.
            int result = 0;
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_sanpou_select));
                if(cursor.moveToFirst()) {
                    // The status column of the first row is read as an int.
                    result = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Returns whether sanpou is used.
     * @return
     */
    public boolean isSanpouUsed() {
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            boolean result = false;
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_sanpou_select));
                // The && short-circuits, so is_used is read only when a first row exists. The
                // result is true only when is_used is exactly 1; any other value, or no row, gives
                // false.
                if(cursor.moveToFirst() && 1 == cursor.getInt(cursor.getColumnIndexOrThrow("is_used"))) {
                    result = true;
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Returns whether sanpou is used.
     * @return
     */
    public boolean isSanpouUsedCheck() {
        // Runs the same select with the same test as isSanpouUsed and returns the same result for
        // the same table state.
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            boolean result = false;
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_sanpou_select));
                // As in isSanpouUsed, the column is read only after moveToFirst succeeds, and only
                // an is_used value of 1 counts as used.
                if(cursor.moveToFirst() && 1 == cursor.getInt(cursor.getColumnIndexOrThrow("is_used")))
                    result = true;
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Update sanpou_info table.
     *
     * @param status
     * @param isUsed
     */
    public void saveSanpouInfo(int status, int isUsed) {
        // This method returns nothing, so callers cannot tell whether the write happened or the
        // database failed to open.
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return;
            }
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_sanpou_select));
                // The row count decides between the insert and update statements below, while
                // moveToFirst in the next check decides whether the stored flag can be read.
                int recordCnt = cursor.getCount();
                int isModalProhibited = 0;
                // The stored is_modal_prohibited value is carried over only when isUsed equals
                // EnumCodes.toOrdinalValue(3) and a row exists. Otherwise the value written
                // is 0.
                if(EnumCodes.toOrdinalValue(3) == isUsed &&
                        cursor.moveToFirst()) {
                    isModalProhibited = cursor.getInt(cursor.getColumnIndexOrThrow(
                            "is_modal_prohibited"));
                }
                // With fewer than one row, the insert statement runs; otherwise the update
                // statement runs. Both go through insert with the same three values in the same
                // order: status, isUsed, isModalProhibited.
                if(1 > recordCnt) {
                    insert(getSql(R.string.sql_sanpou_insert),
                            status, isUsed, isModalProhibited);
                } else {
                    insert(getSql(R.string.sql_sanpou_update),
                            status, isUsed, isModalProhibited);
                }
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
        }
    }

    /**
     * Update stamp_date of sanpou_info table.
     * @param stampDate
     */
    public void updateSanpouDate(String stampDate) {
        // Returns without any indication of success; an empty table or a failed open both end
        // quietly apart from the log line.
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return;
            }
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_sanpou_select));
                // The select is used only for its row count; no column is read.
                int recordCnt = cursor.getCount();
                if(1 > recordCnt) {
                    // Because there is no row to update, the method logs and returns early. The
                    // return inside the try still closes the cursor and releases the helper in
                    // finally.
                    Logger.error("empty sanpou_info table is update.", null);
                    return;
                }
                // Only whether stampDate is null decides which of the two date statements runs;
                // neither is given bound arguments.
                if(null == stampDate) {
                    insert(getSql(R.string.sql_sanpou_update_date_null));
                } else {
                    insert(getSql(R.string.sql_sanpou_update_date));
                }
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
        }
    }

    /**
     * Update is_modal_prohibited of sanpou_info table.
     * @param isModalProhibited
     */
    public void updateSanpouModal(int isModalProhibited) {
        // The same empty-table guard as updateSanpouDate protects this write.
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return;
            }
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_sanpou_select));
                int recordCnt = cursor.getCount();
                // With no sanpou_info row, the method logs and returns without writing; finally
                // still cleans up.
                if(1 > recordCnt) {
                    Logger.error("empty sanpou_info table is update.", null);
                    return;
                }
                // The single bound value is isModalProhibited, passed as given without range
                // checks.
                insert(getSql(R.string.sql_sanpou_update_modal),
                        isModalProhibited);
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
        }
    }

    /**
     * Update status of sanpou_info table.
     * @param status
     */
    public void updateSanpouStatus(int status) {
        // Uses the same empty-table guard as the other sanpou update methods, but writes through
        // execute rather than insert.
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return;
            }
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_sanpou_select));
                // The row count is tested inline: zero rows logs an error and returns, and finally
                // still runs.
                if(1 > cursor.getCount()) {
                    Logger.error("empty sanpou_info table is update.", null);
                    return;
                }
                // status is bound as the only argument, with no range check.
                execute(getSql(R.string.sql_sanpou_update_status), status);
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
        }
    }

    /**
     * Update staff_id of sanpou_info table.
     * @param staffId
     */
    public void updateSanpouStaff(String staffId) {
        // staffId is not checked for null or empty before being bound.
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return;
            }
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_sanpou_select));
                int recordCnt = cursor.getCount();
                // With no row to update, the method logs and returns early; the finally block
                // still closes the cursor and releases the helper.
                if(1 > recordCnt) {
                    Logger.error("empty sanpou_info table is update.", null);
                    return;
                }
                // The staff statement is run through insert with staffId as its only argument, and
                // the return value is not used.
                insert(getSql(R.string.sql_sanpou_update_staff), staffId);
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
        }
    }

    /**
     * Mark all mess_list as read
     * @return
     */
    public boolean markAllMessRead() {
        // Marks messages in one statement with 1 as the only bound value, the same value
        // markMessRead binds for a single message.
        synchronized (LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            try {
                execute(getSql(R.string.sql_all_mess_list_update_read), 1);
            }
            finally {
                release(dbHelper);
            }
            // Reports true once execute returns, however many rows were changed.
            return true;
        }
    }

    /**
     * Get max store_ts of mess_list table.
     * @return
     */
    public String getMaxStoreTs() {
        // Defaults to "", which is also what the method returns when the database fails to open or
        // the query has no row.
        String result = "";
        synchronized (LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return "";
            }
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_mess_list_select_max_store_ts));
                if(cursor.moveToFirst()) {
                    // The value is read by column index 0 rather than by name, so the first column
                    // of this query must be the maximum store_ts.
                    result = cursor.getString(0);
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
        }
        return result;
    }

    /**
     * Insert mess_list table.
     * @param messId
     * @param storeTs
     * @param mess
     * @return
     */
    public boolean insertMessList(String messId, String storeTs, String mess) {
        // None of the three strings is checked for null or empty before being bound.
        synchronized (LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            long res = 0;
            try {
                // The fourth bound value is always 0, while markMessRead and markAllMessRead bind
                // 1 for the same statement family.
                res = insert(getSql(R.string.sql_mess_list_insert),
                        messId, storeTs, mess, 0);
            }
            finally {
                release(dbHelper);
            }
            // An insert result of zero or more counts as success; only a negative result gives
            // false.
            return res >= 0;
        }
    }

    /**
     * Get row count of the mess_list read count query.
     * @return
     */
    public int getMessReadCount() {
        // Zero is returned both when the database fails to open and when the query matches no
        // rows.
        synchronized (LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return 0;
            }
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_mess_list_select_read_count));
                // The result is the number of rows the query returns, not a value read from a
                // column. Returning inside the try still closes the cursor and releases the helper
                // in finally.
                return cursor.getCount();
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
        }
    }

    /**
     * Get read status of mess_list table.
     * @return
     */
    public int getMessRead() {
        // Zero is the fallback both for a failed open and for a query that returns no row, so a
        // stored value of 0 looks the same to callers.
        synchronized (LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return 0;
            }
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_mess_list_select_read));
                if(cursor.moveToFirst()) {
                    // Only the mess_read column of the first row is returned; the finally block
                    // runs before the value reaches the caller.
                    return cursor.getInt(cursor.getColumnIndexOrThrow("mess_read"));
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
        }
        // Reached only when the query returned no row.
        return 0;
    }

    /**
     * Mark mess_list table as read.
     * @param messId
     * @return
     */
    public boolean markMessRead(String messId) {
        // messId must hold a decimal integer.
        synchronized (LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            long res = 0;
            try {
                // Integer.parseInt throws NumberFormatException for a null or non-numeric messId.
                // The exception propagates after the finally block releases the helper. The values
                // bound are 1 and then the parsed id.
                res = insert(getSql(R.string.sql_mess_list_update_read),
                        1, Integer.parseInt(messId));
            }
            finally {
                release(dbHelper);
            }
            // Success requires a positive value from insert; zero or a negative result gives
            // false.
            return res > 0;
        }
    }

    /**
     * Save icon kind.
     * @param adId
     * @param iconKind
     * @return
     */
    public boolean saveIconKind(int iconKind, String adId) {
        // The parameter order is iconKind first and adId second, the reverse of saveStampAnim and
        // saveStampAnimKind.
        if(StringUtils.isEmpty(adId)) {
            return false;
        }
        synchronized (LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            boolean res = false;
            Cursor cursor = null;
            try {
                // The existing-row check decides between update and insert; the insert binds adId
                // first, while the update binds it last.
                cursor  = query(getSql(R.string.sql_icon_kind_select), adId);
                if(cursor.moveToFirst()) {
                    execute(getSql(R.string.sql_icon_kind_update), iconKind, adId);
                    res = true;
                }
                else {
                    // The insert counts as success only when insert returns a positive value.
                    res = insert(getSql(R.string.sql_icon_kind_insert), adId, iconKind) > 0;
                }
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return res;
        }
    }

    /**
     * Returns member type.
     * @return
     */
    public int getMemberType() {
        // Zero is returned when the database fails to open, when the table has no row, or when the
        // stored member_type is 0.
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return 0;
            }
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_membertype_select));
                if(cursor.moveToFirst()) {
                    // Returning from inside the try still runs finally; only the first row's
                    // member_type is read.
                    return cursor.getInt(cursor.getColumnIndexOrThrow("member_type"));
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
        }
        return 0;
    }

    /**
     * Replace stored member type.
     * @param memberType
     * @return
     */
    public boolean saveMemberType(String memberType) {
        synchronized (LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            long res = 0;
            try {
                // The reset statement runs before the new value is inserted, under the same lock,
                // so no other method of this class can read the member type between the two steps.
                execute(getSql(R.string.sql_membertype_reset));
                // memberType is parsed with Integer.parseInt, which throws NumberFormatException
                // for null or non-numeric input. The exception propagates after finally releases
                // the helper.
                res = insert(getSql(R.string.sql_membertype_insert),
                        Integer.parseInt(memberType));
            }
            finally {
                release(dbHelper);
            }
            return res > 0;
        }
    }

    /**
     * Insert enc_appid.
     * @param encAppId
     * @return
     */
    public boolean saveEncAppId(String encAppId) {
        // encAppId is bound as given, with no empty check.
        synchronized (LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            // Starts at -1 so that, if insert throws, nothing has been counted as saved; only a
            // positive insert result gives true.
            long res = -1;
            try {
                res = insert(getSql(R.string.sql_encappid_insert), encAppId);
            }
            finally {
                release(dbHelper);
            }
            return res > 0;
        }
    }

    /**
     * Get enc_appid.
     * @return
     */
    public String getEncAppId() {
        // Defaults to "", which is returned when the database fails to open or no row exists.
        String result = "";
        synchronized (LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return "";
            }
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_encappid_select));
                if(cursor.moveToFirst()) {
                    // Only the enc_appid column of the first row is read.
                    result = cursor.getString(cursor.getColumnIndexOrThrow("enc_appid"));
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
        }
        return result;
    }

    /**
     * Returns stamp anim.
     * @param adId
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public int getStampAnim2(String adId) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // 1 is the fallback value for an empty adId, for a database that fails the isReady check
        // and for an adId with no stored row.
        if(StringUtils.isEmpty(adId)) return 1;
        synchronized(LOCK_SCOUT) {
            if(!isReady(dbHelper)) {
                releaseDbHelper();
                return 1;
            }
            int result = 1;
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_stamp_anim_select), adId);
                if(cursor.moveToFirst()) {
                    // The row is mapped into a StampAnimBean and only its stamp anim value is
                    // returned; the bean is discarded.
                    StampAnimBean bean = CursorMapper.map(cursor, StampAnimBean.class);
                    result = bean.getStampAnim();
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Insert stamp anim.
     * @param adId
     * @param stampAnim
     * @return
     */
    public boolean saveStampAnim(String adId, int stampAnim) {
        // An empty adId is rejected before the lock is taken.
        if(StringUtils.isEmpty(adId)) {
            return false;
        }
        synchronized (LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            boolean res = false;
            Cursor cursor = null;
            try {
                cursor  = query(getSql(R.string.sql_stamp_anim_select), adId);
                // Uses the row count rather than moveToFirst to detect an existing row; both give
                // the same decision here, since any row leads to the update.
                if(cursor.getCount() > 0) {
                    execute(getSql(R.string.sql_stamp_anim_update), stampAnim, adId);
                    res = true;
                }
                else {
                    // The insert counts as success only when insert returns a positive value; adId
                    // is bound first, while the update binds it last.
                    res = insert(getSql(R.string.sql_stamp_anim_insert), adId, stampAnim) > 0;
                }
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return res;
        }
    }

    /**
     * Get stamp anim kind by ad id.
     * @param adId
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public String getStampAnimKind2(String adId) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // "1" is returned as a string default for an empty adId, mirroring the int default 1 of
        // getStampAnim2.
        if(StringUtils.isEmpty(adId)) {
            return "1";
        }
        synchronized (LOCK_SCOUT) {
            if(!isReady(dbHelper)) {
                releaseDbHelper();
                return "1";
            }
            String result = "1";
            Cursor cursor = null;
            try {
                cursor = query(getSql(R.string.sql_stamp_anim_kind_select), adId);
                if(cursor.moveToFirst()) {
                    // The first row is mapped into a StampAnimKindBean and its kind string
                    // replaces the default. If the stored kind is null, null is returned.
                    StampAnimKindBean bean = CursorMapper.map(cursor, StampAnimKindBean.class);
                    result = bean.getStampAnimKind();
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Save stamp anim kind.
     * @param adId
     * @param animKind
     * @return
     */
    public boolean saveStampAnimKind(String adId, String animKind) {
        // An empty adId is rejected before the lock is taken.
        if(StringUtils.isEmpty(adId)) {
            return false;
        }
        synchronized (LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            boolean res = false;
            Cursor cursor = null;
            try {
                cursor  = query(getSql(R.string.sql_stamp_anim_kind_select), adId);
                // Any existing row for adId leads to the update, which binds animKind first and
                // adId last.
                if(cursor.getCount() > 0) {
                    execute(getSql(R.string.sql_stamp_anim_kind_update), animKind, adId);
                    res = true;
                }
                else {
                    // The insert binds adId first and animKind second and succeeds only with a
                    // positive result.
                    res = insert(getSql(R.string.sql_stamp_anim_kind_insert), adId, animKind) > 0;
                }
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return res;
        }
    }

    /**
     * Save stamp.
     * @param adId
     * @return
     */
    public boolean saveStamp(String adId) {
        // An empty adId is rejected before the lock is taken.
        if(StringUtils.isEmpty(adId)) {
            return false;
        }
        synchronized (LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            boolean res = false;
            Cursor cursor = null;
            try {
                cursor  = query(getSql(R.string.sql_stamp_select), adId);
                // Both branches bind only adId: the update statement takes adId alone, and so does
                // the insert.
                if(cursor.getCount() > 0) {
                    execute(getSql(R.string.sql_stamp_update), adId);
                    res = true;
                }
                else {
                    // The insert counts as success only when insert returns a positive value.
                    res = insert(getSql(R.string.sql_stamp_insert), adId) > 0;
                }
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return res;
        }
    }

    /**
     * Returns stamp entity of today's date.
     * @param adId
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public StampBean getStamp(String adId) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Null is returned for an empty adId, for a database that fails the isReady check or when
        // no stamp row matches today's date.
        if(StringUtils.isEmpty(adId)) return null;
        synchronized(LOCK_SCOUT) {
            if(!isReady(dbHelper)) {
                releaseDbHelper();
                return null;
            }
            StampBean result = null;
            Cursor cursor = null;
            try {
                // Today's date in yyyy-MM-dd form is bound after adId, so only stamps recorded
                // under today's date string are found.
                String inputDate = DateFormat.format("yyyy-MM-dd", StringUtils.now()).toString();
                cursor = query(getSql(R.string.sql_stamp_select_where_date), adId, inputDate);
                if(cursor.moveToFirst()) {
                    result = CursorMapper.map(cursor, StampBean.class);
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Save member_point entity.
     *
     * @param lastPointUpdDate
     * @param memPoint
     * @param lbdt
     * @param kbdt
     * @param tPoint
     * @param tkb
     * @param memberId
     * @return true if succeeded
     */
    public boolean saveMemberPoint(String lastPointUpdDate, String memPoint,
            String lbdt, String kbdt, String tPoint, String tkb, String memberId) {
        // Keyed by memberId rather than adid; an empty memberId is rejected before the lock.
        if(StringUtils.isEmpty(memberId)) return false;
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }

            Cursor cursor = null;
            boolean res = false;
            try {
                // The select by memberId decides whether the seven values are written by the
                // update or by the insert.
                cursor = query(getSql(R.string.sql_member_point_select), memberId);
                if(cursor.moveToFirst()) {
                    // The update binds the six value strings and then memberId as the key.
                    execute(getSql(R.string.sql_member_point_update), lastPointUpdDate, memPoint,
                            lbdt, kbdt, tPoint, tkb, memberId);
                    res = true;
                }
                else {
                    // The insert binds memberId first and then the same six values, and succeeds
                    // only with a positive result.
                    res = insert(getSql(R.string.sql_member_point_insert), memberId,
                            lastPointUpdDate, memPoint, lbdt, kbdt, tPoint, tkb) > 0;
                }
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return res;
        }
    }

    /**
     * Save member_login entity.
     *
     * @param loginDate
     * @param memberId
     * @return true if succeeded
     */
    public boolean saveMemberLogin(String loginDate, String memberId) {
        // An empty memberId is rejected before the lock is taken; loginDate is bound as given.
        if(StringUtils.isEmpty(memberId)) return false;
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }

            Cursor cursor = null;
            boolean res = false;
            try {
                // The same select is used by getMemberLogin, so a saved row is read back under the
                // same memberId.
                cursor = query(getSql(R.string.sql_member_login_select), memberId);
                if(cursor.moveToFirst()) {
                    execute(getSql(R.string.sql_member_login_update), loginDate, memberId);
                    res = true;
                }
                else {
                    // The insert binds memberId then loginDate, the reverse of the update above,
                    // and succeeds only with a positive result.
                    res = insert(getSql(R.string.sql_member_login_insert), memberId,
                            loginDate) > 0;
                }
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return res;
        }
    }

    /**
     * Returns member_login entity.
     * @param memberId
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public MemberLoginBean getMemberLogin(String memberId) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // An empty memberId returns null before the lock; this reader checks the database with
        // isReady.
        if(StringUtils.isEmpty(memberId)) return null;
        synchronized(LOCK_SCOUT) {
            if(!isReady(dbHelper)) {
                releaseDbHelper();
                return null;
            }
            MemberLoginBean result = null;
            Cursor cursor = null;
            try {
                // The first matching row is mapped; null is returned when memberId has no row.
                cursor = query(getSql(R.string.sql_member_login_select), memberId);
                if(cursor.moveToFirst()) {
                    result = CursorMapper.map(cursor, MemberLoginBean.class);
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Returns member_point entity.
     * @param memberId
     * @return
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public MemberPointBean getMemberPoint(String memberId) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // An empty memberId returns null before the lock; this reader checks the database with
        // isReady.
        if(StringUtils.isEmpty(memberId)) return null;
        synchronized(LOCK_SCOUT) {
            if(!isReady(dbHelper)) {
                releaseDbHelper();
                return null;
            }
            MemberPointBean result = null;
            Cursor cursor = null;
            try {
                // This is the same select saveMemberPoint uses, so it reads back the row that
                // method wrote.
                cursor = query(getSql(R.string.sql_member_point_select), memberId);
                if(cursor.moveToFirst()) {
                    result = CursorMapper.map(cursor, MemberPointBean.class);
                }
            }
            catch (Exception ex) {
                Logger.error(null, ex);
                throw ex;
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
                release(dbHelper);
            }
            return result;
        }
    }

    /**
     * Reset member login.
     * @param memberId
     * @return
     */
    public boolean resetMemberLogin(String memberId) {
        // No empty check on memberId, so null or empty values are bound to the reset statement as
        // given.
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            try {
                // Reports true once execute returns, whether or not a row matched; exceptions
                // propagate after the helper is released.
                execute(getSql(R.string.sql_member_login_reset), memberId);
            }
            finally {
                release(dbHelper);
            }
            return true;
        }
    }

    /**
     * Reset member point.
     * @param memberId
     * @return
     */
    public boolean resetMemberPoint(String memberId) {
        // Like resetMemberLogin, this binds memberId without an empty check.
        synchronized(LOCK_SCOUT) {
            if(!ensureOpen(false, dbHelper)) {
                releaseDbHelper();
                return false;
            }
            try {
                // Returns true once the reset statement has run, whatever the number of matched
                // rows.
                execute(getSql(R.string.sql_member_point_reset), memberId);
            }
            finally {
                release(dbHelper);
            }
            return true;
        }
    }
}
