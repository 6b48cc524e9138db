/*
 * Holds one game together with the badge reached in it, both set once by the constructor and only
 * read back through two getters.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.globals.Games;

/**
 * The badge a user reached in one game.
 */
public class GameResult {
    private Games.games _game;
    private Games.badges _badge;

    public GameResult(Games.games game, Games.badges badge) {
        _game = game;
        _badge = badge;
    }

    public Games.games getGame() {
        return _game;
    }

    public Games.badges getBadge() {
        return _badge;
    }
}
