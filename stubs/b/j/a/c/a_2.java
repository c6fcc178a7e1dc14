// Stand-in for a cloud storage upload SDK (not served) under its shortened name: a small working
// replacement that uploads by HTTP POST (multipart "file", "key", "token") through okhttp.
package b.j.a.c;

/** Configuration of the upload manager. */
public class a_2 {

    public final int chunkSize;
    public final int putThreshold;
    public final int connectTimeout;
    public final int responseTimeout;
    public final b.j.a.a.b_2 zone;

    private a_2(b_2 builder) {
        chunkSize = builder.chunkSize;
        putThreshold = builder.putThreshold;
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
        zone = builder.zone;
    }

    /** Configuration.Builder */
    public static class b_2 {
        private int chunkSize = 256 * 1024;
        private int putThreshold = 512 * 1024;
        private int connectTimeout = 10;
        private int responseTimeout = 60;
        private b.j.a.a.b_2 zone = b.j.a.a.b_2.c;

        /** chunkSize in bytes */
        public b_2 a(int size) {
            chunkSize = size;
            return this;
        }

        /** putThreshold in bytes */
        public b_2 c(int size) {
            putThreshold = size;
            return this;
        }

        /** connectTimeout in seconds */
        public b_2 b(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        /** responseTimeout in seconds */
        public b_2 d(int seconds) {
            responseTimeout = seconds;
            return this;
        }

        /** zone */
        public b_2 a(b.j.a.a.b_2 zone) {
            this.zone = zone;
            return this;
        }

        /** build */
        public a_2 a() {
            return new a_2(this);
        }
    }
}
