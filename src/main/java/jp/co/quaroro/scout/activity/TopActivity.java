/*
 * Runs the app's home screen: a tabbed pager, a toolbar whose info icon carries a badge, and a
 * navigation drawer whose rows open pages in WebActivity by passing a base URL and a query built
 * from name/value pairs. Most state is read from the ScoutDatabase held in userStore, which
 * onCreate opens before anything else reads it. Static helpers take the activity as a parameter so
 * request callbacks can write results, such as the sanpou badge status and date, back into that
 * store. onCreate builds the pager, toolbar, member dialog and drawer toggle and starts background
 * requests; onResume inflates a fresh drawer menu, sets row visibility from login state and member
 * type and requests the banner, and onPause removes that menu again. Drawer taps are routed by
 * view id through onPageReady, and each path there that starts an activity then cancels the four
 * pending requests.
 */
package jp.co.quaroro.scout.activity;

import androidx.core.view.GravityCompat;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import io.repro.android.Repro;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.MemberLoginBean;
import jp.co.quaroro.scout.bean.MemberPointBean;
import jp.co.quaroro.scout.bean.SanpouInfoBean;
import jp.co.quaroro.scout.bean.TPointBean;
import jp.co.quaroro.scout.bean.UserAttributeBean;
import jp.co.quaroro.scout.bean.UserInfoBean;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.bottom.TopicsPagerAdapter;
import dialog.DialogManager;
import app.api.ApiRequest;
import banner.BannerRequest;
import app.activity.BaseActivity;
import scout.db.ScoutDatabase;
import app.dialog.ErrorDialogType;
import app.support2.BadgeDrawable;
import app.support2.CryptoHelper;
import app.http.BearerAuthHandler;
import app.http.HttpClientHolder;
import app.http.PlainHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import listener.DialogEventListener;
import banner.BannerItem;
import view.CancelableRequest;
import prefs.SecurePrefs;
import app.api.request.EncryptKeyRequest;
import app.api.request.SanpouInviteListRequest;
import app.api.request.SanpouInviteStaffRequest;
import app.api.request.UserAttributeRequest;
import app.support.EnumCodes;
import util.Logger;
import util.StringUtils;

/**
 * Listens to its own errorDialog through DialogEventListener; both callbacks are empty, so showing
 * or dismissing an error dialog triggers no further work here and the screen stays as it was.
 */
public class TopActivity extends BaseActivity implements DialogEventListener {
    /**
     * Last count drawn on the info icon badge. updateBadgeCount redraws only when a fresh count
     * differs from this value, so starting at -1 makes the first non-negative count seen with a
     * menu present count as a change and get drawn.
     */
    private int badgeCount = -1;
    public static int pendingCount = 0;
    /**
     * Raw list read by loadNavHeaderImage, which casts only element 0 to BannerItem and loads its
     * imageUrl; while the list is empty no header image is requested.
     */
    ArrayList headerItems = new ArrayList();
    private Menu optionsMenu = null;
    private Toolbar toolbar = null;
    /**
     * Guards the release block in onPause: the four requests are released and nulled only when
     * this is false, and the flag is set back to true in the same step so a second onPause does
     * not repeat the release.
     */
    Boolean tasksRunning = true;
    /**
     * Four request handles that cancelRequests cancels whenever the screen navigates away, and
     * that onPause releases and clears.
     */
    CancelableRequest firstRequest = null;
    CancelableRequest secondRequest = null, thirdRequest = null, fourthRequest = null;
    private View drawerMenuView = null;
    ImageView navImage = null;//headerItems=arrayList of Images
    /**
     * Static, so the chosen pager page survives from one TopActivity instance to the next;
     * onCreate sets it to 1 or 2 from the stored attribute and otherwise leaves whatever value it
     * already held, 0 on a fresh process.
     */
    private static int userSex;
    /**
     * Created once in onCreate and reused by every showMemberDialog call; memberDialogShowing
     * records whether it is on screen so onPause dismisses it only when it was shown.
     */
    Dialog memberDialog = null;
    boolean memberDialogShowing = false;
    /**
     * Local store for messages, sanpou state, member login and user info; it is assigned in
     * onCreate and nearly every method reads it, so no method that touches it may run before
     * onCreate.
     */
    ScoutDatabase userStore = null;

    /**
     * Set true in onCreate and false in onStop. onResume runs checkInvitationLayout only while
     * this is false, which means on resumes that follow a stop but not on the first resume after
     * creation.
     */
    private boolean activityVisible = false;
    /**
     * Shared error dialog; onCreate registers this activity as its listener, and onResume and
     * onPageReady show it with the INTERNAL type when reading stored data or building a page query
     * fails.
     */
    protected DialogManager errorDialog = new DialogManager();

    /**
     * Computes the badge value from the unread message count in the store plus one when the sanpou
     * status passes the check below, then redraws the badge layer of the info icon. Nothing
     * happens until onCreateOptionsMenu has stored the menu, and an unchanged count leaves the
     * drawable untouched, so calling this from both onCreateOptionsMenu and onResume costs little.
     */
    final void updateBadgeCount() {
        int count = userStore.getMessReadCount();
        int status = userStore.getSanpouStatus();
        // One extra badge unit is added when the sanpou status is above index 0 (a MyStaff notice).
        if (EnumCodes.ordinal(1) < status) {
            count += 1;
        }
        if (optionsMenu != null) {
            boolean changed = true;
            if(badgeCount != count){
                badgeCount = count;
            }else{
                changed = false;
            }
            if(changed){
                final MenuItem alertMenuItem = optionsMenu.findItem(R.id.info_icon);
                final LayerDrawable icon = (LayerDrawable) alertMenuItem.getIcon();
                final String setBadgeCount;
                if (count > 0) {
                    setBadgeCount = "";
                } else {
                    setBadgeCount = Integer.toString(count);
                }
                Logger.debug("setBadgeCount : " + setBadgeCount, null);
                // Reuses the BadgeDrawable already placed in the ic_badge layer by an earlier
                // call; the first call finds another drawable there and builds a new BadgeDrawable
                // for this context.
                final Drawable base = icon.findDrawableByLayerId(R.id.ic_badge);
                final BadgeDrawable badgeDrawable;
                if (base != null && base instanceof BadgeDrawable) {
                    badgeDrawable = (BadgeDrawable) base;
                } else {
                    badgeDrawable = new BadgeDrawable(this);
                }
                badgeDrawable.setCount(setBadgeCount);
                // mutate makes this LayerDrawable keep its own state, so replacing its badge layer
                // does not change other icons loaded from the same resource.
                icon.mutate();
                icon.setDrawableByLayerId(R.id.ic_badge, badgeDrawable);
            }
        }
    }

    /**
     * Shows or hides the sanpou staff drawer row together with its separator line. Both are hidden
     * when the stored status equals toOrdinalValue(1), or equals toOrdinalValue(2) while the store
     * reports sanpou as unused; every other status shows them. The row exists only while the
     * drawer menu inflated in onResume is attached, so a null row means nothing is done, and any
     * failure, such as a missing separator view, is logged and the visibility left unchanged.
     */
    final void updateSanpouStaffMenu() {
        try {
            final View drawerStaff = findViewById(R.id.menu_sanpou_staff);
            final View drawerStaffLine = findViewById(R.id.sanpou_staff_line);
            if (drawerStaff != null) {
                // The row gets the same shared touch listener as the other drawer rows, which
                // leads taps to onPageReady with this row's id.
                drawerStaff.setOnTouchListener(touchListener);
                final int status = userStore.getSanpouStatus();
                final boolean isUsed = userStore.isSanpouUsed();
                final int target;
                if (EnumCodes.toOrdinalValue(1) == status ||
                        (EnumCodes.toOrdinalValue(2) == status && !isUsed)) {
                    target = View.GONE;
                } else {
                    target = View.VISIBLE;
                }
                drawerStaff.setVisibility(target);
                drawerStaffLine.setVisibility(target);
            }
        } catch (Exception e) {
            Logger.error(null, e);
        }
    }

    @Override
    public final void onDialogShown() {
    }

    /**
     * Decides whether the oldest sanpou invitation should be fetched. It acts only when a member
     * login is stored for the customer number and the store's used check passes; otherwise the
     * invitation layout is hidden. With status 1 a fetch happens when no dialog date is stored or
     * no record is found by date; with any other status it happens only when the modal flag is 0
     * and no record is found by date. For example, status 1 with a stored date but no dated record
     * still fetches, while status 3 with modal flag 1 never does.
     */
    final void checkInvitationLayout() {
        if ((CryptoHelper.hasMemberLogin(getApplicationContext(), appBean.getCstNo())) && userStore.isSanpouUsedCheck()) {
            boolean shouldFetch = false;
            try {
                final SanpouInfoBean sanpouInfoBean = userStore.getSanpouInfo(appBean.getCstNo());
                final int modal = sanpouInfoBean.getIsModalProhibited();
                final String date = sanpouInfoBean.getDialogDate();
                final int status = sanpouInfoBean.getStatus();
                final SanpouInfoBean latestBean = userStore.getSanpouInfoByDate(appBean.getCstNo());
                if (status == 1) {
                    shouldFetch = date == null || latestBean == null;
                } else if (modal == 0) {
                    shouldFetch = latestBean == null;
                }
                if (shouldFetch) {
                    // Any exception from reading sanpou info, such as a null bean, skips the fetch
                    // and is only logged.
                    fetchOldestSanpou();
                }
            } catch (Exception e) {
                Logger.error(null, e);
            }
        } else {
            final RelativeLayout layout = (RelativeLayout) findViewById(R.id.invitation_layout);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels each of the four pending requests that is not null; a null handle means that request
     * was never started or was already cleared by onPause.
     */
    final void cancelRequests() {
        if (secondRequest != null) {secondRequest.cancel();}
        if (firstRequest != null) {firstRequest.cancel();}
        if (thirdRequest != null) {thirdRequest.cancel();}
        if (fourthRequest != null) {fourthRequest.cancel();}
    }

    /**
     * Builds the intent for the sanpou information page, sending the encrypted app id as APPID, or
     * the literal none when the store has no id or an empty one, plus lc=head. Returns null when
     * building the query throws, and onPageReady turns that null into the error dialog.
     */
    private Intent buildSanpouInfoIntent() {
        Intent intent = null;
        try {
            final String encAppId = userStore.getEncAppId();
            final String userAppId = (encAppId == null || encAppId.isEmpty()) ? "none" : encAppId;
            intent = new Intent(getApplication(), WebActivity.class);
            final ArrayList<NameValuePair> accessParams = new ArrayList<NameValuePair>();
            accessParams.add(new BasicNameValuePair("APPID", userAppId));
            accessParams.add(new BasicNameValuePair("lc", "head"));
            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.sanpou_information_url));
        } catch (Exception e) {
            intent = null;
        }
        return intent;
    }

    /**
     * Requests an encryption key when the secure preferences lack either the initialVector or the
     * encryptKey entry. The request runs on a PlainHandler AsyncTask, and its
     * EncryptKeySaveCallback receives the same SecurePrefs instance that was checked. When both
     * entries are present nothing is sent, so this runs the request at most once per missing key
     * pair rather than on every launch.
     */
    private void initPreferencesIfNeeded() {
        try {
            SecurePrefs secureSettings = new SecurePrefs(new TopActivityActionHelper(this));
            if (!secureSettings.contains("initialVector") || !secureSettings.contains("encryptKey")) {
                AsyncTask secureHandler = new PlainHandler(TopActivity.this);
                ApiRequest encryptRequest = new EncryptKeyRequest(TopActivity.this, appBean.getCstNo(), appBean.getUuid());
                encryptRequest.setCallback(new EncryptKeySaveCallback(TopActivity.this, secureSettings));
                secureHandler.execute(new ApiRequest[]{encryptRequest});
            }
        } catch (Exception e) {
            Logger.error(null, e);
        }
    }

    /**
     * Stores the modal flag and badge status as one pair so the two are always written together.
     */
    private void updateSanpouBadge(final int modalFlag, final int status) {
        userStore.saveSanpouInfo(modalFlag, status);
    }

    //prepare values for ui elements for menu tabs
    private void setupMenuClickListeners() {
        final Intent intent = new Intent(getApplication(), WebActivity.class);
        final ArrayList<NameValuePair> accessParams = new ArrayList<NameValuePair>();
        final LinearLayout couponLayout = (LinearLayout) findViewById(R.id.coupon_layout);
        couponLayout.setOnClickListener(new CouponTabClickListener2(TopActivity.this,
                accessParams,
                intent));
        final LinearLayout mamberCardLayout = (LinearLayout) findViewById(R.id.member_layout);
        mamberCardLayout.setOnClickListener(new MemberCardTabClickListener(TopActivity.this,
                accessParams,
                intent));
        final LinearLayout favoriteshopLayout = (LinearLayout) findViewById(R.id.favorite_layout);
        favoriteshopLayout.setOnClickListener(new FavoriteTabClickListener(TopActivity.this,
                accessParams,
                intent));
        final LinearLayout searchShopLayout = (LinearLayout) findViewById(R.id.store_layout);
        searchShopLayout.setOnClickListener(new ShopSearchTabClickListener(TopActivity.this,
                accessParams,
                intent));
        final LinearLayout qcmMenuLayout = (LinearLayout) findViewById(R.id.qcm_layout);

        // Member type 1 shows the qcm tab; any other value hides it. The click listener is
        // attached either way, so a hidden tab simply never receives taps.
        if (userStore.getMemberType() == 1) {//if qcm member
            qcmMenuLayout.setVisibility(View.VISIBLE);
        } else {
            qcmMenuLayout.setVisibility(View.GONE);
        }

        qcmMenuLayout.setOnClickListener(new NavigationClickListener(TopActivity.this, 0));
    }

    // reads the sanpouBadge value of the response and stores it with the modal flag
    static void setSanpouBadgeStatus(final TopActivity context, final String response) {
        try {
            final int badge = Integer.parseInt(new JSONObject(response).getString("sanpouBadge"));
            final int usedStatus = EnumCodes.toOrdinalValue(2);
            int modalFlag = 0;
            if (badge == usedStatus) {
                if (context.userStore.isSanpouUsed()) {
                    modalFlag = 1;
                }
            } else if (badge == EnumCodes.toOrdinalValue(3) || badge == EnumCodes.toOrdinalValue(4)) {
                context.updateSanpouBadge(1, badge);
                return;
            }
            context.updateSanpouBadge(modalFlag, badge);
        } catch (Exception e) {
            Logger.error(new StringBuilder("setSanpouBadgeStatus: response(json) invalid. message:[")
                    .append(e.getMessage()).append("]").toString(), null);
        }
    }

    /**
     * Writes today's date to the sanpou record as a year-month-day string with zero-padded fields,
     * formatted with a fixed locale so the digits do not depend on the device language; the day
     * itself follows the device's default time zone.
     */
    static void saveTodayDate(final TopActivity context) {
        final Date dt = new Date();
        final String dateFormat = "yyyy-MM-dd";
        final SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.JAPANESE);
        final String nowDate = df.format(dt);
        context.userStore.updateSanpouDate(nowDate);
    }

    /**
     * Asks the server about the stored sanpou staff member, but only when a member login is
     * stored, an app id exists and a staff id is stored; the app id is URL-encoded because it is
     * sent as a request value. The request runs on a BearerAuthHandler AsyncTask with a
     * WebCallbackHandler callback. When any of the three is missing the stored sanpou status goes
     * back to 1 and the staff id and date are cleared, so later checks start from a clean state. A
     * null sanpou bean throws, which is caught and only logged.
     */
    static void fetchSanpouInfo(final TopActivity context) {
        try {
            final SanpouInfoBean sanpouInfoBean = context.userStore.getSanpouInfo(context.appBean.getCstNo());
            // A null id stays null, so the state is reset below.
            final String appId = context.userStore.getEncAppId();
            final String encAppId = appId == null ? null : URLEncoder.encode(appId, "UTF-8");
            final String staffId = sanpouInfoBean.getStaffId();
            if ((CryptoHelper.hasMemberLogin(context.getApplicationContext(), context.appBean.getCstNo())) && encAppId != null && staffId != null) {
                AsyncTask inviteHandler = new BearerAuthHandler(context);
                final ApiRequest inviteRequest = new SanpouInviteStaffRequest(context, encAppId, staffId);
                inviteRequest.setCallback(new WebCallbackHandler(context));
                inviteHandler.execute(new ApiRequest[]{inviteRequest});
            } else {
                context.userStore.updateSanpouStatus(1);
                context.userStore.updateSanpouStaff(null);
                context.userStore.updateSanpouDate(null);
            }
        } catch (Exception e) {
            Logger.error(null, e);
        }
    }

    /**
     * Loads the first banner image into the drawer header with Picasso, scaled to fit the view,
     * and makes the header clickable. It needs a non-empty headerItems and an attached drawer
     * menu, which exists only between onResume and onPause; otherwise the header view is looked up
     * but left untouched.
     */
    protected final void loadNavHeaderImage() {
        navImage = (ImageView) findViewById(R.id.nav_img2);//display page menu
        if (headerItems.size() != 0 && drawerMenuView != null) {
            final RequestCreator builder = Picasso.with(this).load(((BannerItem) headerItems.get(0)).imageUrl);
            builder.fit();
            builder.into(navImage, new TransparentWebCallback(this));
            navImage.setOnClickListener(new MainMenuClickListener(TopActivity.this, 1));//button clicks for page;
        }
    }
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_new);//build our XML layout file into memory

        errorDialog.setListener(this);
        userStore = ensureDbHelper(userStore);
        Repro.enableInAppMessagesOnForegroundTransition(TopActivity.this);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        final TopicsPagerAdapter adapter = new TopicsPagerAdapter(TopActivity.this, getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        // An off-screen limit equal to the page count keeps every tab page alive, so switching
        // tabs never rebuilds a page.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        tabLayout.addOnTabSelectedListener(new TopTabSelectedListener(TopActivity.this));
        // Maps the stored attribute sei to a page index: "1" selects page 1, "2" selects page 2,
        // and anything else, including a missing attribute, keeps the previous static value. A
        // failure while reading is logged and only leaves that value unchanged.
        try {
            final UserAttributeBean userAttributeBean = userStore.getUserAttribute(appBean.getCstNo());
            if (userAttributeBean != null) {
                if (userAttributeBean.getSei() != null && userAttributeBean.getSei().equals("1")) {
                    userSex = 1;
                }
                if (userAttributeBean.getSei() != null && userAttributeBean.getSei().equals("2")) {
                    userSex = 2;
                }
            }
        } catch (Exception e) {
            Logger.error(null, e);
        }
        // The tabs are bound to the pager before the page is chosen, so setCurrentItem also moves
        // the selected tab.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(userSex);

        Repro.track(getString(R.string.repro_home));//analytics

        // Runs before the other network requests so a missing key pair is requested early in the
        // launch.
        initPreferencesIfNeeded();//check if data exists for member tasks
        toolbar = findViewById(R.id.toolbar1);
        getDelegate().setSupportActionBar(toolbar);//toolbar layout
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final ImageView searchButn = (ImageView) findViewById(R.id.header_search);
        searchButn.setOnClickListener(new MenuClickListener(TopActivity.this, 1));
        memberDialog = new Dialog(TopActivity.this);
        memberDialog.setCanceledOnTouchOutside(true);
        memberDialog.setCancelable(true);
        // requestWindowFeature must be called before setContentView on a dialog, otherwise the
        // platform throws; the dialog is only built here and shown later by showMemberDialog.
        memberDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        memberDialog.setContentView(R.layout.member_dialog);//dummy member popup

        activityVisible = true;
        AsyncTask userAttrTask = new PlainHandler(TopActivity.this);
        // Requests user attributes from the newest stored timestamp onward, so the server can send
        // only what changed; its callback is created with index 0.
        ApiRequest userAttrReq = new UserAttributeRequest(getApplicationContext(), appBean.getCstNo(), appBean.getUuid(), userStore.getMaxStoreTs(), 2);
        userAttrReq.setCallback(new ResponseCallback(TopActivity.this, 0));//Load sanpou status
        userAttrTask.execute(new ApiRequest[]{userAttrReq});

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);// ID for main drawer layout
        androidx.appcompat.app.ActionBarDrawerToggle drawerToggle = new TopDrawerToggle(TopActivity.this,
                TopActivity.this,
                drawerLayout,
                toolbar);//toggle drawer when clicking on nav in header
        // The built-in hamburger indicator is turned off and a custom drawer icon is drawn
        // instead, so the navigation click must be handled by the listener set next rather than by
        // the toggle.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer_menu);
        drawerToggle.setToolbarNavigationClickListener(new ActivityClickListener(TopActivity.this, 0));
        drawerToggle.syncState();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        this.optionsMenu = menu;
        if (EnumCodes.normalizeLevel(lifecycleState) < EnumCodes.normalizeLevel(4)) {
            updateBadgeCount();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.info_icon) {
            try {
                final Intent intent = new Intent(getApplication(), WebActivity.class);
                final ArrayList<NameValuePair> accessParams = new ArrayList<NameValuePair>();
                accessParams.add(new BasicNameValuePair("page", "message"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.web_url_base));
                final int status = userStore.getSanpouStatus();
                accessParams.add(new BasicNameValuePair("mystaff", String.valueOf(status)));
                final String tabStatus = userStore.isSanpouUsedCheck() ? "on" : "off";
                accessParams.add(new BasicNameValuePair("tab", tabStatus));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                WebActivity.pendingUrl = "message";
                startActivity(intent);
                Repro.track(getResources().getString(R.string.repro_hone_info));
            } catch (UnsupportedEncodingException e) {
                Logger.error(null, e);
            }
            return true;
        } else if (id == R.id.scan_icon) {
            final Intent scanIntent = new Intent(getApplication(), BarcodeScanActivity.class);
            startActivity(scanIntent);
            Repro.track(getString(R.string.repro_hone_barcode));
            return true;
        } else if (id == R.id.cart_icon) {
            try {
                final Intent intent = new Intent(getApplication(), WebActivity.class);
                final ArrayList<NameValuePair> accessParams = new ArrayList<NameValuePair>();
                accessParams.add(new BasicNameValuePair("page", "r-cart"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
                WebActivity.pendingUrl = "r-cart";
                startActivity(intent);
                Repro.track(getResources().getString(R.string.repro_hone_cart));
            } catch (UnsupportedEncodingException e) {
                Logger.error(null, e);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDialogDismissed(ErrorDialogType s) {
    }

    /**
     * Hides the loading overlay if the layout has one; onResume calls it first so the overlay
     * never stays up after returning to this screen.
     */
    public final void hideProgress() {
        final View customProgress = findViewById(R.id.custom_progress);
        if (customProgress != null) {
            customProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the drawer header image with the no-connection picture; onResume uses it when no
     * active network is found and the banner request is skipped.
     */
    protected final void showNoInternetImage() {
        ((ImageView) findViewById(R.id.nav_img2)).setImageDrawable(getResources().getDrawable(R.drawable.no_internet));
    }

    @Override
    protected final void onResume() {
        final ErrorDialogType errorType = ErrorDialogType.INTERNAL;
        super.onResume();
        hideProgress();
        final NavigationView drawerView = (NavigationView) findViewById(R.id.nav_view);
        drawerMenuView = getLayoutInflater().inflate(R.layout.menu, null);//Menu in left
        drawerView.addView(drawerMenuView);
        // A drawer left open from before the pause is closed so the screen returns in its default
        // state.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        final View menuTcard = findViewById(R.id.menu_tcard);
        if (menuTcard != null) {
            menuTcard.setOnTouchListener(touchListener);
        }
        final View menuDpoint = findViewById(R.id.menu_dpoint);
        if (menuDpoint != null) {
            menuDpoint.setOnTouchListener(touchListener);
        }
        final View qcmApp = findViewById(R.id.qcm_app);
        if (qcmApp != null) {
            qcmApp.setOnTouchListener(touchListener);
        }
        final View menuInfoList = findViewById(R.id.menu_info_list);
        if (menuInfoList != null) {
            menuInfoList.setOnTouchListener(touchListener);
        }
        final View menuSite = findViewById(R.id.menu_site);
        if (menuSite != null) {
            menuSite.setOnTouchListener(touchListener);
        }
        final View menuShopSearch = findViewById(R.id.menu_shop_search);
        if (menuShopSearch != null) {
            menuShopSearch.setOnTouchListener(touchListener);
        }
        final View menuStamp = findViewById(R.id.menu_stamp);
        if (menuStamp != null) {
            menuStamp.setOnTouchListener(touchListener);
        }
        final View menuMemberShip = findViewById(R.id.menu_member_ship);
        if (menuMemberShip != null) {
            menuMemberShip.setOnTouchListener(touchListener);
        }
        final View menuCpn = findViewById(R.id.menu_cpn);
        if (menuCpn != null) {
            menuCpn.setOnTouchListener(touchListener);
        }
        final View menuSns = findViewById(R.id.menu_sns);
        if (menuSns != null) {
            menuSns.setOnTouchListener(touchListener);
        }
        final View menuMemberConf = findViewById(R.id.menu_member_conf);
        if (menuMemberConf != null) {
            menuMemberConf.setOnTouchListener(touchListener);
        }
        final View menuSetting = findViewById(R.id.menu_setting);
        if (menuSetting != null) {
            menuSetting.setOnTouchListener(touchListener);
        }
        final View menuMysize = findViewById(R.id.menu_mysize);
        if (menuMysize != null) {
            menuMysize.setOnTouchListener(touchListener);
        }
        final View menuShopItem = findViewById(R.id.menu_shop_item);
        if (menuShopItem != null) {
            menuShopItem.setOnTouchListener(touchListener);
        }
        final View menuOnlineItem = findViewById(R.id.menu_online_item);
        if (menuOnlineItem != null) {
            menuOnlineItem.setOnTouchListener(touchListener);
        }
        final View menuOnlineHistory = findViewById(R.id.menu_online_history);
        if (menuOnlineHistory != null) {
            menuOnlineHistory.setOnTouchListener(touchListener);
        }
        final View menuMyshop = findViewById(R.id.menu_myshop);
        if (menuMyshop != null) {
            menuMyshop.setOnTouchListener(touchListener);
        }
        final View menuLogin = findViewById(R.id.menu_login);
        if (menuLogin != null) {
            menuLogin.setOnTouchListener(touchListener);
        }
        final View menuLogout = findViewById(R.id.menu_logout);
        if (menuLogout != null) {
            menuLogout.setOnTouchListener(touchListener);
        }
        final View menuQcmLogout = findViewById(R.id.menu_qcm_logout);
        if (menuQcmLogout != null) {
            menuQcmLogout.setOnTouchListener(touchListener);
        }
        final View menuQcmLogin = findViewById(R.id.menu_qcm_login);
        if (menuQcmLogin != null) {
            menuQcmLogin.setOnTouchListener(touchListener);
        }
        final View menuHelp = findViewById(R.id.menu_help);
        if (menuHelp != null) {
            menuHelp.setOnTouchListener(touchListener);
        }
        final View menuInformation = findViewById(R.id.menu_information);
        if (menuInformation != null) {
            menuInformation.setOnTouchListener(touchListener);
        }
        final View menuAppPolicy = findViewById(R.id.menu_app_policy);
        if (menuAppPolicy != null) {
            menuAppPolicy.setOnTouchListener(touchListener);
        }
        final View menuWebPolicy = findViewById(R.id.menu_web_policy);
        if (menuWebPolicy != null) {
            menuWebPolicy.setOnTouchListener(touchListener);
        }
        final View menuTpointPolicy = findViewById(R.id.menu_tpoint_policy);
        if (menuTpointPolicy != null) {
            menuTpointPolicy.setOnTouchListener(touchListener);
        }
        final View menuPrivacyPolicy = findViewById(R.id.menu_privacy_policy);
        if (menuPrivacyPolicy != null) {
            menuPrivacyPolicy.setOnTouchListener(touchListener);
        }
        final View menuSecurityPolicy = findViewById(R.id.menu_security_policy);
        if (menuSecurityPolicy != null) {
            menuSecurityPolicy.setOnTouchListener(touchListener);
        }
        final View menuQcmPolicy = findViewById(R.id.menu_qcm_policy);
        if (menuQcmPolicy != null) {
            menuQcmPolicy.setOnTouchListener(touchListener);
        }
        final View menuAccount = findViewById(R.id.menu_account);
        if (menuAccount != null) {
            menuAccount.setOnTouchListener(touchListener);
        }
        final View qcmLayout = findViewById(R.id.qcm_layout);
        try {
            final View loginLine = findViewById(R.id.login_line);
            final View memberConfLine = findViewById(R.id.member_conf_line);
            final View shopItemLine = findViewById(R.id.shop_item_line);
            final View onlineItemLine = findViewById(R.id.online_item_line);
            final View onlineHistoryLine = findViewById(R.id.online_history_line);
            final View mysizeLine = findViewById(R.id.mysize_line);
            final View myshopLine = findViewById(R.id.myshop_line);
            final View logoutLine = findViewById(R.id.logout_line);
            final View qcmLogoutLine = findViewById(R.id.qcm_logout_line);
            final View qcmLoginLine = findViewById(R.id.qcm_login_line);
            final MemberLoginBean memberLoginBean = userStore.getMemberLogin(appBean.getCstNo());
            final int memberType = userStore.getMemberType();
            userStore.getQcmToken();
            // A stored member login shows the member-only rows and their separator lines and hides
            // login; without one the reverse is applied, so each row always ends in a known state.
            if (memberLoginBean != null) {
                // Loged in
                menuLogin.setVisibility(View.GONE);
                loginLine.setVisibility(View.GONE);
                menuMemberConf.setVisibility(View.VISIBLE);
                menuMysize.setVisibility(View.VISIBLE);
                menuMyshop.setVisibility(View.VISIBLE);
                menuLogout.setVisibility(View.VISIBLE);
                menuShopItem.setVisibility(View.VISIBLE);
                menuOnlineItem.setVisibility(View.VISIBLE);
                menuOnlineHistory.setVisibility(View.VISIBLE);
                memberConfLine.setVisibility(View.VISIBLE);
                shopItemLine.setVisibility(View.VISIBLE);
                onlineItemLine.setVisibility(View.VISIBLE);
                onlineHistoryLine.setVisibility(View.VISIBLE);
                mysizeLine.setVisibility(View.VISIBLE);
                myshopLine.setVisibility(View.VISIBLE);
                logoutLine.setVisibility(View.VISIBLE);
            } else {
                // Unlogin
                menuLogin.setVisibility(View.VISIBLE);
                loginLine.setVisibility(View.VISIBLE);
                menuMemberConf.setVisibility(View.GONE);
                menuMysize.setVisibility(View.GONE);
                menuMyshop.setVisibility(View.GONE);
                menuLogout.setVisibility(View.GONE);
                menuShopItem.setVisibility(View.GONE);
                menuOnlineItem.setVisibility(View.GONE);
                menuOnlineHistory.setVisibility(View.GONE);
                memberConfLine.setVisibility(View.GONE);
                shopItemLine.setVisibility(View.GONE);
                onlineItemLine.setVisibility(View.GONE);
                onlineHistoryLine.setVisibility(View.GONE);
                mysizeLine.setVisibility(View.GONE);
                myshopLine.setVisibility(View.GONE);
                logoutLine.setVisibility(View.GONE);
            }
            // Member type 1 shows the qcm layout and the qcm policy row; every other value hides
            // both. The qcm login and logout rows and their lines are hidden in both cases.
            if (memberType == 1) {
                // QCM Loged in
                menuQcmLogout.setVisibility(View.GONE);
                qcmLogoutLine.setVisibility(View.GONE);

                menuQcmLogin.setVisibility(View.GONE);
                qcmLoginLine.setVisibility(View.GONE);
                qcmLayout.setVisibility(View.VISIBLE);
                menuQcmPolicy.setVisibility(View.VISIBLE);
            } else {
                // QCM Unlogin
                menuQcmLogout.setVisibility(View.GONE);
                qcmLogoutLine.setVisibility(View.GONE);

                menuQcmLogin.setVisibility(View.GONE);
                qcmLoginLine.setVisibility(View.GONE);
                qcmLayout.setVisibility(View.GONE);
                menuQcmPolicy.setVisibility(View.GONE);
            }
            // Staff row visibility depends on sanpou state rather than login, so it is set after
            // the login rows; any exception above, such as a missing view, is logged and skips it.
            updateSanpouStaffMenu();
        } catch (Exception e) {
            Logger.error(null, e);
        }

        final View rootView = findViewById(R.id.conrainer);// finds root for view
        // Posting to the root view delays the runnable until the view is attached and laid out,
        // after onResume has returned.
        rootView.post(new TopInitRunnable(TopActivity.this, 0));

        final SharedPreferences sharedPref = getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
        try {
            // Without stored user info the tab listeners and the banner request are skipped; an
            // exception here shows the error dialog and returns, so the theme, badge and
            // invitation steps below do not run on this resume.
            final UserInfoBean userInfo = userStore.getUserInfo(appBean.getCstNo());
            if (userInfo != null) {
                setupMenuClickListeners();

                if (!"2".equals(userInfo.getSex())) {
                    "1".equals(userInfo.getSex());
                }
                // The network counts as available when the connectivity service reports any active
                // network; the banner request is then queued on the shared HTTP client with a
                // banner handler and a sanpou invitation handler.
                final boolean internetAvailable = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
                if (internetAvailable) {
                    final BannerRequest banner = new BannerRequest(getString(R.string.bunner_url), new BannerResponseHandler(TopActivity.this, 1), new SanpouInviteResponseHandler(TopActivity.this));
                    HttpClientHolder.getInstance().getClient(getApplicationContext()).add(banner);
                } else {
                    showNoInternetImage();
                }
            }
        } catch (Exception e) {
            Logger.error(null, e);
            errorDialog.show(errorType, getSafeFragmentManager());
            return;
        }

        // When the design preference is missing and user info exists, the user's theme is stored
        // and the activity restarts itself with its own intent, returning at once. On the new
        // instance the key is present, so this branch runs at most once per missing preference;
        // without user info the method simply carries on.
        final boolean hasDesign = sharedPref.contains("design");
        if (!hasDesign) {
            try {
                final UserInfoBean userInfo = userStore.getUserInfo(appBean.getCstNo());
                if (userInfo != null) {
                    final int userTheme = userInfo.getTheme();
                    final SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt("design", userTheme);
                    editor.apply();
                    final Intent reIntent = getIntent();
                    finish();
                    startActivity(reIntent);
                    return;
                }
            } catch (Exception e) {
                Logger.error(null, e);
                errorDialog.show(errorType, getSafeFragmentManager());
                return;
            }
        }

        // The badge is refreshed here too because the unread count may have changed while another
        // screen was in front.
        updateBadgeCount();
        if (!activityVisible) {
            checkInvitationLayout();
        }
        final View menus = findViewById(R.id.menus);
        menus.setVisibility(View.GONE);
        menus.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the URL with an ACTION_VIEW intent, so the system picks which installed app handles
     * it.
     */
    private void openUrl(String URL) {
        Uri uri = Uri.parse(URL);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Requests the list of sanpou invitations with the oldest argument and 0 as its last argument,
     * using a BearerAuthHandler AsyncTask and a SanpouInviteResponseHandler callback. It needs a
     * stored member login; when the login is missing the status goes back to 1 and the staff id
     * and date are cleared, as in fetchSanpouInfo.
     */
    private void fetchOldestSanpou() {
        try {
            final boolean hasStored = CryptoHelper.hasMemberLogin(getApplicationContext(), appBean.getCstNo());
            final String encAppId = URLEncoder.encode(userStore.getEncAppId(), "UTF-8");
            if (hasStored && (encAppId != null)) {
                AsyncTask sanpouHandler = new BearerAuthHandler(TopActivity.this);
                ApiRequest sanpouRequest = new SanpouInviteListRequest(TopActivity.this, encAppId, "oldest", 0);
                sanpouRequest.setCallback(new SanpouInviteResponseHandler(TopActivity.this));
                sanpouHandler.execute(new ApiRequest[]{sanpouRequest});
            } else {
                userStore.updateSanpouStatus(1);
                userStore.updateSanpouStaff(null);
                userStore.updateSanpouDate(null);
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error(null, e);
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (memberDialogShowing) {
            memberDialogShowing = false;
            memberDialog.dismiss();
        }

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        if (!tasksRunning) {
            tasksRunning = true;
            firstRequest.release();
            secondRequest.release();
            thirdRequest.release();
            fourthRequest.release();
            firstRequest = null;
            secondRequest = null;
            thirdRequest = null;
            fourthRequest = null;
        }

        final NavigationView drawerView = (NavigationView) findViewById(R.id.nav_view);
        drawerView.removeView(drawerMenuView);
        drawerMenuView = null;
    }

    @Override
    protected final void onRestart() {
        super.onRestart();
    }

    @Override
    protected final void onStart() {
        super.onStart();
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Clearing this flag lets the next onResume run checkInvitationLayout.
        activityVisible = false;
    }

    @Override
    public final void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        final View coordinator = findViewById(R.id.coordinator);
        if (coordinator != null) {
            ViewGroup group = (ViewGroup) coordinator;
            clearImages(group);
        }
        System.gc();
    }

    /**
     * Opens an arbitrary URL in WebActivity with the footer shown. The busy flag blocks further
     * calls until something clears it; showMemberDialog is the only method here that sets it back
     * to false.
     */
    final void openWebPage(String url) {
        if (!busy) {
            busy = true;
            final Intent intent = new Intent(getApplication(), WebActivity.class);
            final ArrayList<NameValuePair> accessParams = new ArrayList<NameValuePair>();
            try {
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", url);
                intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", true);
                startActivity(intent);
                cancelRequests();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onPageReady(int index) {
        final ErrorDialogType errorType = ErrorDialogType.INTERNAL;
        Intent intent = new Intent(getApplication(), WebActivity.class);
        final ArrayList<NameValuePair> accessParams = new ArrayList<NameValuePair>();

        try {
            // With a member login the point data comes from MemberPointBean, otherwise from
            // TPointBean. A value that is present and not disable opens the point link page;
            // otherwise a logged-in user gets the procedures redirect and a guest gets the terms
            // page. Any failure shows the error dialog and returns before navigation.
            if (index == R.id.menu_tcard) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_tcard));
                final boolean hasStored = CryptoHelper.hasMemberLogin(getApplicationContext(), appBean.getCstNo());
                try {
                    if (hasStored) {
                        final MemberPointBean memberPoint = userStore.getMemberPoint(appBean.getCstNo());
                        if (memberPoint != null && !StringUtils.isEmpty(memberPoint.getTPoint()) && !memberPoint.getTPoint().equals("disable")) {
                            accessParams.add(new BasicNameValuePair("page", "m_tpoint_link"));
                            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.tpoint_url_base));
                            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                        } else {
                            accessParams.add(new BasicNameValuePair("page", "r-tpoint_procedures"));
                            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                        }
                    } else {
                        final TPointBean tpoint = userStore.getTPoint(appBean.getCstNo());
                        if (tpoint != null && !StringUtils.isEmpty(tpoint.getTPoint()) && !tpoint.getTPoint().equals("disable")) {
                            accessParams.add(new BasicNameValuePair("page", "m_tpoint_link"));
                            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.tpoint_url_base));
                            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                        } else {
                            accessParams.add(new BasicNameValuePair("page", "tpoint_terms"));
                            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.tpoint_url_base));
                            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                        }
                    }
                    intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
                } catch (Exception e) {
                    Logger.error(e);
                    errorDialog.show(errorType, getSafeFragmentManager());
                    return;
                }
            } else if (index == R.id.menu_dpoint) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_dpoint));
                final String dpointUrl = getString(R.string.dpoint_deeplink);
                openUrl(dpointUrl);
                cancelRequests();
                return;
            } else if (index == R.id.qcm_app) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_qcm));
                try {
                    // An empty qcm token sends the login-with-parameters page, any other token the
                    // qcm menu page; both go through the redirect base without the footer.
                    if (userStore.getQcmToken().equals("")) {
                        accessParams.add(new BasicNameValuePair("page", "r-qcm_login_param"));
                    } else {
                        accessParams.add(new BasicNameValuePair("page", "r-qcm_menu"));
                    }
                    intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                    intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                    intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
                } catch (Exception e) {
                    Logger.error(e);
                    errorDialog.show(errorType, getSafeFragmentManager());
                    return;
                }
            } else if (index == R.id.info_icon) {
                CryptoHelper.trackEvent(getString(R.string.repro_hone_info));
                accessParams.add(new BasicNameValuePair("page", "message"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.web_url_base));

                final int status = userStore.getSanpouStatus();
                accessParams.add(new BasicNameValuePair("mystaff", String.valueOf(status)));
                final String tabStatus = userStore.isSanpouUsedCheck() ? "on" : "off";
                accessParams.add(new BasicNameValuePair("tab", tabStatus));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
            } else if (index == R.id.menu_info_list) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_info));
                accessParams.add(new BasicNameValuePair("page", "message"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.web_url_base));

                final int status = userStore.getSanpouStatus();
                accessParams.add(new BasicNameValuePair("mystaff", String.valueOf(status)));
                final String tabStatus = userStore.isSanpouUsedCheck() ? "on" : "off";
                accessParams.add(new BasicNameValuePair("tab", tabStatus));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
            } else if (index == R.id.menu_site) {//shopping
                try {
                    final UserInfoBean userInfo = userStore.getUserInfo(appBean.getCstNo());
                    // Sex and prefecture codes are sent as two-digit strings, so "1" becomes "01"
                    // and "13" stays "13"; an empty value is sent as an empty string. A
                    // non-numeric value throws here and, like a missing user info record, ends in
                    // the error dialog without navigating.
                    String sex = StringUtils.isEmpty(userInfo.getSex()) ? "" : String.format("%1$02d", Integer.valueOf(userInfo.getSex()));
                    String pref = StringUtils.isEmpty(userInfo.getState()) ? "" : String.format("%1$02d", Integer.valueOf(userInfo.getState()));
                    CryptoHelper.trackEvent(getString(R.string.repro_menu_shopping));
                    accessParams.add(new BasicNameValuePair("page", "r-shopping"));
                    accessParams.add(new BasicNameValuePair("sexId", sex));
                    accessParams.add(new BasicNameValuePair("prefId", pref));
                    intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                    intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                    intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
                    WebActivity.pendingUrl = "r-shopping";
                } catch (Exception e) {
                    Logger.error(e);
                    errorDialog.show(errorType, getSafeFragmentManager());
                    return;
                }
            } else if (index == R.id.menu_shop_search) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_shop_search));
                accessParams.add(new BasicNameValuePair("page", "r-shop_search"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                WebActivity.pendingUrl = "r-shop_search";
            } else if (index == R.id.menu_stamp) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_stamp));
                accessParams.add(new BasicNameValuePair("page", "stamp"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.web_url_base));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
            } else if (index == R.id.menu_member_ship) {
                // Members with a stored login get the member card page with the web header hidden.
                // Guests with no qcm token see the member dialog, with the drawer closed first and
                // no page started; guests with a token get the qcm signup page instead.
                if ((CryptoHelper.hasMemberLogin(getApplicationContext(), appBean.getCstNo()))) {
                    CryptoHelper.trackEvent(getString(R.string.repro_menu_member_ship));
                    accessParams.add(new BasicNameValuePair("page", "r-member_card"));
                    intent.putExtra("jp.co.quaroro.scout.WEB_HEADER", false);
                    intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                    intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                    WebActivity.pendingUrl = "r-member_card";
                } else {
                    final String qcmToken = userStore.getQcmToken();
                    if (qcmToken.equals("")) {
                        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                            drawerLayout.closeDrawer(GravityCompat.START);
                        }
                        CryptoHelper.trackEvent(getString(R.string.repro_menu_dummy_member_ship));
                        showMemberDialog();
                        return;
                    } else {
                        CryptoHelper.trackEvent(getString(R.string.repro_menu_member_ship));
                        accessParams.add(new BasicNameValuePair("page", "signup_member_qcm"));
                        intent.putExtra("jp.co.quaroro.scout.WEB_HEADER", false);
                        intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.web_url_base));
                        intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                        WebActivity.pendingUrl = "signup_member_qcm";
                    }
                }
            } else if (index == R.id.menu_cpn) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_coupon));
                accessParams.add(new BasicNameValuePair("page", "coupon"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.web_url_base));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                WebActivity.pendingUrl = "coupon";
            } else if (index == R.id.menu_sns) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_sns));
                accessParams.add(new BasicNameValuePair("page", "contents"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.web_url_base));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
            } else if (index == R.id.menu_member_conf) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_member_conf));
                accessParams.add(new BasicNameValuePair("page", "r-member_setting"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
            } else if (index == R.id.menu_setting) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_setting));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.web_url_base));
                accessParams.add(new BasicNameValuePair("page", "setting"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
            } else if (index == R.id.menu_mysize) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_mysize));
                accessParams.add(new BasicNameValuePair("page", "r-my_size"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
            } else if (index == R.id.menu_shop_item) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_shop_item));
                accessParams.add(new BasicNameValuePair("page", "r-shop_history"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
            } else if (index == R.id.menu_online_item) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_online_item));
                accessParams.add(new BasicNameValuePair("page", "r-shop_order"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
            } else if (index == R.id.menu_online_history) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_online_history));
                accessParams.add(new BasicNameValuePair("page", "r-history_list"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
            } else if (index == R.id.menu_myshop) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_myshop));
                accessParams.add(new BasicNameValuePair("page", "r-my_shop"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
            } else if (index == R.id.menu_login) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_login));
                accessParams.add(new BasicNameValuePair("page", "r-login"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
            } else if (index == R.id.menu_logout) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_logout));
                accessParams.add(new BasicNameValuePair("page", "r-logout"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
            } else if (index == R.id.menu_help) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_help));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.web_url_base));
                accessParams.add(new BasicNameValuePair("page", "faq"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
            } else if (index == R.id.menu_information) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_information));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.web_url_base));
                accessParams.add(new BasicNameValuePair("page", "inquiry"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
            } else if (index == R.id.menu_account) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_account));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.web_url_base));
                accessParams.add(new BasicNameValuePair("page", "account"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
            } else if (index == R.id.menu_app_policy) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_app_policy));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.web_url_base));
                accessParams.add(new BasicNameValuePair("page", "apppolicy"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
            } else if (index == R.id.menu_privacy_policy) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_privacy_policy));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                accessParams.add(new BasicNameValuePair("page", "r-privacy_policy_aoyama"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
            } else if (index == R.id.menu_web_policy) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_web_policy));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                accessParams.add(new BasicNameValuePair("page", "r-privacy_policy_ec"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
            } else if (index == R.id.menu_tpoint_policy) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_tpoint_policy));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.web_url_base));
                accessParams.add(new BasicNameValuePair("page", "tpoint_policy"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
            } else if (index == R.id.menu_security_policy) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_security_policy));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                accessParams.add(new BasicNameValuePair("page", "r-security_policy_aoyama"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
            } else if (index == R.id.menu_qcm_policy) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_qcm_policy));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", getString(R.string.redirect_url_base));
                accessParams.add(new BasicNameValuePair("page", "r-qcm_policy"));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(accessParams));
                intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
            } else if (index == R.id.menu_sanpou_staff) {
                CryptoHelper.trackEvent(getString(R.string.repro_menu_sanpou_staff));
                final Intent sanpouIntent = buildSanpouInfoIntent();
                if (sanpouIntent == null) {
                    throw new UnsupportedEncodingException("getEncAppId() is empty.");
                } else {
                    intent = sanpouIntent;
                    appBean.setSanpouAccessed(true);
                }
            } else {
                //ignored.
                return;
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error(e);
            intent = null;
            errorDialog.show(errorType, getSafeFragmentManager());
        }

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        if (intent != null) {
            startActivity(intent);
        }
        cancelRequests();
    }

    // opens member dialog
    @SuppressLint("ClickableViewAccessibility")
    final void showMemberDialog() {
        Repro.track(getString(R.string.repro_dummy_member));
        busy = false;
        final ImageView no = (ImageView) memberDialog.findViewById(R.id.re_login);
        no.setOnTouchListener(new ReloginTouchListener(TopActivity.this));
        final ImageView sample = (ImageView) memberDialog.findViewById(R.id.sample);
        sample.setOnTouchListener(new DialogTouchListener(TopActivity.this, 0));
        memberDialog.show();
        memberDialogShowing = true;
    }
}
