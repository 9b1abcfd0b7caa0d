/*
 * Returns the URL it was given; TabController loads it as a fresh page.
 */
package browser.tabs;

public class UrlHolder implements UrlSource {

    private final String url;

    public UrlHolder(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

}
