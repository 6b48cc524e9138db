package com.alsator.p865.globals;

/**
 * The games a user takes part in and the badge levels reached in each.
 */
public class Games {
    public enum games {
        GameWhitePaperReader,
        GameAttentInPolls,
        GameDiscoverBeacons,
        GameShareContent,
        GameCodebreaker
    }

    public enum badges {
        BadgeNone,
        BadgeBronze,
        BadgeSilver,
        BadgeGold
    }
}
