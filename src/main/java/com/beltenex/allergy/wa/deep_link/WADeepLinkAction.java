/*
 * Value object for a parsed deep link: the screen to show, an article string used with
 * SHOW_ARTICLE, and a library section used with SHOW_LIBRARY. WAHandleDeepLinkUrl saves both enums
 * in preferences by ordinal, so reordering their constants changes how saved values read back.
 */
package com.beltenex.allergy.wa.deep_link;

public class WADeepLinkAction {
    public enum DeepLinkAction {
        SHOW_HOME,
        SHOW_TRACKER,
        SHOW_LIBRARY,
        SHOW_ARTICLE,
        UNKNOWN
    }

    public enum DeepLinkLibrarySection {
        NONE,
        INDOOR,
        OUTDOOR
    }

    //region Data Members
    private String article = null;
    /**
     * No constructor sets the section. It stays NONE unless setSection is called, as
     * WAHandleDeepLinkUrl does for library links.
     */
    private DeepLinkLibrarySection section = DeepLinkLibrarySection.NONE;
    private DeepLinkAction action = DeepLinkAction.UNKNOWN;
    //endregion

    //region Constructor
    public WADeepLinkAction() {
        super();
    }

    public WADeepLinkAction(DeepLinkAction action) {
        super();
        this.action = action;
    }

    public WADeepLinkAction(DeepLinkAction action, String article) {
        super();

        this.action = action;
        this.article = article;
    }
    //endregion

    //region Getters & Setters
    public DeepLinkAction getAction() {
        return action;
    }

    public void setAction(DeepLinkAction action) {
        this.action = action;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public DeepLinkLibrarySection getSection() {
        return section;
    }

    public void setSection(DeepLinkLibrarySection section) {
        this.section = section;
    }
    //endregion
}
