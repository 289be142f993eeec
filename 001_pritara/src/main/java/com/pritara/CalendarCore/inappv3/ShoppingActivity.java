/*
 * Runs the in-app shop screen: it lists features and sticker books with their coin prices and
 * owned state, lets the user pick a row, checks the coin balance, and unlocks the item once the
 * coins are spent. loadShoppingData fills four parallel lists (index, owned flag, label, price)
 * from the buy_items and buy_coin_items resources and BuySettings state, then hands them to
 * ShoppingListAdapter, which is given MyHandler; a what-0 message from it starts a purchase.
 * MyHandler turns the row into a buy_items index in buyIndex and then opens either the diary
 * background picker or a confirm dialog. Both paths end in spendIcons, and buyResult records the
 * unlock and rebuilds the list. Coins stay in BuySettings unless useTapjoy is set; in that case
 * spending, awards and balance queries go through TapjoyConnect, whose callbacks set currentState
 * and post updateResultsInUi to the main thread.
 */
package com.pritara.CalendarCore.inappv3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyVideoNotifier;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.Catlendar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * 顯示Shopping List
 */

public class ShoppingActivity extends Activity implements
        View.OnClickListener, TapjoyNotifier, TapjoyFeaturedAppNotifier,
        TapjoySpendPointsNotifier,
        TapjoyDisplayAdNotifier, TapjoyAwardPointsNotifier,
        TapjoyEarnedPointsNotifier, TapjoyVideoNotifier {

    ImageView backButton;

    ImageButton offerWallButton;
    ImageButton moreCoinsButton;

    Button pointsTextView;

    ListView shoppingListView;
    ShoppingListAdapter shopListAdapter;
    MyHandler myHandler;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * Tapjoy callbacks run on the UI thread.
     */
    final Handler mHandler = new Handler();
    /**
     * Title for the earn dialog; several callbacks also overwrite it with status or error text,
     * which only showEarnDialog ever displays.
     */
    String displayText = "";
    /**
     * Label and price of the chosen item, built in MyHandler; shown in the confirm dialog and
     * passed to the background picker.
     */
    String buyMsg = "";
    /**
     * Price of the pending purchase, set in MyHandler and spent in spendIcons.
     */
    int buyCoins = 0;
    /**
     * Index into BuySettings.buyItems and the buy_items resource for the pending purchase, not the
     * list row; the two differ by one past the hidden display-date row outside zh/ja locales.
     */
    int buyIndex = 0;
    /**
     * Background chosen in the picker, 1-based; buyResult stores buyBgIndex - 1.
     */
    int buyBgIndex = 0;

    /**
     * Four parallel lists with one entry per shown row, rebuilt by each loadShoppingData;
     * _isBuyArrayList holds 1 for owned, 0 for not owned and -1 for a row to hide.
     */
    private List<Integer> _indexArrayList = null;
    private List<Integer> _isBuyArrayList = null;
    private List<String> _textArrayList = null;
    private List<Integer> _coinArrayList = null;

    Context context;
    /**
     * Outcome of the last Tapjoy spend, set by the spend callbacks and cleared after
     * updateResultsInUi applies it.
     */
    boolean isBuyOK = false;

    // Constants to check the current state of the app
    public int currentState = -1; //  0 = spend ok , 1 = earn ok , 2 = getupdatePoint , 3 getAward

    /**
     * Values for currentState; updateResultsInUi can switch on them because these final ints have
     * constant initializers.
     */
    public final int spendCoins = 0;
    public final int earnCoins = 1;
    public final int getCoins = 2;
    public final int awardCoins = 3;
    String currency_name;
    /**
     * Last balance reported by Tapjoy; MyHandler uses it as the balance only when useTapjoy is
     * set.
     */
    int point_total;

    /**
     * buy_items index where the sticker book rows begin; buyResult subtracts it to get back the
     * book number.
     */
    int stickerStartIndex = 0;

    View tmpSelectedView = null;
    /**
     * -1 means no row chosen; holds a buy_items index inside loadShoppingData and a row position
     * after a tap.
     */
    int selectedIndex = -1;
    String buyItemStr = "";

    /**
     * When false, every coin operation uses the local BuySettings balance; Tapjoy is still
     * connected and queried, but its point totals are not shown.
     */
    boolean useTapjoy = false;

    public final int CALL_MORECOINS = 1;

    /**
     * Row position where the openDisplayDate item is expected, recomputed in loadShoppingData from
     * the sticker book count.
     */
    int notDisplayIndex = -1;
    /**
     * Sticker books below this index are free and get no row; with the value 1, book 0 is never
     * listed.
     */
    int freeStickerPage = 1;
    public final int CALLUNLOCK_BG = 3;

    /**
     * Called when the activity is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: Tapjoy connects before any getTapjoyConnectInstance call below, the
        // layout is set before findViewById, and buyItemStr is read before loadShoppingData uses
        // it to preselect a row.
        super.onCreate(savedInstanceState);

        context = this;

        TapjoyInit();

        // Screens at least 1080 pixels wide get the large layout.
        if (SystemSettings.getW() >= 1080) {
            setContentView(R.layout.shopping_big);
        } else {
            setContentView(R.layout.shopping);
        }

        // buyItem names a buy_items or sticker key to preselect; a missing value still leaves
        // buyItemStr non-null, so the equals calls in loadShoppingData never receive null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            buyItemStr = extras.getString("buyItem");
            if (buyItemStr == null) {
                buyItemStr = "";
            }
        }

        offerWallButton = (ImageButton) findViewById(R.id.go_offerwall);
        offerWallButton.setOnClickListener(this);

        moreCoinsButton = (ImageButton) findViewById(R.id.go_morecoins);
        moreCoinsButton.setOnClickListener(this);


        pointsTextView = (Button) findViewById(R.id.user_coins);

        backButton = (ImageView) findViewById(R.id.shop_back);
        backButton.setOnClickListener(this);

        shoppingListView = (ListView) findViewById(R.id.shopping_list_view);
        shoppingListView.setCacheColorHint(0);

        // The adapter gets MyHandler so buy taps come back as messages, and it must exist before
        // loadShoppingData calls init on it.
        myHandler = new MyHandler();

        shopListAdapter = new ShoppingListAdapter(this, myHandler);

        loadShoppingData();

        // Each pending diary-add award is worth 500 coins, so a count of 3 grants 1500; with no
        // award the balance is only fetched or displayed.
        int count = BuySettings.getDiaryAddAward(context);
        if (count > 0) {
            Log.d("com.pritara.Catlendar", "award count=" + count);
            if (useTapjoy) {
                TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(count * 500, this);
            } else {
                // setMyCoins receives the granted amount here, while spendIcons passes a negative
                // price to the same call.
                BuySettings.setMyCoins(context, count * 500);
                updateMyCoinText();
            }
        } else {
            if (useTapjoy) {
                // merchant's Tap Points total.
                TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
            } else {
                updateMyCoinText();
            }
        }

        // On API levels above 10 the thread policy is replaced with one that permits every
        // operation, so disk and network calls on the main thread are not flagged.
        if (Build.VERSION.SDK_INT > 10) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);

        }

        // One-time welcome grant of 15000 coins; the SendFreeCoin_1 flag is set before the grant
        // and checked here on each onCreate.
        if (BuySettings.getBuyItem(this, "SendFreeCoin_1") == false) {

            long currantDatetime = System.currentTimeMillis();
            String yearStr = (new SimpleDateFormat("yyyy")).format(new Date(currantDatetime));
            String monthStr = (new SimpleDateFormat("MM")).format(new Date(currantDatetime));
            String dayStr = (new SimpleDateFormat("dd")).format(new Date(currantDatetime));

            int year = Integer.parseInt(yearStr);
            int month = Integer.parseInt(monthStr);
            int day = Integer.parseInt(dayStr);

            BuySettings.setBuyItem(this, "SendFreeCoin_1");

            if (useTapjoy) {
                TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(15000, this);
            } else {
                BuySettings.setMyCoins(context, 15000);
                updateMyCoinText();
            }
        }
    }


    /**
     * Shows the local BuySettings balance; in Tapjoy mode the text is instead set from point_total
     * in updateResultsInUi.
     */
    private void updateMyCoinText() {
        int coin = BuySettings.getMyCoins(context);
        pointsTextView.setText(String.valueOf(coin));
    }

    /**
     * Rebuilds all rows from scratch on every call (onCreate and each successful buy), so owned
     * flags and the diary background counter follow BuySettings after loadDB. Row k holds
     * buy_items entry k for every k, including the sticker block, until the display-date row is
     * removed outside zh/ja locales.
     */
    private void loadShoppingData() {

        Log.d("com.pritara.Catlendar", "loadShoppingData......");

        // With 4 sticker books this gives 2 + 3 = 5, so the code expects openDisplayDate to be
        // buy_items entry 5.
        notDisplayIndex = 2 + (BuySettings.openStickerBooks.length - 1);

        Resources res = this.getResources();
        // The buy_items labels and buy_coin_items prices are indexed in step with the
        // BuySettings.buyItems keys.
        String[] buyItems = res.getStringArray(R.array.buy_items);

        int[] buycoinItems = res.getIntArray(R.array.buy_coin_items);

        Log.d("com.pritara.Catlendar", "buyItems COUNT......" + buyItems.length);
        Log.d("com.pritara.Catlendar", "buycoinItems COUNT......" + buycoinItems.length);


        // The stored purchase state is reloaded before the flags below are read.
        BuySettings.loadDB(context);

        _indexArrayList = new ArrayList<Integer>();
        _isBuyArrayList = new ArrayList<Integer>();
        _textArrayList = new ArrayList<String>();
        _coinArrayList = new ArrayList<Integer>();

        String currentLocale = SystemSettings.getLocale();
        Log.d("com.pritara.Catlendar", "locale=" + currentLocale);

        for (int i = 0; i < buyItems.length; i++) {
            Log.d("com.pritara.Catlendar", "i=" + i);
            // Diary backgrounds count as owned only once every background is open.
            if (BuySettings.buyItems[i] == "openDiaryBg") {
                if (BuySettings.openDiaryCount == BuySettings.openDiaryBg.length) {
                    _isBuyArrayList.add(1);
                } else {
                    _isBuyArrayList.add(0);
                }
            } else if (BuySettings.buyItems[i] == "openStickerBooks") {
                // Each sticker book from freeStickerPage upward gets one row; book j lands on row
                // j - freeStickerPage + i, so with i = 2 and freeStickerPage 1, book 1 is row 2
                // and book 3 is row 4.
                stickerStartIndex = i;
                for (int j = freeStickerPage; j < BuySettings.openStickerBooks.length; j++) {
                    if (BuySettings.openStickerBooks[j]) {
                        _isBuyArrayList.add(1);
                    } else {
                        _isBuyArrayList.add(0);
                    }
                    _indexArrayList.add(j - freeStickerPage + i);
                    _textArrayList.add(buyItems[j - freeStickerPage + i]);
                    _coinArrayList.add(buycoinItems[j - freeStickerPage + i]);

                    Log.d("xxxxxxxxxx", "add...." + j);

                    Log.d("xxxxxxxxxx", "BuySettings.stickerItems[index]...." + BuySettings.stickerItems[j]);
                    // A buyItem extra that names a sticker key preselects that book's row.
                    if (buyItemStr.equals(BuySettings.stickerItems[j])) {
                        selectedIndex = j - freeStickerPage + i;
                    }
                }
                // skip the sticker book entries already added above
                i += (BuySettings.openStickerBooks.length - freeStickerPage) - 1;
                // With 3 paid books the jump of 2 plus the loop's i++ moves i from 2 to 5, the
                // first entry after the block.
                continue;
            } else if (BuySettings.buyItems[i] == "openDiaryAdd") {
                if (BuySettings.openDiaryAdd) {
                    _isBuyArrayList.add(1);
                } else {
                    _isBuyArrayList.add(0);
                }
            } else if (BuySettings.buyItems[i] == "openCalendarBg") {
                if (BuySettings.openCalendarBg) {
                    _isBuyArrayList.add(1);
                } else {
                    _isBuyArrayList.add(0);
                }
            } else if (BuySettings.buyItems[i] == "openDisplayDate") {
                Log.d("xxxxxxxxx", "not display i=" + i);
                // openDisplayDate is offered only in zh and ja locales; elsewhere -1 marks the row
                // for removal after the loop.
                if (currentLocale.contains("zh") || currentLocale.contains("ja")) {

                    if (BuySettings.openDisplayDate) {
                        _isBuyArrayList.add(1);
                    } else {
                        _isBuyArrayList.add(0);
                    }
                } else {
                    _isBuyArrayList.add(-1);
                }
            } else if (BuySettings.buyItems[i] == "openEventCategory") {
                if (BuySettings.openEventCategory) {
                    _isBuyArrayList.add(1);
                } else {
                    _isBuyArrayList.add(0);
                }
            } else if (BuySettings.buyItems[i] == "openDiaryCategory") {
                if (BuySettings.openDiaryCategory) {
                    _isBuyArrayList.add(1);
                } else {
                    _isBuyArrayList.add(0);
                }
            } else if (BuySettings.buyItems[i] == "openPassword") {
                if (BuySettings.openPassword) {
                    _isBuyArrayList.add(1);
                } else {
                    _isBuyArrayList.add(0);
                }
            } else if (BuySettings.buyItems[i] == "openDiySticker") {
                if (BuySettings.openDiySticker) {
                    _isBuyArrayList.add(1);
                } else {
                    _isBuyArrayList.add(0);
                }
            } else if (BuySettings.buyItems[i] == "openDataBackUp") {
                if (BuySettings.openDataBackUp) {
                    _isBuyArrayList.add(1);
                } else {
                    _isBuyArrayList.add(0);
                }
            } else if (BuySettings.buyItems[i] == "removeAds") {
                if (BuySettings.removeAds) {
                    _isBuyArrayList.add(1);
                } else {
                    _isBuyArrayList.add(0);
                }
            }

            // Every non-sticker entry adds one row to the index, label and price lists here; its
            // owned flag was added above.
            _indexArrayList.add(i);
            if (BuySettings.buyItems[i] == "openDiaryBg") {
                // The diary background label shows progress: 3 of 10 backgrounds open gives the
                // label followed by (3/10).
                _textArrayList.add(buyItems[i] + "(" + BuySettings.openDiaryCount + "/" + BuySettings.openDiaryBg.length + ")");
            } else {
                _textArrayList.add(buyItems[i]);
            }
            _coinArrayList.add(buycoinItems[i]);

            // A matching buyItem extra records its buy_items index as the row to preselect.
            if (buyItemStr != null && buyItemStr.equals(BuySettings.buyItems[i])) {
                Log.d("xxxxxxxxx", "user想購買項目..." + buyItemStr);
                selectedIndex = i;
            }

        }

        // Removing the -1 row shifts every later row up by one; the selection code below and
        // MyHandler account for that shift.
        if (_isBuyArrayList.get(notDisplayIndex) == -1) {

            Log.d("xxxxxxxxx", "_textArrayList" + _textArrayList.get(notDisplayIndex));

            _indexArrayList.remove(notDisplayIndex);
            _textArrayList.remove(notDisplayIndex);
            _coinArrayList.remove(notDisplayIndex);
            _isBuyArrayList.remove(notDisplayIndex);
        }

        shopListAdapter.init(_indexArrayList, _isBuyArrayList, _textArrayList, _coinArrayList);

        // selectedIndex is still a buy_items index here; outside zh/ja an index past the removed
        // row becomes index - 1, so 8 becomes row 7.
        if (currentLocale.contains("zh") || currentLocale.contains("ja")) {
            shopListAdapter.setSelectedIndex(selectedIndex);
        } else {
            if (selectedIndex > notDisplayIndex) {
                shopListAdapter.setSelectedIndex(selectedIndex - 1);
            } else {
                shopListAdapter.setSelectedIndex(selectedIndex);
            }
        }

        shoppingListView.setAdapter(shopListAdapter);

        // Scrolls only when a row is selected; after a purchase MyHandler has set selectedIndex,
        // so the reloaded list returns to the bought row.
        if (selectedIndex != -1) {
            if (currentLocale.contains("zh") || currentLocale.contains("ja")) {
                shoppingListView.setSelection(selectedIndex);
            } else {
                if (selectedIndex > notDisplayIndex) {
                    shoppingListView.setSelection(selectedIndex - 1);
                } else {
                    shoppingListView.setSelection(selectedIndex);
                }
            }
        }

        // A tap only highlights the row and informs the adapter, since buying starts from the
        // adapter's message to MyHandler. The previously tapped view goes back to the plain bar
        // first, and a width of exactly 1080 picks the _big drawables.
        shoppingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (tmpSelectedView != null) {
                    if (SystemSettings.getW() == 1080) {
                        tmpSelectedView.setBackgroundResource(R.drawable.shop_textbar_big);
                    } else {
                        tmpSelectedView.setBackgroundResource(R.drawable.shop_textbar);
                    }
                }
                if (SystemSettings.getW() == 1080) {
                    view.setBackgroundResource(R.drawable.shop_textbar_1_big);
                } else {
                    view.setBackgroundResource(R.drawable.shop_textbar_1);
                }

                tmpSelectedView = view;
                selectedIndex = position;

                shopListAdapter.setSelectedIndex(selectedIndex);

            }

        });

    }

    /**
     * Diary backgrounds are chosen in DiaryBackgroundImageSwitcher, which gets fromshop and
     * buyMsg; its OK result with bgIndex comes back to onActivityResult, which then spends the
     * coins.
     */
    private void goToUnlockBg() {
        Intent it = new Intent();
        it.setClassName("com.pritara.Catlendar",
                "com.pritara.CalendarCore.diary.DiaryBackgroundImageSwitcher");

        it.putExtra("fromshop", 1);
        it.putExtra("buyMsg", buyMsg);
        startActivityForResult(it, CALLUNLOCK_BG);
    }


    /**
     * Both request codes come from this activity: CALL_MORECOINS from the more-coins screen and
     * CALLUNLOCK_BG from the background picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("com.pritara.Catlendar", " requestCode" + requestCode + "...resultCode" + resultCode);
        switch (requestCode) {
            case CALL_MORECOINS:
                // When CalendarSettings.getCalendar returns true, the shop closes after the
                // more-coins screen returns.
                if (CalendarSettings.getCalendar(this)) {
                    finish();
                }
                // The balance is refreshed either way, since coins may have been earned before
                // backing out.
                if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {

                    updateMyCoinText();
                }
                break;
            case CALLUNLOCK_BG:
                // -1 is RESULT_OK, so a cancelled picker spends nothing; a missing bgIndex
                // defaults to 1, which buyResult stores as background 0.
                if (resultCode == -1) {
                    buyBgIndex = data.getIntExtra("bgIndex", 1);
                    Log.d("com.pritara.Catlendar", "buyBgIndex=" + buyBgIndex);

                    spendIcons();
                }
                break;
        }
    }

    /**
     * Takes buyCoins from the balance. In Tapjoy mode the outcome arrives later in
     * getSpendPointsResponse or its failure callback, which reach buyResult through
     * updateResultsInUi; in local mode the balance is reduced and the item unlocked at once.
     */
    public void spendIcons() {
        if (useTapjoy) {
            TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(buyCoins, this);
        } else {
            BuySettings.setMyCoins(context, -buyCoins);
            updateMyCoinText();

            buyResult(true);
        }
    }

    /**
     * Unlocks the item at buyIndex and reloads the shop, and a false result changes nothing. For
     * sticker books the row formula runs in reverse: with stickerStartIndex 2 and freeStickerPage
     * 1, buyIndex 4 opens book 3.
     */
    public void buyResult(boolean success) {

        if (success) {
            if (BuySettings.buyItems[buyIndex] == "openDiaryBg") {
                // buyBgIndex comes 1-based from the picker and is stored 0-based.
                BuySettings.setDiaryItemOpen(context, buyBgIndex - 1);
            } else if (BuySettings.buyItems[buyIndex] == "openStickerBooks") {
                BuySettings.setStickerItemOpen(context, (buyIndex - stickerStartIndex) + freeStickerPage);
            } else {
                BuySettings.setItemOpen(context, BuySettings.buyItems[buyIndex]);
            }

            Log.d("xxxxxxxxxxxx", "reload shopping data...");
            loadShoppingData();
        }
    }


    /**
     * OK spends buyCoins through spendIcons; Cancel only dismisses, and the next purchase
     * overwrites buyIndex and buyCoins.
     */
    private void showBuyDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.buy_check);
        alertDialog.setMessage(buyMsg);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int b) {
                spendIcons();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int b) {
            }
        });
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Shown when the balance is zero or below the chosen item's price.
     */
    private void showNotEnoughDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("");
        alertDialog.setMessage(R.string.buy_nocoin);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int b) {
            }
        });
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Buttons are told apart by view id; the offer wall always opens through Tapjoy, whatever the
     * value of useTapjoy.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == offerWallButton.getId()) {
            TapjoyConnect.getTapjoyConnectInstance().showOffers();
        } else if (v.getId() == moreCoinsButton.getId()) {
            goToMoreCoinsActivity();
        } else if (v.getId() == backButton.getId()) {
            backToLastActivity();
        }
    }

    private void goToSponsorPayActivity() {

    }

    /**
     * Started with CALL_MORECOINS so that onActivityResult refreshes the balance on return.
     */
    private void goToMoreCoinsActivity() {
        Intent it = new Intent();
        it.setClassName("com.pritara.Catlendar",
                "com.pritara.CalendarCore.inappv3.MoreCoinsActivity");


        startActivityForResult(it, CALL_MORECOINS);
    }

    /**
     * Connects with no extra flags and makes this activity the earned-points notifier, so
     * earnedTapPoints receives coins earned from offers.
     */
    private void TapjoyInit() {
        // Enable logging

        TapjoyLog.enableLogging(true);

        Hashtable<String, String> connectFlags = new Hashtable<String, String>();


        // Connect into Tapjoy

        TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY", connectFlags);

        // Set the earned points notifier object
        TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);

    }


    /**
     * Runs on the main thread from mUpdateResults and acts on currentState as it stands when it
     * runs, not when it was posted. A spend applies isBuyOK through buyResult and clears it, an
     * earn shows the earn dialog, and get and award only refresh the text in Tapjoy mode.
     */
    private void updateResultsInUi() {
        if (pointsTextView != null) {
            switch (currentState) {
                case spendCoins:
                    Log.d("zzzzzzzzzzzzz", "spen coins....");
                    buyResult(isBuyOK);
                    isBuyOK = false;
                    if (useTapjoy) {
                        pointsTextView.setText(String.valueOf(point_total));
                    }
                    break;
                case earnCoins:
                    // The dialog can fail once the activity is no longer shown; the exception is
                    // logged and dropped.
                    try {
                        showEarnDialog();
                        if (useTapjoy == false) {
                            updateMyCoinText();
                        }
                    } catch (Exception e) {
                        Log.d("com.pritara.Catlendar", "不在此頁面了...");
                    }
                    break;
                case getCoins:
                    if (useTapjoy) {
                        pointsTextView.setText(String.valueOf(point_total));
                    }
                    break;
                case awardCoins:
                    if (useTapjoy) {
                        pointsTextView.setText(String.valueOf(point_total));
                    }
                    break;
            }
        }
    }

    /**
     * displayText becomes the title, and the dialog has no message body.
     */
    private void showEarnDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(displayText);


        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int b) {
            }
        });


        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Tapjoy balance reply; it stores the total and posts the refresh to mHandler, so the view is
     * touched on the main thread.
     */
    @Override
    public void getUpdatePoints(String currencyName, int pointTotal) {
        Log.i("EASY_APP", "currencyName: " + currencyName);
        Log.i("EASY_APP", "pointTotal: " + pointTotal);
        currency_name = currencyName;
        point_total = pointTotal;
        currentState = getCoins;
        mHandler.post(mUpdateResults);
    }

    /**
     * On failure point_total keeps its last value, so the posted refresh shows the previous total.
     */
    @Override
    public void getUpdatePointsFailed(String error) {
        Log.i("EASY_APP", "getTapPoints error: " + error);
        displayText = "Unable to retrieve tap points from server.";
        currentState = getCoins;
        mHandler.post(mUpdateResults);
    }


    /**
     * Shared by every callback that needs a UI update.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateResultsInUi();
        }
    };

    /**
     * A featured app reply shows Tapjoy's full-screen ad right away.
     */
    @Override
    public void getFeaturedAppResponse(TapjoyFeaturedAppObject fturedAppObject) {
        Log.i("EASY_APP", "Displaying Full Screen Ad..");
        TapjoyConnect.getTapjoyConnectInstance().showFeaturedAppFullScreenAd();
    }

    @Override
    public void getFeaturedAppResponseFailed(String error) {
        Log.i("EASY_APP", "No Full Screen Ad to display: " + error);
        displayText = "No Full Screen Ad to display.";
    }

    /**
     * A successful spend records the new total and marks the purchase as good, so
     * updateResultsInUi unlocks the item.
     */
    @Override
    public void getSpendPointsResponse(String currencyName, int pointTotal) {
        Log.i("EASY_APP", "currencyName: " + currencyName);
        Log.i("EASY_APP", "pointTotal: " + pointTotal);

        Log.d("xxxxxxxxxxxxxxx", "spend...." + pointTotal);

        point_total = pointTotal;
        isBuyOK = true;
        currentState = spendCoins;
        mHandler.post(mUpdateResults);
    }

    /**
     * A failed spend still posts the spend state, but buyResult then gets false and nothing is
     * unlocked.
     */
    @Override
    public void getSpendPointsResponseFailed(String error) {
        Log.i("EASY_APP", "spendTapPoints error: " + error);
        isBuyOK = false;
        currentState = spendCoins;
        mHandler.post(mUpdateResults);
    }

    @Override
    public void getDisplayAdResponseFailed(String error) {
        Log.i("EASY_APP", "getDisplayAd error: " + error);
        displayText = "Banner Ads: " + error;
    }

    @Override
    public void getDisplayAdResponse(View adView) {
    }

    /**
     * After an award the balance is fetched again; that reply comes through getUpdatePoints, which
     * sets getCoins and posts the refresh.
     */
    @Override
    public void getAwardPointsResponse(String currencyName, int points) {
        Log.d("xxxxxxxxxxxxx", "getAwardPointsResponse...." + points);
        currentState = awardCoins;
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
    }

    @Override
    public void getAwardPointsResponseFailed(String error) {
        displayText = "Award Points: " + error;
    }

    /**
     * The xxxx in the buy_getcoin string is replaced by the amount, so 200 earned coins puts 200
     * in its place. In local mode the amount goes to setMyCoins before the dialog is posted.
     */
    @Override
    public void earnedTapPoints(int amount) {
        displayText = getString(R.string.buy_getcoin).replace("xxxx", String.valueOf(amount));
        currentState = earnCoins;

        if (useTapjoy == false) {
            BuySettings.setMyCoins(context, amount);
        }

        mHandler.post(mUpdateResults);
    }

    @Override
    public void videoReady() {
        Log.i("EASY_APP", "VIDEO READY");
        displayText = "VIDEO READY!";
    }

    @Override
    public void videoComplete() {
        Log.i("EASY_APP", "VIDEO COMPLETE");
    }

    /**
     * Codes 1 to 3 set a message, and any other code leaves displayText unchanged; the refresh
     * posted afterwards uses whichever currentState was last set.
     */
    @Override
    public void videoError(int statusCode) {
        Log.i("EASY_APP", "VIDEO ERROR: " + statusCode);

        switch (statusCode) {
            case 1:
                displayText = "VIDEO ERROR: No SD card or external media storage mounted on device";
                break;
            case 2:
                displayText = "VIDEO ERROR: Network error on init videos";
                break;
            case 3:
                displayText = "VIDEO ERROR: Error playing video";
                break;
        }
        mHandler.post(mUpdateResults);

    }

    /**
     * Receives buy requests from ShoppingListAdapter as what 0 with the tapped row in arg1. The
     * row indexes the label and price lists, and buyIndex indexes BuySettings.buyItems.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                int buyItemIndex = msg.arg1;
                buyIndex = buyItemIndex;

                // the display-date item is hidden outside zh/ja locales, so shift back to the full item index
                String currentLocale = SystemSettings.getLocale();
                // Outside zh/ja with notDisplayIndex 5, row 5 is entry 6 because entry 5 was
                // removed; rows below 5 keep their index.
                if (!currentLocale.contains("zh") && buyIndex >= notDisplayIndex) {
                    if (!currentLocale.contains("ja")) {
                        buyIndex++;
                    }
                }
                // selectedIndex takes the buy_items index, which the reload turns back into the row;
                // _textArrayList and _coinArrayList are read by the list position, not by buyIndex.
                selectedIndex = buyIndex;

                int myCoins = 0;
                if (useTapjoy) {
                    myCoins = point_total;
                } else {
                    myCoins = BuySettings.getMyCoins(context);
                }

                // A purchase needs a positive balance at least as large as the row's price, so a
                // zero balance is refused even for a zero-price item.
                if ((myCoins > 0) && (myCoins >= _coinArrayList.get(buyItemIndex))) {
                    buyMsg = _textArrayList.get(buyItemIndex) + ":" + _coinArrayList.get(buyItemIndex) + getString(R.string.buy_coin);
                    buyCoins = _coinArrayList.get(buyItemIndex);

                    // Diary backgrounds go to the picker first; every other item, sticker books
                    // included, goes straight to the confirm dialog.
                    if (BuySettings.buyItems[buyIndex] == "openDiaryBg") {
                        goToUnlockBg();
                    } else if (BuySettings.buyItems[buyIndex] == "openStickerBooks") {
                        showBuyDialog();
                    } else {
                        showBuyDialog();
                    }


                } else {
                    showNotEnoughDialog();
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Reports RESULT_OK to the caller whether or not anything was bought.
     */
    public void backToLastActivity() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Back always finishes with RESULT_OK before the default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToLastActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tells Tapjoy about the shutdown each time this activity is destroyed.
     */
    protected void onDestroy() {
        // Tell Tapjoy the app is shutting down
        TapjoyConnect.getTapjoyConnectInstance().sendShutDownEvent();

        super.onDestroy();
    }

    /**
     * Fetches the Tapjoy balance on every return to the screen; in local mode the reply only
     * updates point_total.
     */
    protected void onResume() {
        Log.d("rrrrrrrrrrrrrrrrrr", "onResume");

        super.onResume();

        if (TapjoyConnect.getTapjoyConnectInstance() != null) {
            // refresh displayed tap points
            TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
        }

    }

    /**
     * Stops banner ad auto refresh while the screen is paused.
     */
    protected void onPause() {
        super.onPause();
        Log.d("rrrrrrrrrrrrrrrrrr", "onPause");

        // disable ad refresh
        TapjoyConnect.getTapjoyConnectInstance().enableBannerAdAutoRefresh(false);
    }

}
