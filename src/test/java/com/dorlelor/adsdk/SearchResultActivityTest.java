package com.dorlelor.adsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorlelor.adsdk.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The search page opens its url extra, or the search page setting plus its keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    private static String loadedUrl(Intent intent) {
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void opensTheUrlOrTheSearchSettingWithTheKeyword() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        assertEquals("http://127.0.0.1/page.html",
                loadedUrl(new Intent(intent).putExtra("url", "http://127.0.0.1/page.html")));

        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "hotword_search_url",
                "http://127.0.0.1/search?q=");
        assertEquals("http://127.0.0.1/search?q=stocks",
                loadedUrl(new Intent(intent).putExtra("keyword", "stocks")));
    }
}
