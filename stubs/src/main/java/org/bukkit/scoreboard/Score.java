// Stand-in for the Paper server API: one entry's score.
package org.bukkit.scoreboard;

public final class Score {
    private int score;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
