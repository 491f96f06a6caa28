/*
 * Drives the search screen from the home tab of a freshly started app. The first test covers hot
 * words, the refusal of empty input, and searches by typing, by tapping a hot word and by pressing
 * Enter. It then checks the kept history and its clearing, while the second test walks the results
 * list for games and for packs. Screens open through Phone.openNext, which fails unless the app
 * asked for exactly that activity, and Phone.texts reads what is shown, so only visible, non-empty
 * TextViews count.
 */
package com.prinodex.ch65wanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prinodex.ch65wanapp.main.activity.LoadActivity;
import com.prinodex.ch65wanapp.main.activity.MainActivity;
import com.prinodex.ch65wanapp.main.fragment.HomeFragment;
import com.prinodex.ch65wanapp.packages.activity.SingeGamePackagelActivity;
import com.prinodex.ch65wanapp.search.activity.SearchActivity;
import com.prinodex.ch65wanapp.search.activity.SearchResultActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The search screen (hot words, history) and the search results. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Test
    public void searchShowsHotWordsKeepsEachWordOnceAndClears() {
        View home = home();
        SearchActivity search = openSearch(home);
        RecyclerView hot = search.findViewById(R.id.rv_hot);
        // The hot words load after the screen opens, so wait until the list has rows before
        // reading them.
        assertTrue(Phone.waitFor(() -> hot.getChildCount() > 0));
        assertEquals(Arrays.asList("三国", "仙侠", "消消乐", "赛车", "斗地主", "H5", "农场", "麻将"), rows(hot));
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.rv_history)).getChildCount());

        // With the field empty, the search icon only toasts; nextStarted() being null shows no
        // results screen was asked for.
        search.findViewById(R.id.iv_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(Phone.nextStarted());

        results(search, "三国");
        // Child 2 is 消消乐 in the hot list above; the tap starts the results screen itself, so
        // results() is called with null to skip typing.
        hot.getChildAt(2).performClick();
        assertEquals("消消乐", results(search, null).getIntent().getStringExtra("keyword"));
        // The Enter key searches once for its press, not again for its release.
        EditText field = search.findViewById(R.id.et_search);
        field.setText("三国");
        field.requestFocus();
        shadowOf(search).setCurrentFocus(field);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // This opens the one results screen the key press asked for; the null that follows shows
        // the release started no second one.
        results(search, null);
        assertNull(Phone.nextStarted());

        search = openSearch(home);
        RecyclerView history = search.findViewById(R.id.rv_history);
        // 三国 was searched twice but appears once, still ahead of 消消乐.
        assertEquals(Arrays.asList("三国", "消消乐"), rows(history));
        history.getChildAt(1).performClick();
        Intent again = Phone.nextStarted();
        assertEquals("消消乐", again.getStringExtra("keyword"));
        // getIntExtra falls back to 0, so a missing SearchType extra fails here instead of
        // passing.
        assertEquals(1, again.getIntExtra("SearchType", 0));

        search.findViewById(R.id.ll_clear).performClick();
        assertEquals(0, history.getChildCount());
        // A new search screen must also show no history, so clearing is not only on screen.
        assertEquals(0, ((RecyclerView) openSearch(home).findViewById(R.id.rv_history)).getChildCount());
    }

    @Test
    public void resultsListGamesSwitchToPacksAndASingleMatchOpensItsPacks() {
        SearchActivity search = openSearch(home());
        SearchResultActivity result = results(search, "三国");
        RecyclerView list = result.findViewById(R.id.rv_result);
        // Two games match 三国; the third child is the footer with recommendations.
        assertEquals(3, list.getChildCount());
        // The first row is a phone game with its size and a download button, the second an H5 game
        // with an enter button.
        assertEquals(Arrays.asList("三国群英传说", "战争策略", "|", "0.5M", "下载"), Phone.texts(list.getChildAt(0)));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ll_image).getVisibility());
        assertEquals(Arrays.asList("三国战纪H5", "网游", "立即进入"), Phone.texts(list.getChildAt(1)));
        View footer = list.getChildAt(2);
        assertEquals("热门游戏推荐", ((TextView) footer.findViewById(R.id.tv_hot)).getText().toString());
        assertEquals(Arrays.asList("仙侠奇缘", "仙剑问情H5", "王者战歌", "三国群英传说"), firstTexts(footer.findViewById(R.id.rv_hot)));
        assertEquals(View.VISIBLE, footer.findViewById(R.id.tv_server).getVisibility());
        assertEquals(5, ((RecyclerView) footer.findViewById(R.id.rv_today_open)).getChildCount());

        // Switching to packs stays on this screen: rows become pack rows, the footer recommends
        // packs, and the server section hides with an empty list.
        result.findViewById(R.id.fl_package).performClick();
        assertNull(Phone.nextStarted());
        assertEquals(Arrays.asList("三国群英传说", "去领取"), Phone.texts(list.getChildAt(0)));
        footer = list.getChildAt(2);
        assertEquals("热门礼包推荐", ((TextView) footer.findViewById(R.id.tv_hot)).getText().toString());
        assertEquals(4, ((RecyclerView) footer.findViewById(R.id.rv_hot)).getChildCount());
        assertEquals(View.GONE, footer.findViewById(R.id.tv_server).getVisibility());
        assertEquals(0, ((RecyclerView) footer.findViewById(R.id.rv_today_open)).getChildCount());

        ((EditText) result.findViewById(R.id.et_search)).setText("消消乐");
        result.findViewById(R.id.iv_search).performClick();
        // 消消乐 matches one game, so the list holds that row and the footer.
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 2));
        result.findViewById(R.id.fl_game).performClick();
        assertEquals("开心消消乐园", Phone.texts(list.getChildAt(0)).get(0));
        // With a single matching game, the packs tab opens that game's pack screen instead of
        // listing packs.
        result.findViewById(R.id.fl_package).performClick();
        SingeGamePackagelActivity packs = Phone.openNext(SingeGamePackagelActivity.class);
        assertEquals("103", packs.getIntent().getStringExtra("gameid"));
        // Pack texts load after the screen opens, hence the wait.
        assertTrue(Phone.waitFor(() -> Phone.texts(packs.getWindow().getDecorView()).contains("开心消消乐园闯关礼包")));
        assertEquals("开心消消乐园", ((TextView) packs.findViewById(R.id.tv_package_name)).getText().toString());
    }

    /**
     * The short idle lets MainActivity attach its fragments; null comes back if no HomeFragment is
     * found, and callers then fail on findViewById.
     */
    private static View home() {
        Phone.server();
        Robolectric.buildActivity(LoadActivity.class).setup();
        MainActivity main = Phone.openNext(MainActivity.class);
        Phone.idle(100);
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return f.getView();
            }
        }
        return null;
    }

    private static SearchActivity openSearch(View home) {
        home.findViewById(R.id.ll_search).performClick();
        return Phone.openNext(SearchActivity.class);
    }

    // Types the word (if any) and taps search; opens the results and waits for them.
    private static SearchResultActivity results(SearchActivity search, String word) {
        if (word != null) {
            ((EditText) search.findViewById(R.id.et_search)).setText(word);
            search.findViewById(R.id.iv_search).performClick();
        }
        SearchResultActivity result = Phone.openNext(SearchResultActivity.class);
        RecyclerView list = result.findViewById(R.id.rv_result);
        // waitFor gives false after its time limit, which fails the assertion instead of hanging.
        assertTrue(Phone.waitFor(() -> list.getChildCount() > 1));
        return result;
    }

    /**
     * Flattens the shown texts of every row into one list, in row order.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.addAll(Phone.texts(list.getChildAt(i)));
        }
        return out;
    }

    /**
     * Takes only each row's first shown text; a row with none throws IndexOutOfBoundsException.
     */
    private static List<String> firstTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(Phone.texts(list.getChildAt(i)).get(0));
        }
        return out;
    }
}
