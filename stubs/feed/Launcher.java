/*
 * The app's start here, with Robolectric as the phone: starts the feed stand-in on the folder that
 * -Dfeed names (default stubs/sample), starts MainActivity and prints what it shows, then taps
 * imgForecast, starts the screen that this asks for and prints its rows. It asserts nothing.
 * Start: mvn -B test -Dtest=Launcher -Dfeed=<folder>
 */
package feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.melsazo.air.MainActivity;
import net.melsazo.air.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        FeedServer server = new FeedServer(Paths.get(System.getProperty("feed", "stubs/sample")));
        try {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            List<View> rows = rows(main);
            System.out.println(((TextView) main.findViewById(R.id.txtDataTime)).getText());
            rows.forEach(row -> System.out.println(texts(row)));

            main.findViewById(R.id.imgForecast).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            rows(Robolectric.buildActivity(screen, intent).setup().get()).forEach(row -> System.out.println(texts(row)));
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until done holds, for 10 s at the most; tells whether it held. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Waits for the screen's list to show rows, then binds each of its items to a row view. */
    public static List<View> rows(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler);
        waitFor(() -> list.getChildCount() > 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** The texts of a view and those within it, joined by " | ". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join(" | ", texts);
    }
}
