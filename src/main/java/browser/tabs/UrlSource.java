/*
 * Supplies the starting URL from which a TabController builds its first page.
 */
package browser.tabs;

public interface UrlSource {

    String getUrl();

}
