/* Stand-in for Firebase Crashlytics' report thread model, under the name the merged library code uses (not served here). */
package reportmodel;

import java.util.List;

public final class ThreadInfo {
    public final String name;
    public final int importance;
    public final List<Object> frames;

    public ThreadInfo(String name, int importance, List<Object> frames) {
        this.name = name;
        this.importance = importance;
        this.frames = frames;
    }

    public static final class Builder {
        public String name;
        public int importance;
        public List<Object> frames;

        public ThreadInfo build() {
            if (name == null || frames == null) {
                throw new IllegalStateException("Missing required properties: name, frames");
            }
            return new ThreadInfo(name, importance, frames);
        }
    }
}
