// Stand-in: universal-image-loader under its shortened name; hands on to the served com.nostra13 library.
package b.i.a.b.j;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/** QueueProcessingType */
public enum g_2 {
    FIFO(QueueProcessingType.FIFO),
    LIFO(QueueProcessingType.LIFO);

    public final QueueProcessingType type;

    g_2(QueueProcessingType type) {
        this.type = type;
    }
}
