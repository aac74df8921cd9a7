// Stand-in for the ShareSDK share framework (not served): a share target known by its name
// ("SinaWeibo", "Wechat", "QQ", "QZone", ...), and the parameters of one share.
package cn.sharesdk.framework;

public class Platform {

    private final String name;

    /**
     * A plain public constructor that takes the name, unlike ShareSDK, where Platform is abstract
     * and each share target is a subclass instance obtained from ShareSDK.getPlatform.
     */
    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** What is shared; the stand-in sends it nowhere. */
    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String imageUrl;
        private String url;
        private String site;
        private String siteUrl;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public String getText() {
            return text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getSite() {
            return site;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public int getShareType() {
            return shareType;
        }

        @Override
        public String toString() {
            return "ShareParams{title=" + title + ", titleUrl=" + titleUrl + ", text=" + text
                    + ", imageUrl=" + imageUrl + ", url=" + url + ", site=" + site
                    + ", siteUrl=" + siteUrl + ", shareType=" + shareType + "}";
        }
    }
}
