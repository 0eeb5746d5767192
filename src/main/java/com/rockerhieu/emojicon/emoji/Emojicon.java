package com.rockerhieu.emojicon.emoji;

/**
 * One emoji of the tables in the assets emoji_1 ... emoji_6: the drawable that shows it and the
 * code (such as "[smile]") that stands for it in text.
 */
public class Emojicon {
    /** Resource id of the emoji's drawable. */
    private int id;
    /** The emoji code as it is typed in text. */
    private String character;

    public Emojicon(int id, String character) {
        this.id = id;
        this.character = character;
    }

    public int getId() {
        return id;
    }

    public String getCharacter() {
        return character;
    }
}
