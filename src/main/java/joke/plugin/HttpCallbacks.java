package joke.plugin;

/**
 * What an HTTP request tells when it ends; both run on the main thread.
 */
public class HttpCallbacks {

    /**
     * Each task delivers exactly one of the two calls, posted through HttpInit.mainHandler.
     */
    public abstract static class HttpCallback {
        /** The body as a String, or the saved File for a FileCallback. */
        public abstract void onSuccess(Object response);

        /** The HTTP status, or -1 when there is none, and a message. */
        public abstract void onError(int code, String errorMsg);
    }

    /** Saves the body to dir/fileName. */
    public abstract static class FileCallback extends HttpCallback {
        /**
         * The directory must already exist. FileOutputStream does not create it, so a missing one
         * ends in onError(-1, ...).
         */
        public final String dir;
        public final String fileName;

        public FileCallback(String dir, String fileName) {
            this.dir = dir;
            this.fileName = fileName;
        }
    }
}
