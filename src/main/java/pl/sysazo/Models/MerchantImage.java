package pl.sysazo.Models;

/**
 * One image of a merchant's gallery (StartPagePagerAdapter).
 */
public class MerchantImage {
    private String url;

    public String getUrl() {
        return url;
    }
}
