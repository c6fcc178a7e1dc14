/*
 * Exercises DevkitRecyclerView under Robolectric with two item providers that split Word items by
 * their title flag into view types 1 and 2. The list's request-more hook stores each
 * DataLoadListener in loadRequests, so a test can count page requests and answer one later. setUp
 * builds a fresh list inside a real activity before each test. layout() runs the main looper and
 * forces a measure and layout so rows are bound, and shownTexts reads back what those rows
 * display. The tests cover rendering of both types, paging through onData and onEmpty, and the
 * empty state.
 */
package com.renrerel.devkit.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrerel.devkit.recyclerview.holder.DevkitViewHolder;
import com.renrerel.devkit.recyclerview.provider.ItemProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevkitRecyclerViewTest {

    /**
     * An item whose title flag alone decides which provider binds it.
     */
    static class Word implements DevkitItem {
        final String text;
        final boolean title;

        Word(String text, boolean title) {
            this.text = text;
            this.title = title;
        }
    }

    /** Titles: type 1, shown with a "# " mark. */
    static class TitleProvider extends ItemProvider<Word, DevkitViewHolder> {
        @Override public int getItemLayoutId() { return android.R.layout.simple_list_item_1; }
        @Override public int getItemViewType() { return 1; }
        /**
         * TitleProvider and LineProvider test the same flag with opposite results, so exactly one
         * of them claims each Word.
         */
        @Override public boolean isForViewType(Object item, int position) { return ((Word) item).title; }
        @Override public void convert(Context context, DevkitViewHolder holder, Word item, int position) {
            holder.setText(android.R.id.text1, "# " + item.text);
        }
    }

    /** Plain lines: type 2. */
    static class LineProvider extends ItemProvider<Word, DevkitViewHolder> {
        @Override public int getItemLayoutId() { return android.R.layout.simple_list_item_1; }
        @Override public int getItemViewType() { return 2; }
        @Override public boolean isForViewType(Object item, int position) { return !((Word) item).title; }
        @Override public void convert(Context context, DevkitViewHolder holder, Word item, int position) {
            holder.setText(android.R.id.text1, item.text);
        }
    }

    private DevkitRecyclerView<Word, DevkitViewHolder> list;
    /**
     * Each call of the request-more hook adds its listener here. The size counts the pages the
     * list has asked for, and a stored listener is how the test hands that page back.
     */
    private final List<DataLoadListener> loadRequests = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // createHolder must be supplied by a subclass. A plain DevkitViewHolder around the
        // inflated row is enough, because convert only sets text1.
        list = new DevkitRecyclerView<Word, DevkitViewHolder>(activity) {
            @Override
            public DevkitViewHolder createHolder(View view) {
                return new DevkitViewHolder(view);
            }
        };
        list.setItemProviders(new TitleProvider(), new LineProvider());
        // The method reference records the request instead of loading anything, so paging only
        // advances when a test answers a stored listener.
        list.setRequestMore(loadRequests::add);
        activity.setContentView(list);
    }

    private void layout() {
        // The looper is drained before measuring so pending adapter updates apply, and again after
        // layout so work posted during layout runs before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // A 480 x 4000 px exact size is tall enough here for every row of these short lists to be
        // laid out in one pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> shownTexts() {
        RecyclerView recycler = list.getRecyclerView();
        List<String> texts = new ArrayList<>();
        // Children without a text1 view are skipped, so the asserted lists contain only rows built
        // from simple_list_item_1.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView text = recycler.getChildAt(i).findViewById(android.R.id.text1);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void showsTwoItemTypesThenLoadsMoreAtTheEnd() {
        list.showData(new ArrayList<>(Arrays.asList(new Word("Fruit", true), new Word("apple", false))));
        layout();

        assertEquals(Arrays.asList("# Fruit", "apple"), shownTexts());
        // The adapter's view type at each position is the getItemViewType of the provider that
        // claimed that item: the title gets 1 and the plain line gets 2.
        assertEquals(1, list.getRecyclerView().getAdapter().getItemViewType(0));
        assertEquals(2, list.getRecyclerView().getAdapter().getItemViewType(1));
        // the load-more row came into view and asked for the next page
        assertEquals(1, loadRequests.size());

        // onData appends the page rather than replacing the list, so the item count goes from 2 to
        // 4. The next layout brings the load-more row into view again, which makes the second
        // request.
        loadRequests.get(0).onData(Arrays.asList(new Word("Nuts", true), new Word("walnut", false)));
        layout();
        assertEquals(Arrays.asList("# Fruit", "apple", "# Nuts", "walnut"), shownTexts());
        assertEquals(4, list.getItemList().size());
        assertEquals(2, loadRequests.size());

        // an empty page ends loading: no further request however often the list is laid out
        loadRequests.get(1).onEmpty();
        // Laying out twice with no new request shows that onEmpty stopped paging, rather than one
        // layout pass simply missing the row.
        layout();
        layout();
        assertEquals(2, loadRequests.size());
    }

    @Test
    public void anEmptyRefreshShowsTheEmptyLayoutInsteadOfTheList() {
        // With an empty list and showEmpty, the RecyclerView is GONE, so no load-more row is laid
        // out and no request is recorded.
        list.showData(new ArrayList<>());
        list.showEmpty();
        assertEquals(View.GONE, list.getRecyclerView().getVisibility());
        layout();
        assertTrue(loadRequests.isEmpty());
    }
}
