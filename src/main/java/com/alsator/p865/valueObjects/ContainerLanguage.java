package com.alsator.p865.valueObjects;

/**
 * A language of the content, with its colours, its Q&A and polling addresses and its sharing
 * text (ContainerBase.getSharingTextTwitter).
 */
public class ContainerLanguage extends ContainerFolder {
    // region constructors

    public ContainerLanguage() {
    }

    // endregion

    // region properties

    /**
     * The two-letter language code, e.g. "en".
     */
    public String getTwoDigitISOCode() {
        return this.readProperty("TwoDigitISOCode");
    }

    /**
     * "R,G,B" or "A,R,G,B".
     */
    public String getColor1String() {
        return this.readProperty("Color1");
    }

    public String getColor2String() {
        return this.readProperty("Color2");
    }

    public String getUrlQuestions() {
        return this.readProperty("UrlQuestions");
    }

    public String getUrlPolling() {
        return this.readProperty("UrlPolling");
    }

    // endregion
}
