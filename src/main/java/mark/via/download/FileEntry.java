/*
 * A mutable holder for one download's metadata, filled either through the constructor or through
 * the nested Builder, whose build passes its fields to that constructor. Only name, MIME type and
 * size can be changed after construction.
 */
package mark.via.download;

/**
 * Holds a download's content disposition, name, user agent, URL, MIME type and size. Content
 * disposition, user agent and URL have no setters, so they are fixed at construction.
 */
public class FileEntry {

    private String contentDisposition;
    private String name;
    private String userAgent;
    private String url;
    private String mimeType;
    private long size;

    public FileEntry(String contentDisposition, String name, String userAgent, String url, String mimeType, long size) {
        this.contentDisposition = contentDisposition;
        this.name = name;
        this.userAgent = userAgent;
        this.url = url;
        this.mimeType = mimeType;
        this.size = size;
    }

    public String getContentDisposition() {
        return contentDisposition;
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

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * The Builder has no setter for name, so an entry it builds starts with a null name until
     * setName is called.
     */
    public static class Builder {
        private String contentDisposition;
        private String name;
        private String userAgent;
        private String url;
        private String mimeType;
        /**
         * Fields that are never set keep Java defaults: null for the strings and 0 for size.
         */
        private long size;

        public FileEntry build() {
            return new FileEntry(contentDisposition, name, userAgent, url, mimeType, size);
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setSize(long size) {
            this.size = size;
            return this;
        }

        public Builder setContentDisposition(String contentDisposition) {
            this.contentDisposition = contentDisposition;
            return this;
        }
    }
}
