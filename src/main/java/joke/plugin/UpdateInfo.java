/*
 * One shared, mutable record of the last plugin update the server offered: the package URL, its
 * MD5, size, notes, update type and version name.
 */
package joke.plugin;

/**
 * The plugin update that the server offered last.
 */
public class UpdateInfo {
    /**
     * volatile, so every thread sees a fully built instance from getInstance; its own fields are
     * plain and are set without locking.
     */
    public static volatile UpdateInfo instance;

    public String packageUrl;
    public String mD5;
    public int packageSize;
    public String updateContent;
    public int updateType;
    public String packageVersionName;

    /**
     * Created lazily; the second null check inside the lock stops two threads that both saw null
     * from each making an instance.
     */
    public static UpdateInfo getInstance() {
        if (instance == null) {
            synchronized (UpdateInfo.class) {
                if (instance == null) {
                    instance = new UpdateInfo();
                }
            }
        }
        return instance;
    }

    @Override
    public String toString() {
        return "UpdateInfo{packageUrl=" + packageUrl + ", mD5=" + mD5 + ", packageSize=" + packageSize
                + ", updateContent=" + updateContent + ", updateType=" + updateType
                + ", packageVersionName=" + packageVersionName + "}";
    }
}
