/*
 * Shows particulate readings for seventeen regions as a list, and offers ForecastActivity and two
 * dialogs built from layouts. onCreate wires the views and starts the first load. onGetData clears
 * the adapter and fetches JSON on a worker thread. It turns each region's reading into a
 * "name@@PM@@level" string through onSetLevel and hands the list back to the main thread, where
 * each string is split into a MainDataAdapter row for MainListAdapter. The adapter and txtDataTime
 * are the shared state, touched only on the main thread, and getDeviceMetrics sizes both dialogs
 * to the screen width.
 */
package net.melsazo.air;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Created in onCreate before the first onGetData call, which clears it straight away, so that
     * order must hold.
     */
    private MainListAdapter adapter;
    /**
     * Written from the worker thread only through runOnUiThread, once a response has been parsed.
     */
    private TextView txtDataTime;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Zero for both animation resources shows this screen with no transition.
        overridePendingTransition(0, 0);

        getWindow().setNavigationBarColor(Color.parseColor("#FFFFFF"));

        mSwipeRefreshLayout = findViewById(R.id.layoutSwipe);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Hides the spinner at once, so it never shows whether the fetch it starts is still
            // running or has failed.
            mSwipeRefreshLayout.setRefreshing(false);
            onGetData("https://dust-feed.example/api/data/air.json");
        });

        txtDataTime = findViewById(R.id.txtDataTime);

        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        // Must exist before the onGetData call below, because onGetData begins by clearing and
        // notifying this adapter.
        adapter = new MainListAdapter(this);
        recycler.setAdapter(adapter);

        // First load; the swipe listener repeats the same call with the same argument.
        onGetData("https://dust-feed.example/api/data/air.json");

        findViewById(R.id.imgForecast).setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, ForecastActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.imgMenu).setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(getApplicationContext(), v);
            popup.getMenuInflater().inflate(R.menu.menu, popup.getMenu());

            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu1: {
                        // Serves only as the parent for inflating, so the layout's root params
                        // resolve; attachToRoot is false, so the layout is not added to it.
                        LinearLayout pictureView = new LinearLayout(getApplicationContext());
                        View layout = getLayoutInflater().inflate(R.layout.custom_level, pictureView, false);

                        final Dialog dlg = new Dialog(layout.getContext());
                        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dlg.setContentView(layout);
                        // Not cancelable: back presses and outside touches do nothing, so the
                        // txtOk listener is the only way to close it.
                        dlg.setCancelable(false);
                        // requireNonNull throws if the dialog has no window; the later getWindow()
                        // calls in this case rely on this check.
                        Objects.requireNonNull(dlg.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // Overwrites the MATCH_PARENT width from setLayout before show(), e.g. a
                        // 1080 px wide display gives (int) (1080 * 0.90) = 972 px.
                        dlg.getWindow().getAttributes().width = (int) (getDeviceMetrics(getBaseContext()).widthPixels * 0.90);
                        dlg.getWindow().setGravity(Gravity.CENTER);
                        dlg.show();

                        View txtOk = layout.findViewById(R.id.txtOk);
                        txtOk.setOnClickListener(v1 -> dlg.dismiss());

                        break;
                    }
                    case R.id.menu2: {
                        // Same dialog setup as the first menu item with another layout; here the
                        // version text is filled in after show().
                        LinearLayout pictureView = new LinearLayout(getApplicationContext());
                        View layout = getLayoutInflater().inflate(R.layout.custom_about, pictureView, false);

                        final Dialog dlgAbout = new Dialog(layout.getContext());
                        dlgAbout.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dlgAbout.setContentView(layout);
                        dlgAbout.setCancelable(false);
                        Objects.requireNonNull(dlgAbout.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dlgAbout.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dlgAbout.getWindow().getAttributes().width = (int) (getDeviceMetrics(getBaseContext()).widthPixels * 0.90);
                        dlgAbout.getWindow().setGravity(Gravity.CENTER);
                        dlgAbout.show();

                        TextView txtVersion = layout.findViewById(R.id.txtVersion);
                        txtVersion.setText(getString(R.string.app_about_title3 ) + " 1.0.2");

                        View txtOk = layout.findViewById(R.id.txtOk);
                        txtOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlgAbout.dismiss();
                            }
                        });

                        break;
                    }
                    default:
                        break;
                }
                // Returning false reports the click as not consumed; the dialog is already showing
                // either way.
                return false;
            });
            popup.show();
        });

        // An enabled callback takes over back: it finishes the activity and, as onCreate does,
        // turns off the transition animation.
        getOnBackPressedDispatcher().addCallback(MainActivity.this,new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Clears the list on the calling thread, then downloads and parses on a worker thread, because
     * Android rejects network calls on the main thread. Every view and adapter update goes back
     * through runOnUiThread. On any failure (network, missing "response"/"body"/"items", empty
     * "items", a non-numeric reading) the catch only logs, and the list stays cleared.
     */
    public void onGetData(String strUrl)  {
        // Runs on the caller's thread and notifies the adapter, so callers must be on the main
        // thread, as onCreate and the refresh listener are.
        adapter.delAllItem();
        adapter.notifyDataSetChanged();

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(strUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();

                    InputStream is = conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    StringBuilder buffer = new StringBuilder();
                    String line;

                    // Reads the whole body before parsing; each line break is put back as a
                    // newline, which JSON parsing treats as whitespace.
                    while ((line = br.readLine()) != null) {
                        buffer.append(line).append("\n");
                    }
                    conn.disconnect();
                    br.close();

                    String jsonData = buffer.toString();
                    JSONObject jsonObject = new JSONObject(jsonData);

                    // Walks response, then body; getJSONObject throws JSONException when a key is
                    // absent or not an object, which ends this run in the catch.
                    jsonObject = jsonObject.getJSONObject("response");
                    jsonObject = jsonObject.getJSONObject("body");

                    JSONArray jsonItems = jsonObject.getJSONArray("items");
                    // Only the first element of items is read; any later elements are ignored.
                    JSONObject item = jsonItems.getJSONObject(0);

                    // optString supplies "Unknown" for a missing key, but onSetLevel cannot parse
                    // that text, so one missing region ends the run in the catch and no rows
                    // appear.
                    String strTime = item.optString("dataTime", "Unknown");
                    String strPM_seoul = item.optString("seoul", "Unknown");
                    String strPM_busan = item.optString("busan", "Unknown");
                    String strPM_daegu = item.optString("daegu", "Unknown");
                    String strPM_incheon = item.optString("incheon", "Unknown");
                    String strPM_gwangju = item.optString("gwangju", "Unknown");
                    String strPM_daejeon = item.optString("daejeon", "Unknown");
                    String strPM_ulsan = item.optString("ulsan", "Unknown");
                    String strPM_gyeonggi = item.optString("gyeonggi", "Unknown");
                    String strPM_gangwon = item.optString("gangwon", "Unknown");
                    String strPM_chungbuk = item.optString("chungbuk", "Unknown");
                    String strPM_chungnam = item.optString("chungnam", "Unknown");
                    String strPM_jeonbuk = item.optString("jeonbuk", "Unknown");
                    String strPM_jeonnam = item.optString("jeonnam", "Unknown");
                    String strPM_gyeongbuk = item.optString("gyeongbuk", "Unknown");
                    String strPM_gyeongnam = item.optString("gyeongnam", "Unknown");
                    String strPM_jeju = item.optString("jeju", "Unknown");
                    String strPM_sejong = item.optString("sejong", "Unknown");

                    // Posted before any reading is parsed, so the time label updates even when a
                    // later onSetLevel call throws and the list stays empty.
                    runOnUiThread(() -> txtDataTime.setText(getString(R.string.app_data_time) + " : " + strTime));

                    Log.d("로그", "==========================================================");
                    Log.d("로그", "시간 : " + strTime);
                    Log.d("로그", "서울 : " + strPM_seoul);
                    Log.d("로그", "부산 : " + strPM_busan);
                    Log.d("로그", "대구 : " + strPM_daegu);
                    Log.d("로그", "인천 : " + strPM_incheon);
                    Log.d("로그", "광주 : " + strPM_gwangju);
                    Log.d("로그", "대전 : " + strPM_daejeon);
                    Log.d("로그", "울산 : " + strPM_ulsan);
                    Log.d("로그", "경기 : " + strPM_gyeonggi);
                    Log.d("로그", "강원 : " + strPM_gangwon);
                    Log.d("로그", "충북 : " + strPM_chungbuk);
                    Log.d("로그", "충남 : " + strPM_chungnam);
                    Log.d("로그", "전북 : " + strPM_jeonbuk);
                    Log.d("로그", "전남 : " + strPM_jeonnam);
                    Log.d("로그", "경북 : " + strPM_gyeongbuk);
                    Log.d("로그", "경남 : " + strPM_gyeongnam);
                    Log.d("로그", "제주 : " + strPM_jeju);
                    Log.d("로그", "세종 : " + strPM_sejong);

                    // Each fetch builds its own list, so a refresh that overlaps this one cannot
                    // mix its rows in. The order of the adds below is the row order on screen.
                    ArrayList<String> arrayList = new ArrayList<>();

                    // Each entry is "name@@PM@@level"
                    arrayList.add("서울(SEOUL)" + "@@" + strPM_seoul + "@@" + onSetLevel(strPM_seoul));
                    // onSetLevel runs as each entry is built, so the first non-integer reading
                    // stops here before anything is posted; e.g. a reading of "45" yields the
                    // name, "45" and the second band's label.
                    arrayList.add("부산(BUSAN)" + "@@" + strPM_busan + "@@" + onSetLevel(strPM_busan));
                    arrayList.add("대구(DAEGU)" + "@@" + strPM_daegu + "@@" + onSetLevel(strPM_daegu));
                    arrayList.add("인천(INCHEON)" + "@@" + strPM_incheon + "@@" + onSetLevel(strPM_incheon));
                    arrayList.add("광주(GWANGJU)" + "@@" + strPM_gwangju + "@@" + onSetLevel(strPM_gwangju));
                    arrayList.add("대전(DAEJEON)" + "@@" + strPM_daejeon + "@@" + onSetLevel(strPM_daejeon));
                    arrayList.add("울산(ULSAN)" + "@@" + strPM_ulsan + "@@" + onSetLevel(strPM_ulsan));
                    arrayList.add("경기(GYEONGGI)" + "@@" + strPM_gyeonggi + "@@" + onSetLevel(strPM_gyeonggi));
                    arrayList.add("강원(GANGWON)" + "@@" + strPM_gangwon + "@@" + onSetLevel(strPM_gangwon));
                    arrayList.add("충북(CHUNGBUK)" + "@@" + strPM_chungbuk + "@@" + onSetLevel(strPM_chungbuk));
                    arrayList.add("충남(CHUNGNAM)" + "@@" + strPM_chungnam + "@@" + onSetLevel(strPM_chungnam));
                    arrayList.add("전북(JEONBUK)" + "@@" + strPM_jeonbuk + "@@" + onSetLevel(strPM_jeonbuk));
                    arrayList.add("전남(JEONNAM)" + "@@" + strPM_jeonnam + "@@" + onSetLevel(strPM_jeonnam));
                    arrayList.add("경북(GYEONGBUK)" + "@@" + strPM_gyeongbuk + "@@" + onSetLevel(strPM_gyeongbuk));
                    arrayList.add("경남(GYEONGNAM)" + "@@" + strPM_gyeongnam + "@@" + onSetLevel(strPM_gyeongnam));
                    arrayList.add("제주(JEJU)" + "@@" + strPM_jeju + "@@" + onSetLevel(strPM_jeju));
                    arrayList.add("세종(SEJONG)" + "@@" + strPM_sejong + "@@" + onSetLevel(strPM_sejong));

                    // The adapter changes only on the main thread, and is emptied first, so the
                    // fetch that ends last gives the whole list.
                    runOnUiThread(() -> {
                        // Clears again because another fetch may have filled the adapter since the
                        // clear at the start of onGetData.
                        MainActivity.this.adapter.delAllItem();
                        for (int i = 0; i < arrayList.size(); i++) {

                            String strTmp = arrayList.get(i);
                            // Always three parts: the names are fixed, the reading parsed as an
                            // integer and the label is non-empty, so no part contains the
                            // separator or is empty.
                            String[] strValue = strTmp.split("@@");

                            MainDataAdapter mainDataAdapter = new MainDataAdapter(strValue[0], strValue[1], strValue[2]);
                            MainActivity.this.adapter.addItem(mainDataAdapter);
                        }

                        // One full notify after the rebuild, because addItem itself does not
                        // notify.
                        MainActivity.this.adapter.notifyDataSetChanged();
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    // JSONException, IOException and NumberFormatException all end here alike;
                    // swiping down is the only way to try again.
                    Log.e("로그", "error → " + e.getMessage());
                }
            }
        };
        thread.start();
    }

    /**
     * Maps a reading to one of four labels using inclusive upper bounds of 30, 80 and 150: up to
     * 30 gives the first, 31 to 80 the second, 81 to 150 the third, above 150 the fourth, and
     * negatives the first. Integer.parseInt throws NumberFormatException on text such as "Unknown"
     * or "12.5", and the caller's catch absorbs it.
     */
    private String onSetLevel(String pm) {

        String strLevel;

        int intPm = Integer.parseInt (pm);

        if (intPm <= 30) {
            strLevel = "좋음";
        } else if (intPm <= 80) {
            strLevel = "보통";
        } else if (intPm <= 150) {
            strLevel = "나쁨";
        } else {
            strLevel = "매우나쁨";
        }
        return strLevel;
    }

    /**
     * Static helper that reads the default display's metrics through the given context's window
     * service; the dialogs use only widthPixels.
     */
    public static DisplayMetrics getDeviceMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
