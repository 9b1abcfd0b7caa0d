package mark.via.download;

/**
 * Holds a file's title, name, URI, MIME type, path and size. Title, URI and MIME type have no
 * setters, so they are fixed at construction.
 */
public class FileEntry {

    private String title;
    private String name;
    private String uri;
    private String mimeType;
    private String path;
    private long size;

    public FileEntry(String title, String name, String uri, String mimeType, String path, long size) {
        this.title = title;
        this.name = name;
        this.uri = uri;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Has no setName, so build always passes a null name. Size stays 0 unless set.
     */
    public static class Builder {
        private String title;
        private String name;
        private String uri;
        private String mimeType;
        private String path;
        private long size;

        public FileEntry build() {
            return new FileEntry(title, name, uri, mimeType, path, size);
        }

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setSize(long size) {
            this.size = size;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
