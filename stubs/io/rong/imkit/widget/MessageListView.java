// Stand-in for the IM SDK's conversation message list (a ListView that loads older local messages
// when scrolled to its top, while it is told more exist).
package io.rong.imkit.widget;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

public class MessageListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private boolean hasMoreLocalMessage;
    private boolean loading;
    private OnLoadMoreListener loadMoreListener;

    public MessageListView(Context context) {
        super(context);
        setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0 && totalItemCount > 0 && hasMoreLocalMessage && !loading
                        && loadMoreListener != null) {
                    loading = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setHasMoreLocalMessage(boolean hasMore) {
        hasMoreLocalMessage = hasMore;
    }

    /** Ends a load in progress, so the next scroll to the top may load again. */
    public void reset() {
        loading = false;
    }
}
