/*
 * Shows an air pollution forecast list. onCreate sets up a pull-to-refresh layout, a RecyclerView
 * backed by ForecastListAdapter and two back handlers, then calls onGetData once; each pull calls
 * it again. onGetData clears the adapter, downloads the JSON text on a new background thread, and
 * posts the parsing back with runOnUiThread, so arrayList and the adapter are only touched on the
 * UI thread. A totalCount of "0" opens a dialog whose OK button closes the activity. Otherwise the
 * items become one row per distinct dataTime. Any failure is only logged.
 */
package net.melsazo.air;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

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

// 대기오염예보 액티비티
public class ForecastActivity extends AppCompatActivity {
    /**
     * Must be assigned in onCreate before the first onGetData call, because onGetData calls
     * delAllItem on it synchronously.
     */
    private ForecastListAdapter adapter;
    /**
     * Kept as a field so the refresh listener can switch its spinner off.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private final ArrayList<String> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast);
        // Zero animations here and on both finish paths make opening and closing the screen
        // instant.
        overridePendingTransition(0, 0);

        // 아래 소프트키의 배경색 변경
        getWindow().setNavigationBarColor(Color.parseColor("#FFFFFF"));

        // 스와이프 새로고침
        mSwipeRefreshLayout = findViewById(R.id.layoutSwipe);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once instead of when data arrives. The list itself
                // empties and refills through onGetData.
                mSwipeRefreshLayout.setRefreshing(false);
                onGetData("https://air-data.example/air/api/data/cast.json");
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(ForecastActivity.this)); // 리사이클러뷰에 LinearLayoutManager 객체 지정.
        // Created before the onGetData call below, which needs it.
        adapter = new ForecastListAdapter(ForecastActivity.this);
        recyclerView.setAdapter(adapter); // 리사이클러뷰에 ForecastListAdapter 객체 지정.

        onGetData("https://air-data.example/air/api/data/cast.json");

        // 뒤로가기 버튼
        findViewById(R.id.imgBack).setOnClickListener(v -> {
            // Closes without an exit animation, the same as the hardware back handler.
            finish();
            overridePendingTransition(0, 0);
        });

        // 하드웨어 백버튼
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            // Registered with this activity as owner and enabled from the start, so every back
            // press ends up here instead of the default handling.
            @Override public void handleOnBackPressed() {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    // 대기오염예보 데이터
    public void onGetData(final String strUrl) {
        // Empties the adapter and the list on screen before the request.
        adapter.delAllItem();
        // Redraws the empty list right away, so old rows do not stay visible while the request
        // runs.
        adapter.notifyDataSetChanged();

        // Android does not allow network I/O on the main thread, so the download runs on its own
        // thread and onGetData returns immediately.
        Thread thread = new Thread() {
            @Override
            public void run() {
                URL textUrl;
                try {
                    textUrl = new URL(strUrl);
                    HttpURLConnection exUrlConnection = (HttpURLConnection) textUrl.openConnection();
                    exUrlConnection.connect();

                    // For an error HTTP status this throws an IOException, which goes to the outer
                    // catch and leaves the list empty.
                    InputStream in = exUrlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;

                    while ((line = bufferedReader.readLine()) != null) {
                        // readLine strips line endings, so "\n" is added back; the JSON parser
                        // ignores them.
                        stringBuilder.append(line).append("\n");
                    }
                    // The whole body is already in stringBuilder, so closing here does not affect
                    // the parsing that follows.
                    exUrlConnection.disconnect();
                    bufferedReader.close();

                    // Parsing and every adapter change run on the UI thread. Errors here are
                    // caught inside the lambda, and network errors by the outer catch.
                    runOnUiThread(() -> {
                        try {
                            JSONObject jObject = new JSONObject(stringBuilder.toString());
                            // A response without response.body throws JSONException, which is
                            // logged below; the list stays empty.
                            JSONObject jBody = jObject.getJSONObject("response").getJSONObject("body");

                            // getString also turns a numeric totalCount into text, so a number 0
                            // gives "0".
                            String strTotalCnt = jBody.getString("totalCount");
                            Log.d("로그", strTotalCnt); // 로그로 확인

                            if (strTotalCnt.equals("0")) { // 데이터가 없으면
                                // The throwaway LinearLayout only supplies layout params;
                                // attachToRoot false leaves dialogView unattached so the dialog
                                // can own it.
                                View dialogView = getLayoutInflater().inflate(R.layout.custom_forecast, new LinearLayout(getApplicationContext()), false);
                                final Dialog dlgForecast = new Dialog(dialogView.getContext());
                                dlgForecast.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dlgForecast.setContentView(dialogView);
                                // Back presses and outside taps do not close it; only the OK
                                // button leaves.
                                dlgForecast.setCancelable(false);
                                Objects.requireNonNull(dlgForecast.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                dlgForecast.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // Replaces the MATCH_PARENT width before show() is called. For
                                // example, a display 1080 pixels wide gives (int)(1080 * 0.90) =
                                // 972.
                                dlgForecast.getWindow().getAttributes().width = (int) (getDeviceMetrics(getBaseContext()).widthPixels * 0.90); // 가로 크기 세팅
                                dlgForecast.getWindow().setGravity(Gravity.CENTER);
                                dlgForecast.show();

                                dialogView.findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The dialog is dismissed before the activity finishes, so
                                        // its window is not left attached to a finished activity.
                                        dlgForecast.dismiss();
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }
                                });
                            } else {
                                // arrayList and the adapter are reused across refreshes, so both
                                // are cleared first and duplicates are only checked within one
                                // response.
                                arrayList.clear();
                                adapter.delAllItem();
                                // A missing "items" array throws and is logged; the list was
                                // already cleared.
                                JSONArray jArray = jBody.getJSONArray("items");
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jObject2 = jArray.getJSONObject(i);
                                    // optString returns "Unknown" when a key is absent, so
                                    // incomplete items still produce a row.
                                    String strTime = jObject2.optString("dataTime", "Unknown");
                                    String strOverAll = jObject2.optString("informOverall", "Unknown");
                                    // Removes everything through the first "]" plus the next
                                    // character, e.g. "[a] text" gives "text"; a text without "]"
                                    // stays whole.
                                    String strOverAllString = strOverAll.replaceFirst("(?s)^[^\\]]*\\].?", "");
                                    String strCause = jObject2.optString("informCause", "Unknown");
                                    // Same prefix stripping as the overall text.
                                    String strCauseString = strCause.replaceFirst("(?s)^[^\\]]*\\].?", "");

                                    // 같은 시간의 데이터가 이미 있으면 추가하지 않음
                                    boolean isTimeExists = false;
                                    // Checks every stored joined entry. A later item whose
                                    // dataTime occurs in one of them is skipped, so the first item
                                    // for a time wins.
                                    for (int ii = 0; ii < arrayList.size(); ii++) {
                                        if (arrayList.get(ii).contains(strTime)) {
                                            isTimeExists = true;
                                        }
                                    }
                                    if (!isTimeExists) {
                                        // The fields are joined with "@@" into one string and
                                        // split apart again in the loop below.
                                        arrayList.add(strTime + "@@" + strOverAllString + "@@" + strCauseString);
                                    }
                                }

                                // Turns each stored entry into one ForecastDataAdapter row, in the
                                // order the items arrived.
                                for (int i = 0; i < arrayList.size(); i++) {
                                    // The limit -1 keeps an empty cause as the third part; a
                                    // field containing "@@" shifts the parts.
                                    String strArray[] = arrayList.get(i).split("@@", -1);
                                    Log.d("로그", strArray[0]);
                                    Log.d("로그", strArray[1]);
                                    Log.d("로그", strArray[2]);
                                    // With two separators and limit -1, the split always gives at
                                    // least three parts, so indices 0 to 2 exist; for example
                                    // "t@@o@@" gives "t", "o", "".
                                    ForecastDataAdapter forecastDataAdapter = new ForecastDataAdapter(strArray[0], strArray[1], strArray[2]);
                                    adapter.addItem(forecastDataAdapter);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        } catch (Exception e) {
                            // On a parse error the rows added so far stay, and the user sees no
                            // message.
                            e.printStackTrace();
                            Log.e("로그", "error → " + e.getMessage());
                        }
                    });
                } catch (Exception e) {
                    // Covers URL, connect and read failures. The list stays empty from the
                    // clearing at the start.
                    e.printStackTrace();
                    Log.e("로그", "error → " + e.getMessage());
                }
            }
        };
        thread.start();
    }

    // 다이얼로그 크기를 위한
    public static DisplayMetrics getDeviceMetrics(Context context) {
        // Filled from the default display of the window service; used here to size the dialog to
        // the screen width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }
}
